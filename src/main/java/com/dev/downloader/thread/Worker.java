/*
 * Message hub for download callbacks: each on*, retry and report method wraps its argument in a
 * Message with a what code, and handleMessage runs the matching ItemTask, merger, report or
 * cleanup action on this handler's looper thread. There are three lazy singletons: a background
 * worker (also returned as the client instance), a separate logger thread, and one on the main
 * looper. Before dispatch, each handler binds its own thread to CPU cores per the static mode set
 * by changeMode. After dispatch, every message, whatever its code, is passed to the registered
 * callbacks.
 */
package com.dev.downloader.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dev.downloader.adapter.FinishedTaskMerger;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.AbstractResponseIo;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.OtherCallbackModel;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.ReportInfoStore;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Worker extends Handler {
    private static final String TAG = Worker.class.getSimpleName();
    private static volatile Worker worker;
    private static volatile Worker main;
    private static volatile Worker logger;

    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;
    private final HandlerThread handlerThread;
    /**
     * Mode this handler's thread was last bound to. It is null until the first successful bind, so
     * the first message attempts a bind unless the mode is None.
     */
    private GlobalOptions.Mode mode;

    public static Worker getWorkerInstance() {
        if(worker == null) {
            synchronized(Worker.class) {
                if(worker == null) {
                    HandlerThread thread = new HandlerThread(TAG);
                    thread.start();

                    // getLooper blocks until the started thread has prepared its looper, so the
                    // handler is never built on a null looper.
                    worker = new Worker(thread, thread.getLooper());
                }
            }
        }
        return worker;
    }

    public static Worker getClientInstance() {
        return getWorkerInstance();
    }

    public static Worker getLoggerInstance() {
        if(logger == null) {
            synchronized(Worker.class) {
                if(logger == null) {
                    HandlerThread thread = new HandlerThread(TAG + "_logger");
                    thread.start();

                    logger = new Worker(thread, thread.getLooper());
                }
            }
        }
        return logger;
    }

    public static Worker getMainInstance() {
        if(main == null) {
            synchronized(Worker.class) {
                if(main == null) {
                    // Owns no HandlerThread, so destroy does nothing here, and its toBound runs on
                    // the main thread.
                    main = new Worker(null, Looper.getMainLooper());
                }
            }
        }
        return main;
    }

    private Set<Handler.Callback> callbackSet;

    /**
     * Callbacks are kept per Worker in a set, so a callback added twice is still called once per
     * message. A null callback creates the set but is not added.
     */
    public static void registerCallback(Worker worker, Handler.Callback callback) {
        if(worker.callbackSet == null) {
            worker.callbackSet = new HashSet<>();
        }

        if(callback != null) {
            worker.callbackSet.add(callback);
        }
    }

    private Worker(HandlerThread thread, Looper looper) {
        super(looper);
        handlerThread = thread;
    }

    /**
     * Only stores the new mode: each Worker rebinds its thread on its next message, and pool
     * threads rebind on their next task.
     */
    public static void changeMode(GlobalOptions.Mode mode) {
        boundToCpuMode = mode;
        DlThreadPoolExecutor.boundToCpuMode = mode;
        AbstractResponseIo.boundToCpuMode = mode;
    }

    /**
     * Quits the background thread, builds a fresh worker through getWorkerInstance and carries the
     * registered callbacks over. Messages still queued on the old thread are not moved.
     */
    private static void destroyAll() {
        Set<Handler.Callback> c = worker.callbackSet;
        worker.destroy();
        worker = null;
        getWorkerInstance();
        worker.callbackSet = c;
    }

    private void destroy() {
        if(handlerThread != null) {
            // quitSafely, available from API 18, lets messages already due finish before the
            // looper stops; older releases fall back to quit, which drops them.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }
    }

    public void onProgress(ItemTask task) {
        obtainMessage(1, task).sendToTarget();
    }

    public void onFinish(ItemTask task) {
        obtainMessage(2, task).sendToTarget();
    }

    /**
     * Calls the task directly on the caller's thread, bypassing the queue and the group checks
     * applied to code 2.
     */
    public void onSyncFinish(ItemTask task) {
        task.onFinish();
    }

    public void onError(ItemTask task) {
        obtainMessage(3, task).sendToTarget();
    }

    public void onConclude(FinishedTaskMerger task) {
        // Delayed by the merger's own finish interval; for example, an interval of 500 delivers
        // conclude about 500 ms later.
        sendMessageDelayed(obtainMessage(4, task), task.getCallbackFinishInterval());
    }

    public void retry(ItemTask task) {
        // Restarts the task on this looper after two seconds.
        sendMessageDelayed(obtainMessage(-100, task), 2000);
    }

    public void modeRetry(ItemTask task, boolean last) {
        // When last is true, code -102 is used and reaches modeRestart as true; otherwise -101
        // passes false.
        Message m = obtainMessage(last ? -102 : -101, task);
        sendMessage(m);
    }


    public void onNetworkLost(ItemTask task) {
        obtainMessage(-106, task).sendToTarget();
    }

    public void onSpaceNotEnough(ItemTask task) {
        obtainMessage(-107, task).sendToTarget();
    }

    public void onOtherStateCallback(ItemTask task, ErrorState state) {
        // Task and state travel together, and handling checks the task reference before calling
        // it.
        obtainMessage(-108, new OtherCallbackModel(task, state)).sendToTarget();
    }

    public void reportOnStart(ReportInfo info) {
        obtainMessage(-301, info).sendToTarget();
    }

    public void reportOnEnd(ReportInfo info) {
        // Removing pending -303 and -304 stops a save or in-progress report queued before this
        // call from running after the end report.
        removeMessages(-303);
        removeMessages(-304);

        obtainMessage(-302, info).sendToTarget();
    }

    public void saveIngReportDelay(ReportInfo info) {
        // Only one delayed save stays pending: each call drops the previous one and restarts the
        // 30 second wait, so frequent calls keep pushing the save back.
        removeMessages(-303);

        Message msg = obtainMessage(-303, info);
        sendMessageDelayed(msg, 30 * 1000L);
    }

    public void saveIngReportDelay(ReportInfo info, long delay) {
        removeMessages(-303);

        Message msg = obtainMessage(-303, info);
        sendMessageDelayed(msg, delay);
    }

    public void saveIngReport(ReportInfo info) {
        removeMessages(-303);
        // Saves without delay, replacing any pending delayed save.
        obtainMessage(-303, info).sendToTarget();
    }

    public void reportOnIng(ReportInfo info) {
        // Replaces any queued in-progress report with the newest info.
        removeMessages(-304);
        obtainMessage(-304, info).sendToTarget();
    }

    public void reportOnAc(ReportInfo info) {
        removeMessages(-303);
        removeMessages(-304);

        obtainMessage(-305, new ReportInfoStore(info)).sendToTarget();
    }

    public void cleanOnEnd(GroupTask task) {
        // A weak reference lets the group be collected during the two second delay, in which case
        // -501 skips cleanup.
        Message msg = obtainMessage(-501, new WeakReference<>(task));
        sendMessageDelayed(msg, 2000);
    }

    private void toBound() {
        // Skips when this thread already matches the mode or the mode is None. A false or thrown
        // bind leaves mode unchanged, so the bind is retried on the next message.
        if(mode != boundToCpuMode && GlobalOptions.Mode.None != boundToCpuMode) {
            try {
                boolean bound;
                if(GlobalOptions.Mode.Default == boundToCpuMode) {
                    bound = true;
                    LogUtil.i(getClass().getSimpleName(), "Default, do nothing");
                } else if(GlobalOptions.Mode.Low == boundToCpuMode) {
                    bound = CpuBound.bindToLowerCpu();
                    LogUtil.i(getClass().getSimpleName(), "bindToLowerCpu=" + bound);
                } else {
                    bound = CpuBound.bindToHigherCpu();
                    LogUtil.i(getClass().getSimpleName(), "bindToHigherCpu=" + bound);
                }

                if(bound) {
                    mode = boundToCpuMode;
                    ThreadBoundRecord.bound(boundToCpuMode);
                }
            } catch(Throwable t) {
                LogUtil.w(getClass().getSimpleName(), "" + t);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        toBound();

        switch(msg.what) {
            case 1://进度
                ItemTask prog = (ItemTask) msg.obj;

                // Progress and finish are dropped once the group is gone or pre-canceled, while
                // errors at code 3 are delivered regardless.
                if(prog.groupRef.get() == null || prog.groupRef.get().preCanceled) {
                } else {
                    prog.onProgress();
                }
                break;
            case 2://完成
                ItemTask fh = (ItemTask) msg.obj;

                if(fh.groupRef.get() == null || fh.groupRef.get().preCanceled) {
                } else {
                    fh.onFinish();
                }
                break;
            case 3://异常
                ItemTask eh = (ItemTask) msg.obj;
                eh.onError();
                break;
            case 4:
                FinishedTaskMerger ft = (FinishedTaskMerger) msg.obj;
                ft.conclude();
                break;
            case -100:
                ItemTask retry = (ItemTask) msg.obj;
                retry.restart();
                break;
            case -102:
            case -101:
                ItemTask mregy = (ItemTask) msg.obj;
                mregy.modeRestart(-102 == msg.what);
                break;
            case -106://网络中断
                ItemTask networkLost = (ItemTask) msg.obj;
                networkLost.onNetworkLost();
                break;
            case -107://存储空间不足
                ItemTask spaceNotEnough = (ItemTask) msg.obj;
                spaceNotEnough.onSpaceNotEnough();
                break;
            case -108://其他
                OtherCallbackModel o = (OtherCallbackModel) msg.obj;
                if(null == o || o.itemTaskRef == null || o.itemTaskRef.get() == null) {
                    break;
                }
                o.itemTaskRef.get().onOtherStateCallback(o.state);
                break;
            case -301://report
                ReportInfo start = (ReportInfo) msg.obj;
                new ReportTask(start).postOnStart();
                break;
            case -302:
                // Cleared again here because a save or in-progress report may have been queued
                // after reportOnEnd's own removal.
                removeMessages(-303);
                removeMessages(-304);

                ReportInfo end = (ReportInfo) msg.obj;
                new ReportTask(end).postOnEnd();
                break;
            case -303:
                ReportInfo stat = (ReportInfo) msg.obj;
                stat.saveSelf();
                break;
            case -304:
                removeMessages(-303);
                ReportInfo onIng = (ReportInfo) msg.obj;
                new ReportTask(onIng).postOnIng();
                break;
            case -305:
                ReportInfoStore store = (ReportInfoStore) msg.obj;
                new ReportTask(store.info).postOnAppendCancel(store.json);
                break;
            case -501:
                final WeakReference<GroupTask> taskRef = (WeakReference<GroupTask>) msg.obj;
                if(taskRef == null || taskRef.get() == null) {
                } else {
                    taskRef.get().clean();
                }
                break;
        }

        // Callbacks see every message after the built-in handling, including codes with no case
        // above.
        if(callbackSet != null) {
            Iterator<Callback> it = callbackSet.iterator();
            while(it.hasNext()) {
                Callback c = it.next();
                if(c != null) {
                    c.handleMessage(msg);
                }
            }
        }
    }
}
