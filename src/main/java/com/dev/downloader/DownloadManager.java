/*
 * Accepts JSON commands, routes each one to a per-client download unit, and runs at most one group
 * download per unit while further requests wait in that unit's queue. process() parses a command
 * on the Worker client handler and turns it into a Message whose what code selects the action and
 * whose arg1 carries the client index, which is the hash of the client name.
 * DownloadMessageHandler receives those messages and is the code that changes a unit's waiting
 * queue and running list. It polls the next queued request whenever a request is added or a
 * running task reports done. Per-client callbacks are kept in a lock-guarded map, so a command
 * sent without a callback still reports to the callback registered for its client.
 */
package com.dev.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.adapter.ConfigFailCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.TaskDoneCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.ParamConst;
import com.dev.downloader.model.CancelTarget;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DmUnit;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.SubStore;
import com.dev.downloader.plugin.KnetH3;
import com.dev.downloader.plugin.QuicH3;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.GroupTaskFactory;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.JvmRetryUtil;
import com.dev.downloader.utils.LifeCycleUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.ReportInitialization;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    private final static String TAG = DownloadManager.class.getSimpleName();

    /**
     * Set only after every subsystem in init() has been started. Every public entry point that
     * checks it logs "not init" and returns, so calls made before init() are dropped rather than
     * queued.
     */
    private static boolean init = false;

    /**
     * callbacks registered per client, keyed by the client name's hash.
     */
    private static SparseArray<DownloadJobCallback> cbUnit;
    /**
     * one unit per client index.
     */
    private static SparseArray<DmUnit> dmUnits;
    /**
     * same time, only one mission at uniquely.
     */
    private static final int MAX_ING_CNT = 1;

    // -----------------------------------------------------------------------------------------------------------------

    private static boolean debug = false;

    // -----------------------------------------------------------------------------------------------------------------

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * The debug flag is overwritten on every call, but everything else runs only on the first
     * call. A later init(context, true) therefore switches debug on without starting anything
     * again.
     */
    public static void init(Context context, boolean debug) {
        DownloadManager.debug = debug;

        if (!init) {
            ModulesManager.getInst().init(context);

            // The default client's unit is created up front, and other units are created lazily by
            // getDmUnit() the first time their index appears.
            dmUnits = new SparseArray<>();
            dmUnits.put(ParamConst.DEFAULT_CLIENT_INDEX, new DmUnit(ParamConst.DEFAULT_CLIENT_INDEX));
            cbUnit = new SparseArray<>();

            // ---------------------------------------------------------------------------------------------------------

            Worker.registerCallback(Worker.getClientInstance(), new DownloadMessageHandler());

            GlobalOptions.init(context);
            ConnectivityUtil.init(context);
            NetworkTimeoutRetryUtil.getInstance();
            JvmRetryUtil.getInstance();
            QuicH3.getInstance().init(context);
            KnetH3.getInstance().init(context);
            LogUtil.init(context);
            SpUtil.init(context);
            ContextRef.getInstance(context);
            LifeCycleUtil.registerLifeCycle(context);

            // ---------------------------------------------------------------------------------------------------------

            DownloadManager.init = true;

            LogUtil.i_f(TAG, "OrbitSDK Version: 3.11.4");
            LogUtil.i_f(TAG, "base file folder: " + context.getExternalFilesDir(null));

            // Runs last, after init has been set to true and the folder has been logged.
            ReportInitialization.doInitially();
        }
    }

    /**
     * Handles the messages posted to Worker.getClientInstance(). Each case reads msg.obj as the
     * type its sender put there: SubStore for -201, -211 and -212, CancelTarget for -215, and a
     * DownloadJobCallback for the cancel and stop codes.
     */
    private static class DownloadMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // An arg1 of 0 is treated as the default client. A client whose name hashes to 0
            // therefore shares the default client's unit.
            int clientIdx = msg.arg1;
            if (clientIdx == 0) {
                clientIdx = ParamConst.DEFAULT_CLIENT_INDEX;
            }
            // getDmUnit() creates a unit if none exists yet, so this is never null, even for an
            // index that has never been seen.
            final DmUnit dmUnit = getDmUnit(clientIdx);

            switch (msg.what) {
                case -201: // queue a new download
                    SubStore subStore = (SubStore) msg.obj;
                    // Duplicate ids are rejected before queueing, and this check covers both
                    // running tasks and waiting requests. produce() checks idSet again when the
                    // request is dequeued.
                    if (hasIdenticalDownloadId(dmUnit, subStore)) {
                        if (subStore.callback != null) {
                            CancelCallbackAdapter.callbackStateWithId(subStore.downloadid, subStore.callback, ErrorState.IdenticalDownloadId);
                        }
                        return false;
                    }

                    // The request is queued first and then handlerStart() decides whether it can
                    // start now. While another task is running, it stays queued until a -202
                    // arrives.
                    dmUnit.queue.add(subStore);

                    handlerStart(dmUnit);
                    break;

                case -202: // a running task is done
                    GroupTask finishedTask = (GroupTask) msg.obj;

                    // Freeing the running slot before calling handlerStart() is what lets the next
                    // waiting request start.
                    dmUnit.ingJob.remove(finishedTask);

                    handlerStart(dmUnit);
                    break;

                case -203: // cancel running tasks
                    Iterator<GroupTask> iterator = dmUnit.ingJob.iterator();
                    boolean isCancel = false;
                    while (iterator.hasNext()) {
                        GroupTask groupTask = iterator.next();
                        // Only running tasks whose state is not -100 are removed and cancelled.
                        // Tasks in state -100 stay in the list and do not count toward isCancel.
                        if (-100 != groupTask.state) {
                            iterator.remove();
                            groupTask.cancel();
                            isCancel = true;
                        }
                    }

                    // The callback is told only when nothing was cancelled. Successful cancels
                    // report through the tasks' own cancel path.
                    if (!isCancel) {
                        CancelCallbackAdapter.callbackState((DownloadJobCallback) msg.obj, ErrorState.Cancel_But_No_Downloading);
                    }
                    break;

                case -204: // clear the waiting queue
                    boolean hasCancel = false;
                    // Each polled request is cancelled, so its callback is notified by the
                    // SubStore itself. The caller's callback then receives a single summary state.
                    while (!dmUnit.queue.isEmpty()) {
                        SubStore task = dmUnit.queue.poll();
                        if (task != null) {
                            task.cancel();
                            hasCancel = true;
                        }
                    }
                    DownloadJobCallback callback = (DownloadJobCallback) msg.obj;
                    if (!hasCancel) {
                        CancelCallbackAdapter.callbackState(callback, ErrorState.Cancel_But_No_Waiting);
                    } else {
                        CancelCallbackAdapter.callbackState(callback, ErrorState.JobQueueClear);
                    }
                    break;

                case -205: // app switched foreground/background
                    // App and network switches are sent to the running tasks of every unit,
                    // whatever client index the message carries.
                    for (int i = 0; i < dmUnits.size(); i++) {
                        for (GroupTask j : dmUnits.valueAt(i).ingJob) {
                            j.appSwitch();
                        }
                    }
                    break;

                case -206: // network changed
                    for (int i = 0; i < dmUnits.size(); i++) {
                        for (GroupTask j : dmUnits.valueAt(i).ingJob) {
                            j.networkSwitch();
                        }
                    }
                    break;

                // -------------------------------------------------------------------------------------------------

                case -211: // add a task to the appending job
                    SubStore appendStore = (SubStore) msg.obj;
                    // An append is delivered only to a running task in append mode. In both
                    // branches the store is erased afterwards, because its JSON has either been
                    // handed over or rejected.
                    GroupTask appendedJob = getAppendedJob(dmUnit);
                    if (appendedJob == null) {
                        CancelCallbackAdapter.callbackStateWithId(appendStore.downloadid, appendStore.appendid, appendStore.callback, ErrorState.Append_But_No_Appending);
                    } else {
                        appendedJob.appendTask(appendStore.jsonObject, appendStore.appendid);
                    }
                    appendStore.erase();
                    break;

                case -212: // start an appending job
                    SubStore task = (SubStore) msg.obj;

                    // Starting an append job is refused if one is already appending or if any
                    // other task is running. Otherwise the request goes through the normal queue,
                    // which starts it at once because the running list is empty.
                    GroupTask appendedTask = getAppendedJob(dmUnit);
                    if (appendedTask != null) {
                        CancelCallbackAdapter.callbackStateWithId(task.downloadid, task.callback, ErrorState.Append_But_Has_Appending);
                    } else if (!dmUnit.ingJob.isEmpty()) {
                        CancelCallbackAdapter.callbackStateWithId(task.downloadid, task.callback, ErrorState.Append_But_Has_Downloading);
                    } else {
                        dmUnit.queue.add(task);

                        handlerStart(dmUnit);
                    }
                    break;

                case -213: // cancel the appending job
                    GroupTask appendedCancelTask = getAppendedJob(dmUnit);
                    if (appendedCancelTask == null) {
                        CancelCallbackAdapter.callbackState((DownloadJobCallback) msg.obj, ErrorState.Stop_But_No_Appending);
                    } else {
                        appendedCancelTask.appendCancel();
                    }
                    break;

                case -210: // stop the appending job
                    GroupTask appendedStopTask = getAppendedJob(dmUnit);
                    if (appendedStopTask == null) {
                        CancelCallbackAdapter.callbackState((DownloadJobCallback) msg.obj, ErrorState.Stop_But_No_Appending);
                    } else {
                        // Stopping uses the normal cancel() on the appending task, whereas -213
                        // calls appendCancel().
                        appendedStopTask.cancel();
                    }
                    break;

                case -215: // cancel by downloadid, waiting first, then running
                    boolean cancelWaiting = false;
                    // Waiting requests with the id are searched in every unit's queue. Running
                    // tasks are searched only when nothing was found waiting, and then only in
                    // this message's unit.
                    for (int i = 0; i < dmUnits.size(); i++) {
                        Iterator<SubStore> iterator1 = dmUnits.valueAt(i).queue.iterator();
                        while (iterator1.hasNext()) {
                            SubStore subStore1 = iterator1.next();
                            if (subStore1 != null) {
                                if (subStore1.isTarget(((CancelTarget) msg.obj).downloadid)) {
                                    iterator1.remove();
                                    subStore1.cancel();
                                    cancelWaiting = true;
                                }
                            }
                        }
                    }

                    if (!cancelWaiting) {
                        final CancelTarget cancelTarget = (CancelTarget) msg.obj;
                        Iterator<GroupTask> iterator1 = dmUnit.ingJob.iterator();
                        boolean cancelIng = false;
                        while (iterator1.hasNext()) {
                            GroupTask ing = iterator1.next();
                            // TextUtils.equals accepts nulls on either side, so a task with a null
                            // downloadid matches only a null target.
                            if (TextUtils.equals(cancelTarget.downloadid, ing.base.downloadid)) {
                                iterator1.remove();
                                ing.cancel();
                                cancelIng = true;
                            }
                        }
                        DownloadJobCallback cb = cancelTarget.callback;
                        if (!cancelIng) {
                            CancelCallbackAdapter.callbackStateWithId(cancelTarget.downloadid, cb, ErrorState.Cancel_But_No_Downloading);
                        }
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback. The
            // same value is returned for rejected duplicates.
            return false;
        }

        /**
         * Starts the head of the queue when the unit has a free slot. With MAX_ING_CNT at 1, one
         * running task fills the unit. If that task is in append mode, the head request is polled
         * and rejected with Append_But_Has_Appending rather than left waiting. If it is a normal
         * task, the queue is left untouched.
         */
        private void handlerStart(DmUnit dmUnit) {
            if (dmUnit.ingJob.size() >= MAX_ING_CNT) { // it has reached the max count
                LogUtil.i(TAG, "max cnt reach");
                GroupTask appending = getAppendedJob(dmUnit);
                if (appending != null) {
                    SubStore task = dmUnit.queue.poll();
                    if (task != null) {
                        CancelCallbackAdapter.callbackStateWithId(task.downloadid, task.callback, ErrorState.Append_But_Has_Appending);
                    }
                }
            } else {
                SubStore subStore = dmUnit.queue.poll();
                if (subStore != null) {
                    GroupTask taskOrigin = null;
                    // An OutOfMemoryError while the task is being built is reported to the
                    // request's callback as ParseParamOOM, and nothing is added to the running
                    // list.
                    try {
                        taskOrigin = produce(dmUnit, subStore);
                    } catch (OutOfMemoryError e) {
                        CancelCallbackAdapter.callbackStateWithId(subStore.downloadid, subStore.callback, ErrorState.ParseParamOOM);
                    }
                    if (taskOrigin != null) {
                        dmUnit.ingJob.add(taskOrigin);
                        taskOrigin.start();
                    }
                    // The store is erased whether or not a task was produced. Its data is not
                    // needed once produce() has run.
                    subStore.erase();
                } else {
                    LogUtil.i(TAG, "queue is empty");
                }
            }
        }
    }

    /**
     * Lazily creates and registers a unit, so any index, including an unknown hash, gets its own
     * empty queue and running list.
     */
    private static DmUnit getDmUnit(int clientIdx) {
        if (dmUnits.get(clientIdx) == null) {
            dmUnits.put(clientIdx, new DmUnit(clientIdx));
        }

        return dmUnits.get(clientIdx);
    }

    /**
     * Returns the first running task whose base has appendmode set, or null. appendStart() sets
     * that flag before queueing the request.
     */
    private static GroupTask getAppendedJob(DmUnit dmUnit) {
        for (GroupTask task : dmUnit.ingJob) {
            if (task.base.appendmode) {
                return task;
            }
        }

        return null;
    }

    /**
     * For example "downloadAppendStart", "downloadappendend" and "DownloadAppend" all lowercase to
     * a string starting with "downloadappend" and map to "append". "download" and "downloadcancel"
     * map to "default".
     */
    private static String getDefaultClientName(String methodId) {
        return methodId.toLowerCase(Locale.US).startsWith("downloadappend") ? "append" : "default";
    }


    // -----------------------------------------------------------------------------------------------------------------

    public static void process(final String json) {
        process(json, null);
    }

    /**
     * All parsing and dispatch happen inside a Runnable posted to the Worker client handler, so
     * this method returns before the command runs. Parse exceptions are only logged, while an
     * OutOfMemoryError is reported to outerCallback.
     */
    public static void process(final String json, final DownloadJobCallback outerCallback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        Worker.getClientInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(TAG, json);

                    JSONObject jsonObject = new JSONObject(json);
                    // "methodId" wins when both keys are present. With neither present, methodId
                    // is empty and falls through to the "unknown methodId" log.
                    final String methodId = jsonObject.optString("methodId", jsonObject.optString("methodid"));
                    // The resolved client name is written back into the JSON, so later stages can
                    // read the client even when the caller left it out.
                    final String clientName = jsonObject.optString("client", getDefaultClientName(methodId));
                    jsonObject.put("client", clientName);
                    // The client index is the name's hashCode, the same key that addCallback() and
                    // removeCallback() use for cbUnit.
                    final int clientIndex = clientName.hashCode();
                    final DownloadJobCallback finalCallback = getCallback(clientIndex, outerCallback);
                    // Creates the unit now, so cancelAll() and preCancel() can see a client as
                    // soon as it has sent any command.
                    getDmUnit(clientIndex);
                    if ("download".equalsIgnoreCase(methodId)) {
                        start(clientIndex, jsonObject, finalCallback);
                    } else if ("downloadcancel".equalsIgnoreCase(methodId)) {
                        // An empty or missing downloadid turns a cancel into a cancel of every
                        // running task in this client's unit. A non-empty id cancels that request
                        // only.
                        String did = jsonObject.optString("downloadid", "");
                        if (!TextUtils.isEmpty(did)) {
                            cancelPendingTarget(clientIndex, did, finalCallback);
                        } else {
                            cancelActive(clientIndex, finalCallback);
                        }
                    } else if ("downloadqueueclear".equalsIgnoreCase(methodId)) {
                        cancelPending(clientIndex, finalCallback);
                    } else if ("downloadcancelall".equalsIgnoreCase(methodId)) {
                        cancelAll(finalCallback);
                    } else if ("downloadinit".equalsIgnoreCase(methodId)) {
                        initConfig(jsonObject, finalCallback);
                    } else if ("downloadsetoptions".equalsIgnoreCase(methodId)) {
                        setOptions(clientName, jsonObject);
                    } else if ("downloadgetoptions".equalsIgnoreCase(methodId) ||
                            "downloadversion".equalsIgnoreCase(methodId)) {
                        getOptions(jsonObject, finalCallback);
                    } else if ("downloadappendstart".equalsIgnoreCase(methodId)) {
                        appendStart(clientIndex, jsonObject, finalCallback);
                    } else if ("downloadappendend".equalsIgnoreCase(methodId)) {
                        appendStop(clientIndex, finalCallback);
                    } else if ("downloadappend".equalsIgnoreCase(methodId)) {
                        append(clientIndex, jsonObject, finalCallback);
                    } else if ("downloadappendcancel".equalsIgnoreCase(methodId)) {
                        appendCancel(clientIndex, finalCallback);
                    } else {
                        LogUtil.e(TAG, "unknown methodId: " + methodId);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtil.e(TAG, "" + e1);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    CancelCallbackAdapter.callbackState(outerCallback, ErrorState.ParseParamOOM);
                }
            }
        });
    }

    /**
     * Only wraps the JSON and callback and posts -201. Validation and duplicate checks happen
     * later on the handler.
     */
    public static void start(int clientIndex, final JSONObject jsonObject, final DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        SubStore subStore = new SubStore(jsonObject, callback);
        Message.obtain(Worker.getClientInstance(), -201, clientIndex, 0, subStore).sendToTarget();
    }

    /**
     * Returns null after calling checkFail in three cases: a factory error, an id already in this
     * unit's idSet, or check() returning anything but Ready. The id is added only once all three
     * checks pass.
     */
    private static GroupTask produce(DmUnit dmUnit, SubStore subStore) {
        GroupTask groupTask = GroupTaskFactory.newGroupTask(subStore);

        if (!TextUtils.isEmpty(groupTask.error)) {
            groupTask.checkFail(groupTask.error);
            return null;
        }

        if (dmUnit.idSet.contains(groupTask.base.downloadid)) {
            groupTask.checkFail("duplicate downloadid: " + groupTask.base.downloadid);
            return null;
        }

        ErrorState e = groupTask.check(false);
        if (ErrorState.Ready != e) {
            groupTask.checkFail(groupTask.error, e);
            return null;
        }

        // idSet holds the ids of produced tasks until their done callback fires. A second request
        // with the same id is refused by produce() while the first is registered.
        dmUnit.idSet.add(groupTask.base.downloadid);

        groupTask.setTaskDoneCallback(new TaskDoneCallback() {
            @Override
            public void onDone() {
                // Posting -202 frees the running slot and starts the next request. The id is then
                // removed from idSet on the calling thread, which may be before the handler has
                // processed the -202.
                Message.obtain(Worker.getClientInstance(), -202, dmUnit.clientIndex, 0, groupTask).sendToTarget();

                dmUnit.idSet.remove(groupTask.base.downloadid);
            }
        });

        return groupTask;
    }

    /**
     * Posts again to the client handler, so the fetch runs after any work already queued there.
     * The callback is told only when a model came back marked useDefault, and success gives no
     * callback here.
     */
    public static void initConfig(final JSONObject jsonObject, final DownloadJobCallback callback) {
        Worker.getClientInstance().post(new Runnable() {
            @Override
            public void run() {
                ConfigModel3 model = ConfigModel3.createAndFetch(jsonObject);
                if (model != null && model.useDefault) {
                    ConfigFailCallbackAdapter.callbackState(callback, ErrorState.CfgFileDownloadFailed);
                }
            }
        });
    }

    public static void setOptions(String client, JSONObject jsonObject) throws JSONException {
        GlobalOptions.set(client, jsonObject);
    }

    /**
     * The same JSON object is filled by GlobalOptions.get() and handed back through onFinish.
     * Without a callback the call does nothing.
     */
    public static void getOptions(final JSONObject jsonObject, DownloadJobCallback callback) throws JSONException {
        if (callback != null) {
            GlobalOptions.get(jsonObject);

            callback.onFinish(jsonObject);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public static void appendStop(int clientIndex, DownloadJobCallback callback) {
        // Like the other append helpers, this only posts the message. The handler resolves the
        // appending task when the message is processed.
        Message.obtain(Worker.getClientInstance(), -210, clientIndex, 0, callback).sendToTarget();
    }

    public static void appendCancel(int clientIndex, DownloadJobCallback callback) {
        Message.obtain(Worker.getClientInstance(), -213, clientIndex, 0, callback).sendToTarget();
    }

    public static void append(int clientIndex, JSONObject jsonObject, DownloadJobCallback callback) {
        // Unlike the other helpers, this message goes to Worker.getWorkerInstance() rather than
        // the client instance.
        Message.obtain(Worker.getWorkerInstance(), -211, clientIndex, 0, new SubStore(jsonObject, callback)).sendToTarget();
    }

    public static void appendStart(int clientIndex, JSONObject jsonObject, DownloadJobCallback callback) throws JSONException {
        // putOpt adds appendmode=true to the caller's JSON. getAppendedJob() recognises the task
        // by this flag once it is running.
        jsonObject.putOpt("appendmode", true);

        Message.obtain(Worker.getClientInstance(), -212, clientIndex, 0, new SubStore(jsonObject, callback)).sendToTarget();
    }

    // -----------------------------------------------------------------------------------------------------------------

    public static void cancelActive(int clientIndex, DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        // preCancel() marks running tasks on the calling thread straight away, before the handler
        // removes and cancels them through -203.
        preCancel(clientIndex);

        Message.obtain(Worker.getClientInstance(), -203, clientIndex, 0, callback).sendToTarget();
    }

    public static void cancelPending(int clientIndex, DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        // Pending cancels do not mark running tasks, because only the waiting queue is cleared.
        Message.obtain(Worker.getClientInstance(), -204, clientIndex, 0, callback).sendToTarget();
    }

    public static void cancelPendingTarget(int clientIndex, String downloadid, DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        preCancel(clientIndex);

        // Running tasks are marked before the -215 message is posted, even if the id turns out to
        // match a waiting request only.
        Message.obtain(Worker.getClientInstance(), -215, clientIndex, 0, new CancelTarget(downloadid, callback)).sendToTarget();
    }

    private static void preCancel(int clientIndex) {
        // Maps index 0 to the default unit, the same remapping the handler applies to arg1.
        for (GroupTask j : getDmUnit(clientIndex == 0 ? ParamConst.DEFAULT_CLIENT_INDEX : clientIndex).ingJob) {
            if (j != null) {
                j.preCanceled = true;
            }
        }
    }

    public static void cancelAll(DownloadJobCallback callback) {
        // Reads dmUnits on the calling thread and posts a clear and a cancel for each known unit.
        // The same callback can therefore receive one or two states per unit.
        for (int i = 0; i < dmUnits.size(); i++) {
            cancelAll(dmUnits.keyAt(i), callback);
        }
    }

    public static void cancelAll(int clientIndex, DownloadJobCallback callback) {
        // The queue is cleared before running tasks are cancelled, so a -202 produced by a cancel
        // finds nothing left to start.
        cancelPending(clientIndex, callback);
        cancelActive(clientIndex, callback);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public static boolean hasIdenticalDownloadId(DmUnit dmUnit, SubStore subStore) {
        // Running tasks that are cleaned or already cancelled are ignored, so their id can be
        // reused as soon as they are marked.
        for (GroupTask groupTask : dmUnit.ingJob) {
            if (!groupTask.cleaned &&
                    !groupTask.didCancel() &&
                    subStore.identicalDownloadId(groupTask.base.downloadid)) {
                return true;
            }
        }
        // Waiting requests are compared store to store, using the SubStore overload.
        for (SubStore subStore1 : dmUnit.queue) {
            if (subStore1.identicalDownloadId(subStore)) {
                return true;
            }
        }

        return false;
    }

    public static String getCurrentSessionId() {
        // Only the default client's unit is consulted. The first running task whose state is not
        // -100 supplies the session id, and "" is returned when none qualifies.
        DmUnit dmUnit = getDmUnit(ParamConst.DEFAULT_CLIENT_INDEX);
        if (dmUnit.ingJob == null) {
            return "";
        }
        for (GroupTask groupTask : dmUnit.ingJob) {
            if (-100 != groupTask.state) {
                return groupTask.sessionId.value();
            }
        }

        return "";
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static final Object cbUnitLock = new Object();

    /**
     * An explicit callback always wins. Otherwise the callback registered for this client's hash
     * is used, or null if none is registered or init() has not run.
     */
    private static DownloadJobCallback getCallback(int clientIndex, DownloadJobCallback outerCallback) {
        if (outerCallback != null) {
            return outerCallback;
        }

        if (cbUnit == null) {
            return null;
        }

        synchronized (cbUnitLock) {
            return cbUnit.get(clientIndex);
        }
    }

    public static void addCallback(String clientName, DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        // An empty name or null callback is ignored silently, with no log.
        if (cbUnit == null || TextUtils.isEmpty(clientName) || callback == null) return;

        synchronized (cbUnitLock) {
            // A later registration under the same name replaces the earlier one, since both hash
            // to the same key.
            cbUnit.put(clientName.hashCode(), callback);
        }
    }

    public static void removeCallback(String clientName) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        if (cbUnit == null || TextUtils.isEmpty(clientName)) return;

        synchronized (cbUnitLock) {
            // Removing a name that was never registered does nothing.
            cbUnit.delete(clientName.hashCode());
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public static boolean debugOpen() {
        // Reports the flag last passed to init(), which is false if only the one-argument init was
        // used.
        return debug;
    }
}
