/*
 * Collects crashes for one process through the singleton returned by sharedKit. init must come
 * first: it sets InitProxy.sUploadFilePath and writes the device-info file there, and report
 * folders are built under that path with that file copied in. startHuntingCrash queues folders
 * left by an earlier run's Java crash and then installs mHandler as the default uncaught-exception
 * handler. mHandler writes the trace, device info and current params into a fresh
 * JAVA_CRASH_<millis> folder and then passes the throwable on. postFile builds the same kind of
 * folder from caller-supplied files, and queued folders go to ZipProxy, which zips and uploads
 * them on a background thread.
 */
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.GameThreadHeartBeat.GameThreadHeartBeatManager;
import com.netease.androidcrashhandler.anr.AnrProxy;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 崩溃收集的入口: Java 未捕获异常写成崩溃文件, 下次启动时连同设备信息和参数文件打包上报
 */
public class NTCrashHunterKit {
    /**
     * Prefix of crash folder names and the type passed to ZipProxy; ZipProxy maps this exact
     * string to JavaCrashZip, so changing it here alone would send crashes to FileZip.
     */
    private static final String JAVA_CRASH = "JAVA_CRASH";

    private static NTCrashHunterKit sNTCrashHunterKit = new NTCrashHunterKit();

    private Context mContext = null;
    /**
     * Params written into each report folder; ZipCore also reads project and appkey from them for
     * the upload query.
     */
    private ParamsInfo mCurrentParamsInfo = new ParamsInfo();
    private JSONObject mSoParams = new JSONObject();
    /**
     * Conditions bound by safelyBindCondition, keyed by condition with the reason as value; its
     * JSON text is copied into the safely_conditions param on each change.
     */
    private JSONObject mConditions = new JSONObject();
    private JavaCrashCallBack mJavaCrashCallBack = null;
    private IPrePostCallBack mIPrePostCallBack = null;
    private NTEventOccurCallBack mNTEventOccurCallBack = null;
    /**
     * Set by startHuntingCrash when at least one JAVA_CRASH_ folder was found; false until then.
     */
    private boolean mLastTimeCrash = false;
    /**
     * Suffix that keeps postFile folder names distinct when two posts of one type fall in the same
     * millisecond; read and incremented under the instance lock.
     */
    private int mPostCount = 0;
    /**
     * Default handler in place before startHuntingCrash installed mHandler; the crash is forwarded
     * to it so the earlier handling still runs.
     */
    private Thread.UncaughtExceptionHandler mPrevHandler = null;

