/*
 * Turns what a screen ends with into calls on the caller's LoginCallback2 and, when it should,
 * closes the activity with an Intent holding the result. Pages attach their LoginData first;
 * onError, onFail and onLoginResult then build an event with the data's scene and look up the
 * callback by the data's key. Events from other threads can be queued with post and run on the UI
 * thread by flush. parseResult reads back the Intent written by handleAction.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.LoginCallback2;
import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.OverseaLog;
import com.netease.mpay.oversea.widget.DialogHelpers;

import java.util.ArrayList;

/**
 * Hands the outcome of a screen (login success, error, logout, finish) to the caller's {@link LoginCallback2}, found
 * by the key the {@link TransmissionData.LoginData} carries, and closes the screen.
 */
public class FlowCallback {
    /**
     * Ordinals go into the result Intent and parseResult indexes values() with them, so changing
     * the order breaks reading a result back.
     */
    public enum ResultCode {
        LOGIN_SUCCESS, LOGIN_ERROR, SHOW_ERROR, LOGOUT, CANCEL, FINISH
    }

    public static class ActivityResultEvent {
        public final ResultCode code;
        public final LoginScene scene;

        ActivityResultEvent(ResultCode code, LoginScene scene) {
            this.code = code;
            this.scene = scene;
        }
    }

    public static class LoginSuccessEvent extends ActivityResultEvent {
        public final String userId;
        public final LoginInfo loginInfo;

        public LoginSuccessEvent(LoginScene scene, String userId, LoginInfo loginInfo) {
            super(ResultCode.LOGIN_SUCCESS, scene);
            this.userId = userId;
            this.loginInfo = loginInfo;
        }
    }

    public static class LoginErrorEvent extends ActivityResultEvent {
        public final ErrorInfo error;

        public LoginErrorEvent(LoginScene scene, ErrorInfo error) {
            this(ResultCode.LOGIN_ERROR, scene, error);
        }

        LoginErrorEvent(ResultCode code, LoginScene scene, ErrorInfo error) {
            super(code, scene);
            this.error = error;
        }
    }

    /**
     * Being a LoginErrorEvent, it reaches the caller as onFailure just like LOGIN_ERROR; only the
     * result code differs.
     */
    public static class ShowErrorEvent extends LoginErrorEvent {
        public ShowErrorEvent(LoginScene scene) {
            this(scene, null);
        }

        public ShowErrorEvent(LoginScene scene, ErrorInfo error) {
            super(ResultCode.SHOW_ERROR, scene, error);
        }
    }

    /**
     * Checked before LoginErrorEvent in handleAction, so the caller gets onUserLogout rather than
     * onFailure.
     */
    public static class LogoutEvent extends LoginErrorEvent {
        public LogoutEvent(LoginScene scene, ErrorInfo error) {
            super(ResultCode.LOGOUT, scene, error);
        }
    }

    /**
     * Has no scene; it only tells the caller the flow is over.
     */
    public static class FinishEvent extends ActivityResultEvent {
        public final boolean loggedIn;

        public FinishEvent() {
            this(false);
        }

        public FinishEvent(boolean loggedIn) {
            super(ResultCode.FINISH, null);
            this.loggedIn = loggedIn;
        }
    }

    public static class Alert {
        public final int type;
        public final String message;
        public final String origin;

        public Alert(int type, String message, String origin) {
            this.type = type;
            this.message = message;
            this.origin = origin;
        }
    }

    protected final Activity activity;
    /**
     * Whether a login success closes the screen; a callback with isAutoClose true closes it
     * anyway.
     */
    private final boolean finishOnResult;
    /**
     * Whether every event other than a success closes the screen.
     */
    private final boolean finishOnError;
    private TransmissionData.LoginData loginData;
    /**
     * Guarded by its own lock because post can be called from any thread.
     */
    private final ArrayList<Runnable> pending = new ArrayList<Runnable>();

    public FlowCallback(Activity activity) {
        this(activity, true, true);
    }

    public FlowCallback(Activity activity, boolean finishOnResult, boolean finishOnError) {
        this.activity = activity;
        this.finishOnResult = finishOnResult;
        this.finishOnError = finishOnError;
    }

    /** The screen's data: the results of onError/onRetry/onFail/onLoginResult go to its callback. */
    public FlowCallback attach(TransmissionData.LoginData loginData) {
        this.loginData = loginData;
        return this;
    }

    public void dispatch(ActivityResultEvent event, String callbackKey) {
        handleAction(event, TransmissionData.findCallback(callbackKey));
    }

    public void dispatch(ActivityResultEvent event, LoginCallback2 callback) {
        handleAction(event, callback);
    }

