/*
 * Acts as a process-wide singleton that captures thread backtrace snapshots, forwards events to a
 * user callback, and dispatches JSON-encoded extension calls by their methodId. Each snapshot is
 * built in a fresh timestamped directory under InitProxy.sUploadFilePath. The current info file
 * and the parameter files are copied in, and a backtrace.stack file is written, either by the
 * native capture or from a given string. The directory is then zipped and uploaded as type
 * BACKTRACE_SNAPSHOT. The class also holds switches the host sets: the snapshot quota, the
 * child-process flag, two emulator flags and library logging.
 */
package com.netease.androidcrashhandler;

import android.os.Build;

import com.netease.androidcrashhandler.GameThreadHeartBeat.GameThreadHeartBeatManager;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

import org.json.JSONObject;

public class CrashHunterCore {

    /**
     * Created eagerly, so getInstance always returns this one instance.
     */
    private static CrashHunterCore sCrashHunterCore = new CrashHunterCore();

    /**
     * Most successful snapshots captureThreadBackTraceLimit allows; it starts at 0, so that path
     * captures nothing until setCaptureThreadBackTraceLimit raises it.
     */
    private long captureThreadBackTraceLimit = 0;
    /**
     * Counts only successful captures made through captureThreadBackTraceLimit; direct calls to
     * captureThreadBackTrace do not add to it.
     */
    private long captureThreadCount = 0;
    private boolean isChildProcess = false;

    private boolean mBlueStackEnable = false;
    private boolean mMuMuEnable = false;

    private boolean mEnableLibLog = true;

    private CrashHunterCore(){}

    public static CrashHunterCore getInstance(){
        return sCrashHunterCore;
    }

