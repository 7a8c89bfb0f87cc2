package com.netease.ntunisdk.ngplugin.proxy;

import com.netease.ntunisdk.ngplugin.skin.SkinActivity;

/**
 * 带皮肤和动态文案的 Activity 基类 (mpay 的 MpayActivity)
 */
public abstract class PluginActivityProxy extends SkinActivity {
}