    /** Queues the event and delivers it on the UI thread (or at {@link #flush()}, whichever comes first). */
    public void post(final ActivityResultEvent event, final String callbackKey) {
        // Queued before runOnUiThread so that an earlier flush on the UI thread can already pick
        // it up.
        synchronized (pending) {
            pending.add(new Runnable() {
                @Override
                public void run() {
                    dispatch(event, callbackKey);
                }
            });
        }
        // If flush already ran the event, this pass finds the queue empty and does nothing, so
        // each event runs once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    /**
     * Copies and clears under the lock, then runs outside it, so an event that posts again cannot
     * deadlock. Such a new event waits for the next flush.
     */
    public void flush() {
        ArrayList<Runnable> events;
        synchronized (pending) {
            events = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable event : events) {
            event.run();
        }
    }

    public void handleError(LoginErrorEvent event, String callbackKey) {
        dispatch(event, callbackKey);
    }

    public void handleAction(ActivityResultEvent event, LoginCallback2 callback) {
        OverseaLog.debug("flow result: " + event.code);
        // Every non-success event and every event with no callback uses finishOnError, except the
        // successes handled below.
        boolean finish = finishOnError;
        if (callback != null) {
            if (event instanceof LoginSuccessEvent) {
                callback.onSuccess(((LoginSuccessEvent) event).loginInfo);
                // For example, with finishOnResult false the screen stays open unless the callback
                // asks for auto close.
                finish = finishOnResult || callback.isAutoClose();
            } else if (event instanceof LogoutEvent) {
                callback.onUserLogout();
            } else if (event instanceof LoginErrorEvent) {
                ErrorInfo error = ((LoginErrorEvent) event).error;
                // A missing error is reported as code 10001 with a null message.
                callback.onFailure(error == null ? 10001 : error.code, error == null ? null : error.message, 0);
            } else if (event instanceof FinishEvent) {
                callback.onComplete();
            }
        } else if (event instanceof LoginSuccessEvent) {
            finish = finishOnResult;
        }
        // The isFinishing check keeps a second event from setting a result on a screen already
        // closing. Example: FlowCallback(activity) with onError(10003, null) calls
        // onFailure(10003, "", 0), then finishes with result_code 1 (LOGIN_ERROR) and error_code
        // 10003.
        if (finish && !activity.isFinishing()) {
            Intent data = new Intent();
            data.putExtra("result_code", event.code.ordinal());
            if (event instanceof LoginErrorEvent && ((LoginErrorEvent) event).error != null) {
                data.putExtra("error_code", ((LoginErrorEvent) event).error.code);
                data.putExtra("error_message", ((LoginErrorEvent) event).error.message);
            }
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /** The event a screen started for a result ended with (see {@link #handleAction}). */
    public ActivityResultEvent parseResult(Intent data) {
        if (data == null || !data.hasExtra("result_code")) {
            return null;
        }
        // The ordinal written by handleAction is mapped back to a ResultCode; the CANCEL default
        // is not reached because result_code was checked above.
        ResultCode code = ResultCode.values()[data.getIntExtra("result_code", ResultCode.CANCEL.ordinal())];
        // Error details are present only when the finishing event carried an ErrorInfo.
        ErrorInfo error = data.hasExtra("error_code")
                ? new ErrorInfo(data.getIntExtra("error_code", 10001), data.getStringExtra("error_message")) : null;
        if (ResultCode.LOGOUT == code) {
            return new LogoutEvent(null, error);
        }
        if (ResultCode.LOGIN_ERROR == code || ResultCode.SHOW_ERROR == code) {
            return new LoginErrorEvent(code, null, error);
        }
        // SUCCESS, CANCEL and FINISH come back as a bare event; a success does not carry its user
        // id or login info through the Intent.
        return new ActivityResultEvent(code, null);
    }

    public void showAlert(Alert alert, Object host) {
        DialogHelpers.AlertDialogBuilder.create(activity, alert.message).show();
    }

    /**
     * After this, scene() falls back to LOGIN and key() to null.
     */
    public void clear() {
        loginData = null;
    }

    private LoginScene scene() {
        return loginData == null ? LoginScene.LOGIN : loginData.scene;
    }

    private String key() {
        return loginData == null ? null : loginData.getCallbackKey();
    }

    /**
     * A null error becomes ErrorInfo(code, ""), so the caller always gets the code.
     */
    public void onError(int code, ErrorInfo error) {
        dispatch(new LoginErrorEvent(scene(), error != null ? error : new ErrorInfo(code, "")), key());
    }

    /**
     * Only shows a dialog; nothing is dispatched and the screen stays open.
     */
    public void onRetry(ErrorInfo error) {
        DialogHelpers.AlertDialogBuilder.create(activity, error, null).show();
    }

    public void onFail(ErrorInfo error) {
        dispatch(new ShowErrorEvent(scene(), error), key());
    }

    public void onLoginResult(String userId, LoginInfo loginInfo, boolean isGuest) {
        dispatch(new LoginSuccessEvent(scene(), userId, loginInfo), key());
    }

    public void onLoginSuccess(String userId, LoginInfo loginInfo, boolean isGuest) {
        onLoginResult(userId, loginInfo, isGuest);
    }

    public void onLoginFailed(int code, ErrorInfo error) {
        onError(code, error);
    }
}