    /**
     * Takes a native backtrace of thread tid, keeping at most the configured frame maximum, and
     * returns whether it succeeded; on failure the snapshot directory is deleted and nothing is
     * uploaded.
     */
    public boolean captureThreadBackTrace(long tid) {
        LogUtils.i("trace", "CrashHunterProxy " + "[captureThreadBackTrace] start");
        // API level 21 and below return false before any file is created.
        if (Build.VERSION.SDK_INT <= 21) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] not support");
            return false;
        }


        // The millisecond timestamp in the name keeps each snapshot in its own directory.
        File uploadFile = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!uploadFile.exists()) {
            uploadFile.mkdirs();
        }

        // Copies the current info file and the parameter files so the uploaded bundle carries the
        // same context as the stack.
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, uploadFile.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(uploadFile.getAbsolutePath());

        File stackFile = new File(uploadFile.getAbsoluteFile(), "backtrace.stack");
        boolean state = AndroidCrashHandler.getInstance().captureStackBackTrace(stackFile.getAbsolutePath(), tid, ConfigCore.getInstance().getThreadSnapshotFrameMax());
        if (!state) {
            LogUtils.i("trace", "CrashHunterProxy " + "[captureThreadBackTrace] capture fail");
            CUtil.deleteFile(uploadFile);
        }

        // Runs before zipping, so its output ends up in the same archive.
        if (InitProxy.getInstance().isIsHardened()) {
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(uploadFile.getAbsolutePath());
        }

        if (state) {
            ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT", uploadFile.getAbsolutePath(), InitProxy.sUploadFilePath);
        }


        return state;
    }

    /**
     * Quota gate: with a limit of 3, once three captures have succeeded every further call returns
     * early, while failed captures do not use up the quota.
     */
    public void captureThreadBackTraceLimit(long tid) {
        LogUtils.i("trace", "CrashHunterProxy " + "[captureThreadBackTrace] start");
        if (captureThreadCount >= captureThreadBackTraceLimit) {
            LogUtils.i("trace", "CrashHunterProxy " + "[captureThreadBackTrace] thread snapshot count is over limit");
            return;
        }

        if (captureThreadBackTrace(tid)) {
            captureThreadCount += 1;
        }
    }

    /**
     * Builds the same bundle as captureThreadBackTrace, but the stack text comes from the caller,
     * so there is no API-level check and no result, and the directory is always zipped and
     * uploaded.
     */
    public void sendThreadBackTrace(String stack) {
        LogUtils.i("trace", "CrashHunterProxy " + "[captureThreadBackTrace] start");
        File uploadFile = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!uploadFile.exists()) {
            uploadFile.mkdirs();
        }
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, uploadFile.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(uploadFile.getAbsolutePath());
        CUtil.str2File(stack, uploadFile.getAbsolutePath(),"backtrace.stack");
        if (InitProxy.getInstance().isIsHardened()) {
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(uploadFile.getAbsolutePath());
        }
        ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT", uploadFile.getAbsolutePath(), InitProxy.sUploadFilePath);
    }

    /**
     * Passes code and the JSON text to the callback registered on NTCrashHunterKit, if any;
     * anything thrown, including by a null data, is caught and printed so it never reaches the
     * caller.
     */
    public void callbackToUser(int code, JSONObject data){
        NTEventOccurCallBack callBack = NTCrashHunterKit.sharedKit().getNTEventOccurCallBack();
        if (callBack != null) {
            try {
                callBack.onNTEventOccurCallBack(code, data.toString());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Parses args and dispatches on methodId; a missing methodId reads as an empty string, which
     * matches no case, so it and unknown ids do nothing. Malformed JSON or a failure in any
     * handler is caught and printed.
     */
    public void extendFuncHandler(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            String methodId = jsonObject.optString("methodId");
            switch (methodId) {
                case "setCustomTagString": {
                    String tagKey = jsonObject.optString("tag_key");
                    String tagValue = jsonObject.optString("tag_value");
                    CustomTagManager.getInstance().setCustomTag(tagKey, tagValue);
                    break;
                }
                case "setCustomTagNumber": {
                    String tagKey = jsonObject.optString("tag_key");
                    // optLong gives 0 when tag_value is missing or cannot be read as a number.
                    long tagValue = jsonObject.optLong("tag_value");
                    CustomTagManager.getInstance().setCustomTag(tagKey, tagValue);
                    break;
                }
                case "removeCustomTag": {
                    String tagKey = jsonObject.optString("tag_key");
                    CustomTagManager.getInstance().removeCustomTag(tagKey);
                    break;
                }
                case "captureThreadBacktrace": {
                    // Goes through the quota-limited path, so a missing tid becomes 0 and calls
                    // past the limit are dropped.
                    captureThreadBackTraceLimit(jsonObject.optLong("tid"));
                    break;
                }
                case "detectANR": {
                    // A missing enabled field reads as false and disables the plugin.
                    if (jsonObject.optBoolean("enabled")){
                        GameThreadHeartBeatManager.getInstance().startPlugin();
                    }else {
                        GameThreadHeartBeatManager.getInstance().disablePlugin();
                    }
                    break;
                }
                case "suspendDetectANR" : {
                    // A missing suspend field reads as false.
                    boolean isSuspend = jsonObject.optBoolean("suspend");
                    GameThreadHeartBeatManager.getInstance().suspendOrResumeGameThreadHeartBeat(isSuspend);
                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setCaptureThreadBackTraceLimit(long captureThreadBackTraceLimit) {
        this.captureThreadBackTraceLimit = captureThreadBackTraceLimit;
    }

    public boolean isChildProcess() {
        return isChildProcess;
    }

    public void setChildProcess(boolean childProcess) {
        isChildProcess = childProcess;
    }

    public void setBlueStackEnable(boolean enable) {
        mBlueStackEnable = enable;
    }

    public boolean isBlueStackEnable() {
        return mBlueStackEnable;
    }

    public boolean isEnableLibLog() {
        return mEnableLibLog;
    }

    public boolean isMuMuEnable() {
        return mMuMuEnable;
    }

    public void setMuMuEnable(boolean mMuMuEnable) {
        this.mMuMuEnable = mMuMuEnable;
    }

    public void setEnableLibLog(boolean enableLibLog) {
        this.mEnableLibLog = enableLibLog;
    }
}
