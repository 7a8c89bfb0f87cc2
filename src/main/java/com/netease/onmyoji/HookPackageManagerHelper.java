/*
 * Guards NativeActivity startup when patched native libraries are requested. Each stage writes a
 * marker to "lastMsg" in the "neox_native_lib_loader" preferences; a failure replaces it with a
 * stack trace and restarts the client, and success clears it. A marker left non-empty, for example
 * by a crash, makes HookClassLoaderHelper wipe the staged libraries on its next run.
 */
package com.netease.onmyoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.netease.neox.NativeInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

public class HookPackageManagerHelper {
    // 开启SO patch功能
    public boolean m_need_load_new_so = false;

    // 客户端代码
    private Client m_client = null;

    /**
     * The "new_so" extra of the launching intent turns the mechanism on; with no extras it stays
     * off.
     */
    HookPackageManagerHelper(Client client) {
        m_client = client;
        Bundle data = m_client.getIntent().getExtras();
        if (data != null) {
            m_need_load_new_so = data.getBoolean("new_so", false);
        }
    }

    public void hookNativeActivityPackage(Bundle savedInstanceState) {
        logLastPatchSoStatus("onCreate");
        NativeInterface.Dummy();
        // If patched libraries are requested and the package manager hook fails, the client
        // restarts without creating the NativeActivity.
        if (m_need_load_new_so && !hookPMSForNativeActivity()) {
            m_client.restart_and_cleanup();
            return;
        }
        logLastPatchSoStatus("before NativeActivity onCreate");
        try {
            NativeInterface.Dummy();
            m_client.CallBaseOnCreate(savedInstanceState);
        } catch (Throwable e) {
            Log.e("NativeLibararyLoader", "Fail to create NativeActivity");
            logLastPatchSoThrowable(e);
            m_client.restart_and_cleanup();
            return;
        }
        onPatchSoSuccess();
    }

    private void logLastPatchSoStatus(String msg) {
        // Writes nothing when patched libraries are off, so normal launches never leave a marker.
        if (!m_need_load_new_so) {
            return;
        }
        SharedPreferences sp = m_client.getSharedPreferences("neox_native_lib_loader", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastMsg", msg);
        editor.commit();
        Log.i("NativeLibararyLoader", msg);
    }
    private void logLastPatchSoThrowable(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        logLastPatchSoStatus(writer.toString());
    }

    private void onPatchSoSuccess() {
        logLastPatchSoStatus("");
    }

    private boolean hookPMSForNativeActivity() {
        // Above API 23 the hook is skipped and reported as success.
        if (Build.VERSION.SDK_INT > 23) {
            return true;
        }
        try {
            FakePackageManagerForNative.hookPMS(m_client);
        } catch (Throwable e) {
            Log.e("NativeLibararyLoader", "Fail to modify packageManager");
            logLastPatchSoThrowable(e);
            return false;
        }
        return true;
    }
}
