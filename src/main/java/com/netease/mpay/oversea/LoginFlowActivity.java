/*
 * Runs a browser-based login as a flow object inside MpayActivityStub rather than as a real
 * Activity of its own. LoginLauncher puts a listener in the static callbacks list and starts the
 * stub with this class name and a type-1 intent. initFromIntent checks that intent and sets status
 * Init. advance() then drives the state machine, but only while the host is both resumed and
 * focused. Init starts StartLoginTask (Start), a good redirect opens the login URL (Login), and
 * the next focused resume finishes with the stored login code. Both finish paths hand the result
 * to every waiting listener, remove it, and close the host activity.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginFlowActivity extends BaseFlow {

    /**
     * The host activity, set by attach(). It must be set before initFromIntent or any finish path,
     * because all of them dereference it.
     */
    protected Activity activity;

    /**
     * Static, so it is shared by every flow instance. start() adds listeners here, and
     * finishSuccess or finishWithError empties the list.
     */
    static ArrayList<LoginResultListener> callbacks = new ArrayList<>();

    public static class LoginLauncher {

        /**
         * The type extra of 1 is what initFromIntent treats as a fresh launch. The stub is started
         * for a result with request code 101.
         */
        private static void launchLogin(Activity from, String gameId, LoginType loginType) {
            Intent intent = new Intent();

            intent.putExtra("game_id", gameId);
            intent.putExtra("type", 1);
            intent.putExtra("login_type", loginType.getId());

            startStubActivity(from, LoginFlowActivity.class, intent, 101);
        }

        /**
         * A null listener is skipped, so the login still launches but nobody is notified.
         */
        private static void addCallback(LoginResultListener callback) {
            if (callback == null) {
                return;
            }

            callbacks.add(callback);
        }

        public void start(Activity from, String gameId, LoginType loginType, LoginResultListener callback) {
            addCallback(callback);
            launchLogin(from, gameId, loginType);
        }
    }

    private FlowStatus status = FlowStatus.None;

    private String gameId;

    private LoginType loginType;

    private String loginCode;

    /**
     * advance() runs only when this and resumed are both true. Focus usually comes after resume,
     * so the first step waits for the first focus event.
     */
    boolean hasWindowFocus = false;

    boolean resumed = true;

    /**
     * If game_id is empty after a restore, the flow ends at once with a null-message error. The
     * saved status integer is mapped by the switch, and unknown values fall back to None. If
     * anything throws, all three fields are cleared to their unset state.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            gameId = savedInstanceState.getString("game_id");

            if (TextUtils.isEmpty(gameId)) {
                finishWithError(null);
                return;
            }

            loginCode = savedInstanceState.getString("code");

            switch (savedInstanceState.getInt("status", 0)) {
                case 1:
                    status = FlowStatus.Init;
                    break;
                case 2:
                    status = FlowStatus.Start;
                    break;
                case 3:
                    status = FlowStatus.Login;
                    break;
                case 4:
                    status = FlowStatus.Finish;
                    break;
                case 0:
                default:
                    status = FlowStatus.None;
                    break;
            }

        } catch (Exception e) {
            gameId = null;
            loginCode = null;
            status = FlowStatus.None;
        }
    }

    /**
     * The status is set to Finish before the isFinishing check, so a repeat call while the host is
     * closing returns without notifying anyone again. Each listener is called and then removed. If
     * one throws, the remaining listeners are dropped without a call, and the host is finished in
     * either case.
     */
    private synchronized void finishSuccess() {
        status = FlowStatus.Finish;

        if (activity.isFinishing())
            return;

        Intent intent = new Intent();

        intent.putExtra("type", 2);
        intent.putExtra("login_code", loginCode);

        activity.setResult(Activity.RESULT_OK, intent);

        try {
            if (callbacks != null) {
                Iterator<LoginResultListener> iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onSuccess(loginCode);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if (callbacks != null) {
                callbacks.clear();
            }
        } finally {
            activity.finish();
        }
    }

    /**
     * State machine step. Init sends the redirect request. Login means the browser was opened and
     * the user has come back, so the flow completes with loginCode. None and Finish also close
     * out. Start does nothing, because it is waiting for StartLoginTask.
     */
    private synchronized void advance() {

        if (!resumed || !hasWindowFocus)
            return;

        if (status == FlowStatus.Init) {
            startLoginRequest();
        } else if (status == FlowStatus.Login) {
            finishSuccess();
        } else if (status == FlowStatus.None || status == FlowStatus.Finish) {
            finishSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        resumed = true;
        advance();
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    public void onStop() {

    }

    @Override
    public boolean onBackPressed() {
        // Back press runs the state machine instead of leaving directly. In the Start state it
        // therefore does nothing until the request answers.
        advance();
        return true;
    }

    private synchronized void reset() {
        gameId = null;
        status = FlowStatus.None;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        OverseaLog.debug("uri:" + activity.getIntent().getDataString());
        hasWindowFocus = hasFocus;
        advance();
    }

    @Override
    public void onRelease() {
        reset();
    }

    /**
     * This mirrors finishSuccess, but each listener receives onFailure(msg). The result code stays
     * RESULT_OK with type 2, and the msg extra is added only when msg is non-empty.
     */
    private synchronized void finishWithError(String msg) {
        status = FlowStatus.Finish;

        if (activity.isFinishing())
            return;

        Intent intent = new Intent();

        intent.putExtra("type", 2);
        intent.putExtra("login_code", loginCode);

        if (!TextUtils.isEmpty(msg))
            intent.putExtra("msg", msg);

        activity.setResult(Activity.RESULT_OK, intent);

        try {
            if (callbacks != null) {
                Iterator<LoginResultListener> iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onFailure(msg);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if (callbacks != null) {
                callbacks.clear();
            }
        } finally {
            activity.finish();
        }
    }

    /**
     * Acts only in Start, so a late or repeated redirect is ignored. An empty URL returns and
     * leaves status at Start. UrlOpener is tried first; if it cannot open the URL, an explicit
     * VIEW intent for the Chrome package is tried.
     */
    private synchronized void openLoginUrl(final String loginUrl) {

        if (status != FlowStatus.Start) {
            return;
        }

        if (TextUtils.isEmpty(loginUrl)) {
            return;
        }

        UrlOpener opener = new UrlOpener(loginUrl);

        if (opener.tryOpen(activity)) {
            status = FlowStatus.Login;
            return;
        }

        // fall back to opening the url in Chrome
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content = Uri.parse(loginUrl);
        intent.setPackage("com.android.chrome");
        intent.setData(content);

        try {
            activity.startActivity(intent);
            status = FlowStatus.Login;
        } catch (Exception ee) {
            // No activity could handle the URL, so the flow ends with the no-browser error text.
            status = FlowStatus.Finish;
            finishWithError(AppResources.getString(activity, R.string.netease_mpay_oversea__login_error_no_browser));
        }
    }

    /**
     * Builds a flow through its no-argument constructor. Any failure, such as an unknown class or
     * a wrong type, is printed and gives null.
     */
    public static LoginFlowActivity instantiate(String loginFlowClz) {
        try {
            return (LoginFlowActivity) Class.forName(loginFlowClz).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Redirects the given intent to the stub activity and records the flow class in the class_name
     * extra, so the stub knows what to host.
     */
    protected static void startStubActivity(Activity activity, Class<?> target, Intent containerIntent, int requestCode) {
        containerIntent.setClass(activity, MpayActivityStub.class);
        containerIntent.putExtra("class_name", target.getName());
        activity.startActivityForResult(containerIntent, requestCode);
    }

    public void onPostCreate(Bundle savedInstanceState) {

    }

    public void onPostResume() {

    }

    private synchronized void startLoginRequest() {
        // Status changes to Start before the async task runs, so another advance() call while the
        // request is pending will not send a second request.
        status = FlowStatus.Start;
        new StartLoginTask(activity, gameId, loginType, new RequestCallback<LoginRedirect>() {

            @Override
            public void onSuccess(LoginRedirect loginRedirect) {
                // Both a code and a URL are required. The code is kept before the browser opens,
                // so the Login → finishSuccess step can return it.
                if (loginRedirect == null
                        || TextUtils.isEmpty(loginRedirect.code)
                        || TextUtils.isEmpty(loginRedirect.url)) {
                    finishWithError(null);
                } else {
                    loginCode = loginRedirect.code;
                    openLoginUrl(loginRedirect.url);
                }
            }

            @Override
            public void onCodeError(int code, ErrorInfo error) {
                finishWithError(error != null ? error.message : null);
            }
        }).execute();
    }

    public void onInitDone() {

    }

    /**
     * Writes the values that restoreState reads back. Status is stored by its enum ordinal.
     */
    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;

        savedInstanceState.putString("game_id", gameId);
        savedInstanceState.putString("code", loginCode);
        savedInstanceState.putInt("status", status.ordinal());
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * With no saved state, the intent decides the path. With saved state, restoreState rebuilds
     * the fields and the next advance() continues from the restored status.
     */
    public void initFromIntent(Bundle savedInstanceState) {

        activity.setContentView(R.layout.netease_mpay_oversea__loading_layout);

        OverseaLog.debug("uri:" + activity.getIntent().getDataString());

        if (savedInstanceState == null) {

            Intent intent = activity.getIntent();

            if (intent == null) {
                finishWithError(null);
                return;
            }

            // A missing type gives -1, which is not 1, so the else branch finishes immediately.
            int from = intent.getIntExtra("type", -1);

            OverseaLog.debug("uri:" + intent.getDataString());

            if (from == 1) {

                gameId = intent.getStringExtra("game_id");

                LoginType type = LoginType.UNKNOWN;
                loginType = LoginType.fromId(intent.getIntExtra("login_type", type.getId()));

                // An unknown login type or a missing game id ends the flow with an error before
                // any state is set.
                if (TextUtils.isEmpty(gameId)
                        || loginType == type) {
                    finishWithError(null);
                    return;
                }

                status = FlowStatus.Init;
            } else {
                finishSuccess();
            }

        } else {
            restoreState(savedInstanceState);
        }

    }
}
