/*
 * Keeps one process-wide record of which user id is reported to the analytics service, and watches
 * whether the app is in the foreground through activity lifecycle callbacks. startGrowthyApi sets
 * a started flag only when the LINE_GAME login type is enabled and its channel is allowed.
 * trackLineUser and disableTrackUser only call the service once that flag is set.
 * registerLifecycle installs a helper that counts activities. It reports the first start as
 * entering the front, the last stop as going to the background, and the last destroy as an exit
 * that unregisters the callbacks. The user id and flag change under the instance lock in the three
 * synchronized methods.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.trident.android.analytics.binding.AnalyticsAuthProvider;
import com.linecorp.trident.android.analytics.binding.AnalyticsService;
import com.linecorp.trident.android.binding.ServiceManager;
import com.linecorp.trident.android.binding.ServiceType;
import com.netease.mpay.oversea.thirdapi.AuthValidityChecker;

public class AnalyticsImpl {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AnalyticsImpl instance;
    private ActivityLifecycleHelper lifecycle;
    /**
     * Null until first set. The value defaultUserId ("0") marks "no tracked user", and hasUserId
     * treats null, empty and "0" alike as absent.
     */
    private String userId;
    private final String defaultUserId = "0";
    /**
     * Set only by startGrowthyApi and never cleared here. It gates every call to the analytics
     * service in this class.
     */
    private boolean growthyStarted = false;

    private AnalyticsImpl() {}

    /**
     * Resets the local id to "0" even when the service was never started, so hasUserId turns false
     * at once. The service only hears about it, under the OtherLogin provider, once started. On
     * any failure the id is left at "0".
     */
    public synchronized void disableTrackUser(){
        OverseaLog.debug("AnalyticsImpl disableTrackUser");
        try {
            this.userId = this.defaultUserId;
            if (!this.growthyStarted) {
                return;
            }
            ((AnalyticsService) ServiceManager.getInstance().getService(ServiceType.ServiceAnalytics)).setUserId(this.userId, AnalyticsAuthProvider.OtherLogin);
            OverseaLog.debug("AnalyticsImpl[success] disableTrackUser");
        } catch (Throwable th) {
            this.userId = this.defaultUserId;
        }
    }

    public String getUserId(){
        return this.userId;
    }

    public boolean hasUserId() {
        // Example: null, "" and "0" all give false; "u1" gives true.
        return !TextUtils.isEmpty(this.userId) && !userId.equals(defaultUserId);
    }

    /**
     * The null check and creation happen under the class lock, so concurrent first callers share
     * one instance.
     */
    public static AnalyticsImpl getInstance() {
        synchronized (AnalyticsImpl.class) {
            if (instance == null) {
                instance = new AnalyticsImpl();
            }
        }
        return instance;
    }

    /**
     * Each call builds a new helper and stores it in lifecycle. A null app makes register return
     * without hooking anything.
     */
    public void registerLifecycle(final Application app) {

        this.lifecycle = new ActivityLifecycleHelper() {
            @Override
            synchronized void onEnterFront(Activity activity) {
                OverseaLog.debug("LINEGAME AnalyticsImpl onEnterFront :" + AnalyticsImpl.this.userId);
                // Passes false because the app has just come to the front; onVisibilityChanged is
                // an empty hook here.
                AnalyticsImpl.this.onVisibilityChanged(false);

                // Validity is only checked for a real user while the service is started, and the
                // result is only logged.
                if (hasUserId() && growthyStarted) {
                    final AuthValidityChecker checker = new AuthValidityChecker();
                    checker.checkValidity(activity, null, new CheckApiAuthCallback() {
                        @Override
                        public void isAuthValid(int errorCode, boolean isValid) {
                            OverseaLog.debug("AnalyticsImpl onEnterFront #isAuthValid:" + isValid);
                        }
                    });
                }

            }

            @Override
            synchronized void onExit() {
                OverseaLog.debug("AnalyticsImpl onExit");
                // Stops further callbacks once the last activity is destroyed. Activities created
                // later are not counted unless registerLifecycle runs again.
                lifecycle.unregister(app);
            }

            @Override
            synchronized void onEnterBackground() {
                OverseaLog.debug("AnalyticsImpl onEnterBackground");
                AnalyticsImpl.this.onVisibilityChanged(true);
            }
        };
        this.lifecycle.register(app);
    }

    /**
     * Runs three checks in order: login type enabled, channel allowed, not already started. Any
     * failed check returns before the flag is set, so later calls can retry. Once started, repeat
     * calls do nothing. A Throwable before the flag line leaves it false.
     */
    public synchronized void startGrowthyApi(Context context) {
        try {
            OverseaLog.debug("AnalyticsImpl startLineGameGrowthyApi ");

            LoginState session = SdkContext.getSession();

            if (!session.isLoginTypeEnabled(LoginType.LINE_GAME)) {
                return;
            }

            SdkContext ctx = SdkContext.getInstance();
            if (!(ctx.isChannelAllowed(LoginType.LINE_GAME.getId()))) {
                return;
            }

            if (this.growthyStarted) {
                return;
            }

            this.growthyStarted = true;
            OverseaLog.debug("AnalyticsImpl[success] startLineGameGrowthyApi : " + true);

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends the id when it is empty or differs from the stored one. Example: stored "u1", called
     * with "u1" only logs; called with "u2" it calls setUserId("u2", LINELogin) and then stores
     * "u2". Any failure resets to "0" and re-enters disableTrackUser, which the reentrant lock
     * allows.
     */
    public synchronized void trackLineUser(String userId){
        OverseaLog.debug("AnalyticsImpl[start] trackLineUser");
        try {

            if (!this.growthyStarted) {
                return;
            }

            LoginState session = SdkContext.getSession();

            if (!session.isLoginTypeEnabled(LoginType.LINE_GAME)) {
                return;
            }

            SdkContext ctx = SdkContext.getInstance();
            if (!(ctx.isChannelAllowed(LoginType.LINE_GAME.getId()))) {
                return;
            }

            if (TextUtils.isEmpty(userId) || !userId.equals(this.userId)) {
                OverseaLog.debug("AnalyticsImpl trackLineUser :" + userId);
                ((AnalyticsService) ServiceManager.getInstance().getService(ServiceType.ServiceAnalytics)).setUserId(userId, AnalyticsAuthProvider.LINELogin);
                // Stored only after the service call returns, so a throw leaves the old value for
                // the catch to reset.
                this.userId = userId;
                OverseaLog.debug("AnalyticsImpl[success] trackLineUser :" + userId);
            } else {
                OverseaLog.debug("AnalyticsImpl[success] tracking :" + userId);
            }
        } catch (Throwable th) {
            this.userId = this.defaultUserId;
            this.disableTrackUser();
        }
    }

    /**
     * Empty hook: called with true when the app goes to the background and false when it returns
     * to the front.
     */
    public void onVisibilityChanged(boolean isBackground) {}

    /**
     * Turns raw activity callbacks into three app-level events using two counters. Subclasses
     * supply the events; register and unregister must get the same Application.
     */
    public static abstract class ActivityLifecycleHelper {
        private int startedCount = 0;
        private int createdCount = 0;
        private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Counts live activities; onActivityDestroyed calls onExit when this drops back to
                // zero.
                createdCount ++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdCount --;
                if (createdCount == 0) {
                    onExit();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0→1 step counts as entering the front. Switching from activity A to B
                // normally starts B before A stops: 1→2→1, with no background event.
                startedCount ++;
                if (startedCount == 1) {
                    onEnterFront(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the 1→0 step reports the background, once no activity remains started.
                startedCount --;
                if (startedCount == 0) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        };

        /**
         * A null app is ignored, so no callbacks are counted.
         */
        void register(Application app) {
            if (app == null) {
                return;
            }
            app.registerActivityLifecycleCallbacks(this.callbacks);
        }

        void unregister(Application app) {
            if (app == null) {
                return;
            }
            app.unregisterActivityLifecycleCallbacks(this.callbacks);
        }

        abstract void onEnterFront(Activity activity);

        abstract void onExit();

        abstract void onEnterBackground();
    }


}
