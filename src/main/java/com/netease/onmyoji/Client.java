package com.netease.onmyoji;

import android.content.Intent;
import android.os.Bundle;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginManager;
import com.netease.neox.PluginUniSDK;

import java.io.File;

public class Client extends NeoXClient {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        new HookClassLoaderHelper().installDownloadedSo(this, getDataDirectory());
        getIntent().putExtra("new_so", HookClassLoaderHelper.m_need_use_new_so);
        new HookPackageManagerHelper(this).hookNativeActivityPackage(savedInstanceState);
    }

    public void CallBaseOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 新 so 加载失败: 清掉 patch 的 so, 用原包的 so 重启
    public void restart_and_cleanup() {
        Launcher.removeDirectory(new File(getFilesDir(), HookClassLoaderHelper.m_patched_engine_so_path).getPath());
        Intent intent = new Intent(this, Client.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initPlugins(PluginManager pm) {
        super.initPlugins(pm);
        pm.register(new PluginUniSDK());
    }
}
