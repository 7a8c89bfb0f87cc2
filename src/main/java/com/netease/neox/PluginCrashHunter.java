/*
 * Sets up the NTCrashHunterKit shared kit when the Activity is created: it reads the project, key,
 * upload target, engine version and native library name from resources, stored preferences and
 * package info. It then registers callbacks that forward Java crashes, pre-post hooks and kit
 * events to native methods. The Activity kept in onCreate is used later by the preference and
 * cache-file methods, so those must not run before onCreate. The other public methods are thin
 * wrappers that set or read kit parameters and post files, user info and data to the kit.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class PluginCrashHunter extends PluginBase {
    /**
     * Optional callback run after the native pre-post hook, with the Activity, the kit's upload
     * directory and whether the previous run crashed.
     */
    public interface IPrePostListener {
        void onPrePost(Activity activity, String dirPath, boolean isLastTimeCrash);
    }

    private IPrePostListener m_prePost = null;

    public IPrePostListener getPrePostListener() {
        return m_prePost;
    }

    /**
     * Stores the listener and returns this plugin so the call can be chained.
     */
    public PluginCrashHunter setPrePostListener(IPrePostListener prePost) {
        m_prePost = prePost;
        return this;
    }

    private Activity m_activity = null;

    @Override
    public String getName() {
        return "crashhunter";
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Assigned first because getSoVersion below reads SharedPreferences through this field.
        m_activity = activity;
        NTCrashHunterKit.sharedKit().init(activity);

        Context context = activity;
        String projectName = context.getString(com.netease.neox.crashhunter.R.string.nxcrashhunter_project);
        String appkey = context.getString(com.netease.neox.crashhunter.R.string.nxcrashhunter_appkey);
        // A missing project or key is only logged; the empty values are still passed to the kit.
        if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(appkey)) {
            Log.e("nxcrashhunter", "CrashHunter project or key not set!");
        }
        NTCrashHunterKit.sharedKit().setParam("project", projectName);
        NTCrashHunterKit.sharedKit().setParam("appkey", appkey);
        // Placeholder resource version until setGameVersion replaces it.
        NTCrashHunterKit.sharedKit().setParam("res_version", "NULL");

        String host = context.getString(com.netease.neox.crashhunter.R.string.nxcrashhunter_upload_url);
        if (host.length() > 0) {
            if (host.startsWith("http://") || host.startsWith("https://")) {
                NTCrashHunterKit.sharedKit().setUrl(host);
            }
            else {
                NTCrashHunterKit.sharedKit().setHost(host);
            }
        }

        PackageInfo appPackageInfo = null;
        try {
            // Android 13 and later need the PackageInfoFlags overload; both branches request
            // activities and meta-data, which the library-name lookup below depends on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appPackageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.PackageInfoFlags.of(
                                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA
                        ));
            } else {
                appPackageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appPackageInfo stays null, so the version falls back to "NULL" and the
            // meta-data lookup is skipped.
            NXLog.logException(e);
        }

        // Engine version precedence: the value saved by an earlier setSoVersion, then the
        // engine-version resource, then the package versionName, then "NULL"; with nothing saved
        // and an empty resource, the package versionName is sent.
        String engineVersion = getSoVersion();
        if (engineVersion.length() == 0) engineVersion = context.getString(com.netease.neox.crashhunter.R.string.nxcrashhunter_engine_version);
        if (engineVersion.length() == 0) {
            engineVersion = appPackageInfo != null ? appPackageInfo.versionName : "NULL";
        }
        NTCrashHunterKit.sharedKit().setParam("engine_version", engineVersion);

        String soname = context.getString(com.netease.neox.crashhunter.R.string.nxcrashhunter_so);
        if (soname.length() == 0) {
            // Fall back to the native library declared in the activity's meta-data
            soname = null;
            // Matches the manifest entry by the running Activity's canonical class name; soname
            // stays null if no entry matches or the entry has no lib_name meta-data.
            String activityName = context.getClass().getCanonicalName();
            if (appPackageInfo != null) {
                for (ActivityInfo activityInfo : appPackageInfo.activities) {
                    if (activityInfo.name.equals(activityName)) {
                        soname = activityInfo.metaData != null ? activityInfo.metaData.getString("android.app.lib_name", null) : null;
                        // Bare library names become file names, so "game" turns into "libgame.so",
                        // while a value already ending in .so is kept as it is.
                        if (soname != null && !soname.endsWith(".so")) {
                            soname = "lib" + soname + ".so";
                        }
                        break;
                    }
                }
            }
        }

        // The native crash callback is configured only when a library name was resolved; the kit
        // is told to call NativeOnNativeCrash in that library.
        if (soname != null) {
            NTCrashHunterKit.sharedKit().setSoParam("callback_so_path", soname);
            NTCrashHunterKit.sharedKit().setSoParam("callback_method_name", "NativeOnNativeCrash");
            Log.i("nxcrashhunter", "Native so " + soname);
        }
        else {
            Log.e("nxcrashhunter", "Failed to resolve CALLBACK_SO_PATH");
        }

        // The three callbacks below forward kit events to native code; the pre-post one also
        // notifies m_prePost, after the native call.
        NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {
            @Override
            public void crashCallBack(Throwable throwable) {
                NativeOnJavaCrash();
            }
        });

        NTCrashHunterKit.sharedKit().setIPrePostCallBack(new IPrePostCallBack() {
            @Override
            public void prePostHandle() {
                String uploadFileDir = NTCrashHunterKit.sharedKit().getUploadFileDir();
                boolean isLastTimeCrash = NTCrashHunterKit.sharedKit().isLastTimeCrash();
                NativeOnPrePost(uploadFileDir, isLastTimeCrash);
                // Uses the Activity stored in onCreate; no call is made if no listener was set.
                if (m_prePost != null) m_prePost.onPrePost(m_activity, uploadFileDir, isLastTimeCrash);
            }
        });

        NTCrashHunterKit.sharedKit().setNTEventOccurCallBack(new NTEventOccurCallBack() {
            @Override
            public void onNTEventOccurCallBack(int code, String message) {
                NativeEventCallback(code, message);
            }
        });

        // When the delay_start resource is true, hunting is not started here.
        boolean delay_start = context.getResources().getBoolean(com.netease.neox.crashhunter.R.bool.nxcrashhunter_delay_start);
        if (!delay_start) {
            NTCrashHunterKit.sharedKit().startHuntingCrash();
        }
    }

    public void setGameVersion(String version) {
        // A null version is sent as "unknown" rather than passed through.
        if (version == null) version = "unknown";
        NTCrashHunterKit.sharedKit().setParam("res_version", version);
    }

    public String getEngineVersion() {
      try {
        // getString throws JSONException when the key is absent from the kit's current parameters,
        // and this turns that into a null result; getParam, getProject and getKey follow the same
        // pattern.
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("engine_version");
      } catch (JSONException e) {
        return null;
      }
    }

    /**
     * Saves the version under so_version in the crashhunter_config preferences, where the next
     * onCreate reads it back with top priority, and also applies it to this session's
     * engine_version parameter.
     */
    public void setSoVersion(String engineVersion) {
      Log.i("nxcrashhunter", "setSoVersion:" + engineVersion);
      SharedPreferences preferences = m_activity.getSharedPreferences("crashhunter_config", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("so_version", engineVersion);
      editor.apply();

      setParam("engine_version", engineVersion);
    }

    public String getSoVersion() {
      SharedPreferences preferences = m_activity.getSharedPreferences("crashhunter_config", Context.MODE_PRIVATE);
      // Gives an empty string when nothing has been saved, which lets onCreate fall through to the
      // resource value.
      return preferences.getString("so_version", "");
    }

    public void setParam(String key, String value) {
        NTCrashHunterKit.sharedKit().setParam(key, value);
    }

    public String getParam(String key) {
      try {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString(key);
      } catch (JSONException e) {
        return null;
      }
    }

    public String getUploadUrl() {
      return InitProxy.getInstance().getUploadUrl();
    }

    /**
     * Posts one file named filename plus an .other suffix, tagged OTHER; postScriptError does the
     * same with .script and SCRIPT_ERROR.
     */
    public void postOtherError(String filename, String filePath) {
        NTAssociatedFile associatedFile = NTCrashHunterKit.sharedKit().initWithFile(
                String.format("%s.other", filename), null, filePath);
        NTCrashHunterKit.sharedKit().postFile(associatedFile, null, "OTHER");
    }

    public void postScriptError(String filename, String filePath) {
        NTAssociatedFile associatedFile = NTCrashHunterKit.sharedKit().initWithFile(
                String.format("%s.script", filename), null, filePath);
        NTCrashHunterKit.sharedKit().postFile(associatedFile, null, "SCRIPT_ERROR");
    }

    public void postFiles(String[] files, String type) {
        postFilesWithFeature(files, type, null);
    }

    /**
     * Treats files[0] as the main file and the rest as its associated files, naming each by its
     * last path segment; features, when given, must be parallel to files with one entry per file.
     */
    public void postFilesWithFeature(String[] files, String type, String[] features) {
        if (files == null || files.length == 0) return;
        // A length mismatch is logged and nothing is posted; null or empty files also post
        // nothing.
        if (features != null && files.length != features.length) {
            Log.i("nxcrashhunter", "files size and features size not match ");
            return;
        }

        File file = new File(files[0]);
        NTAssociatedFile mainFile = features != null
                ? NTCrashHunterKit.sharedKit().initWithFile(file.getName(), null, files[0], features[0])
                : NTCrashHunterKit.sharedKit().initWithFile(file.getName(), null, files[0]);

        ArrayList<NTAssociatedFile> associatedFiles = null;
        // With a single file the associated list stays null; three paths give a main file plus a
        // two-entry list.
        if (files.length > 1) {
            associatedFiles = new ArrayList<NTAssociatedFile>(files.length - 1);
            for (int i = 1; i < files.length; ++i) {
                file = new File(files[i]);
                NTAssociatedFile a = features != null
                        ? NTCrashHunterKit.sharedKit().initWithFile(file.getName(), null, files[i], features[i])
                        : NTCrashHunterKit.sharedKit().initWithFile(file.getName(), null, files[i]);
                associatedFiles.add(a);
            }
        }

        NTCrashHunterKit.sharedKit().postFile(mainFile, associatedFiles, type);
    }

    /**
     * Writes the bytes to <type>.data in the Activity's cache directory, replacing any earlier
     * file of that name, then posts it with part as the post type; null or empty data, or a failed
     * write, posts nothing.
     */
    public void postData(String tpye, byte[] data, String part) {
        if (data == null || data.length == 0) return;

        String filename = String.format("%s.data", tpye);
        File file = new File(m_activity.getCacheDir(), filename);
        try {
            OutputStream os = new FileOutputStream(file);
            os.write(data);
            os.close();
        } catch (Exception e) {
            NXLog.logException(e);
            return;
        }

        NTAssociatedFile associatedFile = NTCrashHunterKit.sharedKit().initWithFile(filename, null, file.getAbsolutePath());
        NTCrashHunterKit.sharedKit().postFile(associatedFile, null, part);
    }

    public void postUserInfo(String uid, String urs, String nickname, String server) {
        // Each null argument is sent as the literal "NULL".
        NTCrashHunterKit.sharedKit().setParam("uid", uid != null ? uid : "NULL");
        NTCrashHunterKit.sharedKit().setParam("urs", urs != null ? urs : "NULL");
        NTCrashHunterKit.sharedKit().setParam("username", nickname != null ? nickname : "NULL");
        NTCrashHunterKit.sharedKit().setParam("server_name", server != null ? server : "NULL");
    }

    public String getProject() {
      try {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("project");
      } catch (JSONException e) {
        return null;
      }
    }

    public String getKey() {
      try {
        return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("appkey");
      } catch (JSONException e) {
        return null;
      }
    }

    public void setBranch(String branch) {
      // A null branch is ignored, and the kit's branch stays as it was.
      if (branch == null) return;
      NTCrashHunterKit.sharedKit().setBranch(branch);
    }

    public boolean safelyBindCondition(String condition, String reason) {
      return NTCrashHunterKit.sharedKit().safelyBindCondition(condition, reason);
    }

    public boolean safelyUnbindCondition(String condition, String reason) {
      return NTCrashHunterKit.sharedKit().safelyUnbindCondition(condition, reason);
    }

    public boolean isLastTimeCrash() {
      return NTCrashHunterKit.sharedKit().isLastTimeCrash();
    }

    public void captureBacktrace() {
      NTCrashHunterKit.sharedKit().captureStackBackTrace();
    }

    public void GameNoResponse(long acCheckCycle, String crashDomain) {
      NTCrashHunterKit.sharedKit().GameNotResponseInThread(acCheckCycle, crashDomain);
    }

  public void ntExtendFunc(String domain) {
    NTCrashHunterKit.sharedKit().ntExtendFunc(domain);
  }

    /**
     * Implemented in native code and called from the callbacks registered in onCreate.
     */
    private static native void NativeOnJavaCrash();
    private static native void NativeOnPrePost(String crashFileDir, boolean isLastTimeCrash);
    private static native void NativeEventCallback(int what, String crashFileDir);
}
