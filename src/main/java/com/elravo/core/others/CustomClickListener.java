/*
 * Base click listener whose subclasses implement onCustomClick. Each click first passes a
 * per-instance time gate (800 ms by default). setUnShivering then adds the shared gate of
 * OnUnShiveringClickListener, and performClick plays the configured sound and calls onCustomClick.
 */
package com.elravo.core.others;

import android.os.SystemClock;
import android.view.View;

import com.elravo.core.logs.LoggingCore;
import com.elravo.core.skins.audio.SoundBox;

abstract public class CustomClickListener implements View.OnClickListener {

    protected abstract void onCustomClick(View v);

    private boolean unShiveringEnabled = false;
    /**
     * Values of 0 or below play no sound; any positive value is passed to SoundBox.playSound.
     */
    private int soundType = 1;

    private long lastClickTime = 0;
    private long unShiveringInterval = 800L;

    private OnUnShiveringClickListener unShiveringListener;

    public CustomClickListener setSoundType(int sType) {
        this.soundType = sType;
        return this;
    }

    public CustomClickListener setUnShivering() {
        return this.setUnShivering(800L);
    }

    public CustomClickListener setUnShivering(long unShiveringPeriod) {
        unShiveringEnabled = true;

        // A period outside 0 to 1000 ms keeps the previous interval but still turns the extra gate
        // on; setUnShivering(1500) leaves it at 800.
        if (unShiveringPeriod >= 0L && unShiveringPeriod <= 1000L) {
            unShiveringInterval = unShiveringPeriod;
        }

        // The inner listener adds the 500 ms static window and the finishing-Activity check before
        // calling performClick.
        unShiveringListener = new OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View v) {
                performClick(v);
                LoggingCore.detail("CustomClickListener setUnShivering() is checked!");
            }
        };

        return this;
    }

    private void performClick(View v) {
        if (soundType > 0) {
            SoundBox.getInstance().playSound(soundType);
        }

        onCustomClick(v);

        if (ViewUtils.checkExpandViewTag(v)) {
            LoggingCore.detail("CustomClickListener checkExpandViewTag() is true!");
        }
    }

    @Override
    public void onClick(View v) {
        boolean needIgnoreUnshivering = false;

        long now = SystemClock.elapsedRealtime();
        // This gate applies even without setUnShivering. With 800 ms, clicks at 0, 500 and 900 ms
        // run at 0 and 900; an ignored click does not move lastClickTime.
        needIgnoreUnshivering = now - lastClickTime <= unShiveringInterval;
        if (needIgnoreUnshivering) {
            LoggingCore.d("CustomClickListener onClick() ignore!");
            return;
        } else {
            lastClickTime = now;
        }

        if (unShiveringEnabled && unShiveringListener != null) {
            unShiveringListener.onClick(v);
            return;
        }

        performClick(v);
    }
}