    /**
     * Runs on the crashing thread and uploads nothing: the folder stays on disk and
     * startHuntingCrash finds it on the next launch by its JAVA_CRASH_ prefix.
     */
    private final Thread.UncaughtExceptionHandler mHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            LogUtils.i("trace", "NTCrashHunterKit [uncaughtException] " + throwable);
            File dir = new File(InitProxy.sUploadFilePath, JAVA_CRASH + "_" + System.currentTimeMillis());
            dir.mkdirs();
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            // The .java extension matters: JavaCrashZip accepts a folder only if it holds a file
            // ending in .java, and uses that file's modified time as the crash time.
            CUtil.str2File("thread: " + thread.getName() + "\n" + stack, dir.getAbsolutePath(), "crashhunter.java");
            // Copied rather than rebuilt, so the crash folder carries the device info init wrote
            // at startup.
            CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, dir.getAbsolutePath() + "/" + DiInfo.sCurFileName);
            // Writes the params as they stand at crash time.
            CUtil.copyParamFile(dir.getAbsolutePath());
            if (mJavaCrashCallBack != null) {
                // A failing user callback is caught so the previous handler below is still
                // reached.
                try {
                    mJavaCrashCallBack.crashCallBack(throwable);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (mPrevHandler != null) {
                mPrevHandler.uncaughtException(thread, throwable);
            }
        }
    };

    private NTCrashHunterKit() {}

    public static NTCrashHunterKit sharedKit() {
        return sNTCrashHunterKit;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        InitProxy.getInstance().init(mContext);
        // Must follow InitProxy.init, which sets the directory this file is written into.
        DiInfo.write(mContext, InitProxy.sUploadFilePath);
    }

    public Context getContext() {
        return mContext;
    }

    public void setParam(String key, String value) {
        mCurrentParamsInfo.putParam(key, value);
    }

    public ParamsInfo getmCurrentParamsInfo() {
        return mCurrentParamsInfo;
    }

    // 原生崩溃回调用的参数(callback_so_path, callback_method_name), 由崩溃 so 读取
    public synchronized void setSoParam(String key, String value) {
        try {
            mSoParams.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUrl(String url) {
        InitProxy.getInstance().setUrl(url);
    }

    public void setHost(String host) {
        InitProxy.getInstance().setHost(host);
    }

    public void setBranch(String branch) {
        setParam("branch", branch);
    }

    public void setJavaCrashCallBack(JavaCrashCallBack javaCrashCallBack) {
        mJavaCrashCallBack = javaCrashCallBack;
        AnrProxy.getInstance().setJavaCrashCallBack(javaCrashCallBack);
    }

    public void setIPrePostCallBack(IPrePostCallBack prePostCallBack) {
        mIPrePostCallBack = prePostCallBack;
    }

    public void setNTEventOccurCallBack(NTEventOccurCallBack callBack) {
        mNTEventOccurCallBack = callBack;
    }

    public NTEventOccurCallBack getNTEventOccurCallBack() {
        return mNTEventOccurCallBack;
    }

    public String getUploadFileDir() {
        return InitProxy.sUploadFilePath;
    }

    public boolean isLastTimeCrash() {
        return mLastTimeCrash;
    }

    /**
     * 上次运行留下的 Java 崩溃先交给 prePost 处理再上报, 然后接管未捕获异常
     */
    public void startHuntingCrash() {
        List<String> crashDirs = new ArrayList<String>();
        File[] files = new File(InitProxy.sUploadFilePath).listFiles();
        // listFiles returns null when the root is missing or unreadable, for example before init;
        // the loop then finds nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory() && files[i].getName().startsWith(JAVA_CRASH + "_")) {
                crashDirs.add(files[i].getAbsolutePath());
            }
        }
        mLastTimeCrash = !crashDirs.isEmpty();
        // prePost runs before any upload is queued, so files the caller places in the upload root
        // now can go out with these crashes (JavaCrashZip attaches root files ending in .other).
        if (mIPrePostCallBack != null) {
            mIPrePostCallBack.prePostHandle();
        }
        for (String dir : crashDirs) {
            // Each folder is queued on ZipProxy's single worker and uploads in turn; a folder is
            // deleted only after a 200 response, so a failed one is found again on the next start.
            ZipProxy.getInstance().zipAndUploadTypeFile(JAVA_CRASH, dir, InitProxy.sUploadFilePath);
        }
        // Guards repeated calls: without it a second call would store mHandler as its own previous
        // handler and a crash would loop back into it.
        if (Thread.getDefaultUncaughtExceptionHandler() != mHandler) {
            mPrevHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(mHandler);
        }
    }

    public NTAssociatedFile initWithFile(String fileName, String fileContent, String filePath) {
        return new NTAssociatedFile(fileName, fileContent, filePath, null);
    }

    public NTAssociatedFile initWithFile(String fileName, String fileContent, String filePath, String feature) {
        return new NTAssociatedFile(fileName, fileContent, filePath, feature);
    }

    /**
     * 主文件和关联文件放进一个 type 目录, 带上设备信息和参数(含各文件的 feature)打包上报
     */
    public void postFile(NTAssociatedFile mainFile, ArrayList<NTAssociatedFile> associatedFiles, String type) {
        if (mainFile == null) {
            return;
        }
        File dir;
        synchronized (this) {
            // For example type OTHER at time t with count 3 gives the folder OTHER_t_3.
            dir = new File(InitProxy.sUploadFilePath, type + "_" + System.currentTimeMillis() + "_" + mPostCount++);
        }
        dir.mkdirs();
        List<NTAssociatedFile> all = new ArrayList<NTAssociatedFile>();
        all.add(mainFile);
        if (associatedFiles != null) {
            all.addAll(associatedFiles);
        }
        try {
            // Copies the params through their JSON text so file_features goes only into this
            // report, not into the shared params.
            JSONObject params = new JSONObject(mCurrentParamsInfo.getmParamsJson().toString());
            JSONObject features = new JSONObject();
            for (NTAssociatedFile file : all) {
                // Inline content wins over a path; with both null the copy fails, is only logged,
                // and the loop goes on.
                if (file.mFileContent != null) {
                    CUtil.str2File(file.mFileContent, dir.getAbsolutePath(), file.mFileName);
                } else {
                    CUtil.copyFile(file.mFilePath, dir.getAbsolutePath() + "/" + file.mFileName);
                }
                if (file.mFeature != null) {
                    // Two files with the same name share one output file and one features key, the
                    // later one winning.
                    features.put(file.mFileName, file.mFeature);
                }
            }
            if (features.length() > 0) {
                params.put("file_features", features);
            }
            CUtil.str2File(params.toString(), dir.getAbsolutePath(), ParamsInfo.FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, dir.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        ZipProxy.getInstance().zipAndUploadTypeFile(type, dir.getAbsolutePath(), InitProxy.sUploadFilePath);
    }

    // 绑定的条件(及原因)随参数 safely_conditions 上报
    public synchronized boolean safelyBindCondition(String condition, String reason) {
        // A repeated condition is refused rather than having its reason overwritten.
        if (condition == null || mConditions.has(condition)) {
            return false;
        }
        try {
            mConditions.put(condition, reason);
        } catch (Exception e) {
            return false;
        }
        // Writes the whole map each time, so the param holds the current set of conditions.
        setParam("safely_conditions", mConditions.toString());
        return true;
    }

    public synchronized boolean safelyUnbindCondition(String condition, String reason) {
        // Returns false for a condition that is not bound.
        if (condition == null || mConditions.remove(condition) == null) {
            return false;
        }
        setParam("safely_conditions", mConditions.toString());
        return true;
    }

    public void captureStackBackTrace() {
        CrashHunterCore.getInstance().captureThreadBackTrace(Thread.currentThread().getId());
    }

    // 在调用线程上开启游戏线程心跳检测, acCheckCycle 为检测周期
    public void GameNotResponseInThread(long acCheckCycle, String crashDomain) {
        LogUtils.i("trace", "NTCrashHunterKit [GameNotResponseInThread] domain=" + crashDomain);
        // acCheckCycle is narrowed to int before it is passed on; crashDomain is only logged.
        GameThreadHeartBeatManager.getInstance().enablePlugin((int) acCheckCycle, false, 1);
        GameThreadHeartBeatManager.getInstance().startPlugin();
    }

    public void ntExtendFunc(String json) {
        CrashHunterCore.getInstance().extendFuncHandler(json);
    }
}
