/*
 * Calls a native update about every 30 ms on the looper of the thread that built the object; each
 * handled message re-posts itself unless stopped, then runs onARLooperUpdate.
 */
package com.netease.insightar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ARLooper {
    private Handler handler;
    private boolean started = false;
    private boolean stopped = false;

    private static final int updateMessage = 0;

    public ARLooper()
    {
        started = false;
        stopped = false;

        handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                // Re-posting before the native call means the next tick's delay does not include
                // the time spent in the update.
                if (!stopped) {
                    handler.sendEmptyMessageDelayed(updateMessage, 30);
                }

                Log.i("", "looper");

                onARLooperUpdate();
            }
        };
    }

    private native void onARLooperUpdate();

    public void startRepeating() {
        if (started) {
            return;
        }

        handler.sendEmptyMessageDelayed(updateMessage, 30);
    }

    public void stopRepeating() {
        // The message already queued is not removed, so one more tick runs, calls the update and
        // then stops re-posting.
        stopped = true;
    }
}
