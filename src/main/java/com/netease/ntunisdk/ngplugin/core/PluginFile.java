/*
 * Loads a skin package in the background and caches the result per instance, so a repeated request
 * for the same file name is answered from memory. A worker runnable unpacks the named file, either
 * from assets or from disk. It then parses the file through PluginCore and checks it against
 * SkinCheckInfo and the force-shutdown switch. An internal callback stores the outcome before
 * passing it to the caller's PluginFileCallBack. pluginName, isLoadPluginOK and mPluginInfo are
 * written by that callback and read by later init calls.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.utils.PluginFileUtils;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;

public class PluginFile {

    private final String pluginKey;
    private final String packageName = "";
    private boolean isLoadPluginOK = false;
    /**
     * File name whose load result is cached. It is compared with the requested name to choose
     * between reloading and answering from memory; empty means nothing is cached.
     */
    private String pluginName = "";
    private PluginInfo mPluginInfo;
    public PluginFile(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    /**
     * Variant that passes packageName through to the unpack step. The worker records the requested
     * name itself before checking the package.
     */
    public void init(Context context, final String pluginFileName, final String packageName, PluginLanguage language, SkinCheckInfo skinCheckInfo, PluginFileCallBack pluginFileCallBack) {
        // With no PluginInfo held, the cached name is cleared so the comparison below forces a new
        // load. This covers both a failed earlier load and one still running.
        if (mPluginInfo == null) {
            isLoadPluginOK = false;
            pluginName = "";
            PluginLogger.d( "pluginInfo is null. need to be reloaded");
        }
        // Example: once a load of "skin.apk" succeeds, a second call for "skin.apk" skips the
        // worker and returns the stored result. A call for "other.apk" discards that result and
        // loads again.
        if (!pluginName.equals(pluginFileName)) {
            isLoadPluginOK =false;
            mPluginInfo = null;
            if (context != null) {
                PluginTask.execute(new InitFileRunnable(context, pluginFileName, packageName, language, skinCheckInfo, new Callback() {
                    @Override
                    public synchronized void onResult(boolean isSuccess, PluginInfo pluginInfo) {
                        // Success requires both the flag and a non-null result, while the caller
                        // still receives the raw isSuccess.
                        isLoadPluginOK = isSuccess && pluginInfo != null;
                        mPluginInfo = pluginInfo;
                        pluginFileCallBack.onFinish(isSuccess, pluginInfo);
                    }
                }));
            } else {
                // Without a context nothing is scheduled, and the caller is told of failure at
                // once on the calling thread.
                pluginFileCallBack.onFinish(false, null);
                PluginLogger.detail("init plugin file. input that context is null");
            }
        } else {
            PluginLogger.detail( "load skin pack resources in memory");
            // Answers synchronously from the cached fields without touching the file.
            pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
        }
    }

    private interface Callback {
        void onResult(boolean isSuccess, PluginInfo pluginInfo);
    }

    /**
     * Worker that unpacks, parses and checks one package, then reports the outcome through
     * callback. Its context reference is released when run ends.
     */
    private class InitFileRunnable implements Runnable {
        Context context;
        private final String pluginName;
        private final String packageName;
        private final PluginLanguage pluginLanguage;
        private final SkinCheckInfo skinCheckInfo;
        Callback callback;

        InitFileRunnable(Context context, String pluginName, String packageName, PluginLanguage pluginLanguage, SkinCheckInfo skinCheckInfo, Callback callback) {
            this.context = context;
            this.callback = callback;
            this.pluginName = pluginName;
            this.packageName = packageName;
            this.pluginLanguage = pluginLanguage;
            this.skinCheckInfo = skinCheckInfo;
        }

        @Override
        public void run() {
            try {
                File checkFile=new File(pluginName);
                checkFile.setReadOnly();
                // A name with no parent directory, such as "skin.apk", is copied out of the app's
                // assets. A name like "/data/x/skin.apk" has a parent and is unzipped from disk.
                if(checkFile.getParent()==null){
                    String assetsPath = PluginFileUtils.unzipCopyFromAssets(context, pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
                    // A null or empty path from the copy ends the load as a failure.
                    if (assetsPath == null || TextUtils.isEmpty(assetsPath)) {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        return;
                    }
                    if(callback != null){
                        // The name is recorded before parsing, so the cache key is set even if the
                        // later checks fail.
                        setPluginFileName(pluginName);
                        PluginLogger.d("pluginFile: "+ pluginName);
                        File file = new File(assetsPath);
                        // If the unpacked file does not exist, the method returns without calling
                        // the callback, so the caller is not notified.
                        if (file.exists()) {
                            file.setReadOnly();
                            PluginInfo pluginInfo = PluginCore.getInstance().loadPlugin(file, context, pluginLanguage);
                            // The package check runs first, then the force-shutdown switch, so a
                            // valid package is still reported as failed when the switch is on.
                            if (checkPluginFile(pluginInfo, skinCheckInfo)) {
                                if(!checkForceShutdownSkin(context)) {
                                    callback.onResult(true, pluginInfo);
                                }else {
                                    callback.onResult(false, null);
                                }
                            }else {
                                callback.onResult(false, null);
                            }
                        }
                    }
                }else if(callback != null){
                    setPluginFileName(pluginName);
                    PluginLogger.d("pluginFile: "+ pluginName);
                    String path = PluginFileUtils.unzip(pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
                    PluginInfo pluginInfo = null;
                    // A null or empty unzip result leaves pluginInfo null. With no SkinCheckInfo,
                    // checkPluginFile still returns true, so the callback can get isSuccess true
                    // with a null PluginInfo.
                    if (path != null && !TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        pluginInfo = PluginCore.getInstance().loadPlugin(file, context, pluginLanguage);
                    }
                    if (checkPluginFile(pluginInfo, skinCheckInfo)) {
                        if(!checkForceShutdownSkin(context)) {
                            callback.onResult(true, pluginInfo);
                        }else {
                            callback.onResult(false, null);
                        }
                    }else {
                        callback.onResult(false, null);
                    }
                }

            } catch (Exception e) {
                // Any exception reports failure, including one thrown by the callback itself, in
                // which case the callback is invoked a second time.
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false, null);
                }
                PluginLogger.detail("error when copying the skin package file, use the default skin");

            } finally {
                this.context = null;
            }
        }
    }

    /**
     * Accepts a package when its version passes and at least one of its certificate digests
     * matches an allowed digest, ignoring case. A null skinCheckInfo accepts anything, even a null
     * pluginInfo. Otherwise, a null pluginInfo or package info is rejected.
     */
    public boolean checkPluginFile(PluginInfo pluginInfo, SkinCheckInfo skinCheckInfo) {
        if (skinCheckInfo == null) {
            return true;
        }
        try {

            if (pluginInfo != null && pluginInfo.mPackageInfo != null) {
                boolean isSupport = false;
                PluginLogger.detail("isStrictCheckMode: " + skinCheckInfo.isStrictCheckMode());
                try {
                    // Strict example: a support version of "2.1" accepts only versionName "2.1".
                    // Non-strict with minVersion 30 accepts versionCode 30 or 31 but rejects 29.
                    if (skinCheckInfo.isStrictCheckMode()) { //严格模式：比较皮肤版本名
                        isSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), pluginInfo.mPackageInfo.versionName);
                        PluginLogger.detail("skin isSupport: " + isSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
                    } else { //按最低versionCode判断
                        isSupport = pluginInfo.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
                        PluginLogger.detail("skin isSupport: " + isSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
                    }
                } catch (Throwable e) {
                    // If the chosen test throws, the other test is tried in its place.
                    if (!skinCheckInfo.isStrictCheckMode()) {
                        isSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), pluginInfo.mPackageInfo.versionName);
                        PluginLogger.detail("skin isSupport: " + isSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
                    } else {
                        isSupport = pluginInfo.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
                        PluginLogger.detail("skin isSupport: " + isSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
                    }
                    PluginLogger.logStackTrace(e);
                }

                if (!isSupport) {
                    PluginLogger.detail("skin noSupport ");
                    return false;
                }

                // When either list is empty the loops never match, so the method returns false. A
                // null allowed array throws inside the loop and is caught as a rejection.
                for (String signature : pluginInfo.mSignatures) {
                    for (String whiteSignature : skinCheckInfo.getSignatures()) {
                        PluginLogger.detail("signature: " + signature);
                        PluginLogger.detail("whileList: " + whiteSignature);

                        if (signature.equalsIgnoreCase(whiteSignature)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("checkPluginFile throw : " + e.getMessage());
        }
        return false;
    }


    /**
     * true means the caller is told of failure even when the package passed its checks.
     */
    public boolean checkForceShutdownSkin(Context context){
        return SkinUtils.getForceShutdownSkin(context);
    }

    /**
     * Locks the PluginFile instance, whereas the result callbacks lock their own objects, so the
     * two do not exclude each other.
     */
    public synchronized void setPluginFileName(String fileName) {
        pluginName = fileName;
    }

    /**
     * Same flow as the other init, but with no package name for unpacking. Here the callback also
     * stores the requested name after a successful load.
     */
    public void init(Context context, String pluginFile, PluginLanguage language, SkinCheckInfo skinCheckInfo, PluginFileCallBack pluginFileCallBack) {

        if (mPluginInfo == null) {
            isLoadPluginOK = false;
            pluginName = "";
            PluginLogger.d( "pluginInfo is null. need to be reloaded");
        }
        if (!pluginName.equals(pluginFile)) {
            isLoadPluginOK =false;
            mPluginInfo = null;
            if (context != null) {
                PluginTask.execute(new InitFileRunnable(context, pluginFile, null, language, skinCheckInfo, new Callback() {
                    @Override
                    public synchronized void onResult(boolean isSuccess, PluginInfo pluginInfo) {
                        isLoadPluginOK = isSuccess && pluginInfo != null;
                        mPluginInfo = pluginInfo;
                        pluginFileCallBack.onFinish(isSuccess, pluginInfo);
                        if (isSuccess) {
                            pluginName = pluginFile;
                        }
                    }
                }));
            } else {
                pluginFileCallBack.onFinish(false, null);
                PluginLogger.detail("init plugin file. input that context is null");
            }
        } else {
            PluginLogger.detail( "load skin pack resources in memory");
            pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
        }
    }
}
