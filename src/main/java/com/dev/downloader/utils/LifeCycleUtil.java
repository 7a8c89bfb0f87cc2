/*
 * Counts started activities and sends message -205 to the client Worker when the count goes from 0
 * to 1 or from 1 to 0. Those are the moments the app becomes visible or fully hidden. Registration
 * happens once per process, and only when the application context is an Application; otherwise
 * registered stays false and a later call tries again. Activity lifecycle callbacks run on the
 * main thread, which is the only place started changes.
 */
package com.dev.downloader.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dev.downloader.thread.Worker;

/**
 * tells the running jobs when the app goes to the background or comes back (-205)
 */
public class LifeCycleUtil {
    private static boolean registered = false;
    private static int started = 0;

    public static void registerLifeCycle(Context context) {
        if (registered) {
            return;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // Post-increment compares the value before counting. Going 0 to 1 sends the
                    // message; going 1 to 2 does not.
                    if (0 == started++) {
                        // The same message goes out in both directions; it carries no
                        // visible-or-hidden flag.
                        Worker.getClientInstance().sendEmptyMessage(-205);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The guard keeps the count from going below zero when stops outnumber counted
                    // starts. Going 1 to 0 sends the message.
                    if (started > 0 && 0 == --started) {
                        Worker.getClientInstance().sendEmptyMessage(-205);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
            registered = true;
        }
    }
}
