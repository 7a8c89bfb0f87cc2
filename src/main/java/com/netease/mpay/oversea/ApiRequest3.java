/*
 * Base for requests whose doRequest runs on a worker thread and whose result reaches
 * RequestCallback on the main thread. startRequest allows one start per instance and wraps the
 * value or the error in a TaskOutcome. It then posts that outcome back to the main thread, where
 * the loading dialog is dismissed and dispatch delivers the result unless the user cancelled the
 * dialog. Subclasses supply doRequest and may override dispatch.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在工作线程执行 doRequest, 在主线程把结果交给 RequestCallback
 */
public abstract class ApiRequest3<T> {

    /**
     * Per-request context handed to doRequest: a ServiceFactory for the game plus a header list
     * the request may fill.
     */
    public static class ApiStep {
        public final ArrayList<NameValue> headers = new ArrayList<NameValue>();
        public final ServiceFactory owner;
        public final ServiceFactory context;

        public ApiStep(Context context, String gameId) {
            this.owner = new ServiceFactory(context, gameId);
            // owner and context refer to the same ServiceFactory instance.
            this.context = owner;
        }

        public AccountInfo2 getAccountInfo() {
            return owner.getLoginService().fetchAccount();
        }

        public TokenData getTokenData() {
            // Reads the session token from the global SDK settings on every call, independent of
            // this step's game id; getSession returns the same.
            return new TokenData(SdkContext.getSettings().getSessionToken());
        }

        public TokenData getSession() {
            return getTokenData();
        }
    }

    protected final Activity activity;
    // callers pass the game id first (read as hostName or gameId); the second key is their own
    protected final String hostName;
    protected final String gameId;
    protected boolean loading = true;
    private final RequestCallback<T> callback;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile boolean cancelled;
    private Dialog loadingDialog;

    public ApiRequest3(Activity activity, String hostName, String key, RequestCallback<T> callback) {
        this.activity = activity;
        this.hostName = hostName;
        this.gameId = hostName;
        this.callback = callback;
    }

    protected abstract T doRequest(ApiStep step) throws RequestException;

    public void execute() {
        startRequest();
    }

    protected void startRequest() {
        // compareAndSet lets only the first call start a thread; later calls, including ones
        // racing from other threads, return without effect.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskOutcome<T> outcome;
                try {
                    // ApiException is caught before the generic Exception so its own error info is
                    // kept; any other failure is logged and reported as code 10001.
                    outcome = new TaskOutcome<T>(doRequest(new ApiStep(activity, gameId)));
                } catch (ApiException e) {
                    outcome = new TaskOutcome<T>(e.errorInfo);
                } catch (Exception e) {
                    OverseaLog.logException(e);
                    outcome = new TaskOutcome<T>(new ErrorInfo(10001, null));
                }
                final TaskOutcome<T> result = outcome;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed whether or not the user cancelled;
                        // cancellation only suppresses the callback.
                        dismissLoading();
                        if (!cancelled) {
                            dispatch(result, callback);
                        }
                    }
                });
            }
        }, "mpay-request").start();
    }

    protected void dispatch(TaskOutcome<T> outcome, RequestCallback<T> target) {
        // A null callback drops the result; otherwise onSuccess or onFailure is called depending
        // on outcome.success.
        if (target == null) {
            return;
        }
        if (outcome.success) {
            target.onSuccess(outcome.value);
        } else {
            target.onFailure(outcome.error.code, outcome.error);
        }
    }

    public void setLoading(Dialog dialog) {
        loadingDialog = dialog;
    }

    /** the loading dialog; cancelling it cancels the request */
    public void setCancelCallback(Dialog dialog) {
        setLoading(dialog);
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Only sets a flag; the worker thread keeps running, and its result is
                    // discarded when it is posted back.
                    cancelled = true;
                }
            });
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            // Dismissal goes through the LoadingManager singleton rather than the stored dialog;
            // clearing the field makes further calls no-ops until another dialog is set.
            LoadingManager.getInstance().dismiss();
            loadingDialog = null;
        }
    }
}
