/*
 * Base click listener that drops clicks arriving within the debounce interval, plays a click sound
 * when soundType is positive, and then hands the view to onCustomClick. After setUnShivering,
 * accepted clicks also pass through an OnUnShiveringClickListener. That listener adds its shared
 * 500 ms gate and its finishing-Activity check before dispatch.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

/**
 * 带防抖动并自动播放点击音效的监听器
 */
public abstract class CustomClickListener implements View.OnClickListener {

    /** 开启防抖动的标识 */
    private boolean unShiveringEnabled = false;

    /** 点击音效类型，小于等于0时不播放 */
    private int soundType = 1;

    /** 最后一次触发事件的时间  */
    private long lastClickTime = 0;

    /** 防抖动的时间间隔 单位毫秒 */
    private long unShiveringInterval = 800;

    /**
     * 子类实际业务需要实现此方法（而非onClick）
     */
    protected abstract void onCustomClick(View view);

    public CustomClickListener setUnShivering() {
        return setUnShivering(800);
    }

    /**
     * Intervals outside 0..1000 ms are ignored and the previous value is kept, so
     * setUnShivering(2000) leaves 800; enabling is still recorded.
     */
    public CustomClickListener setUnShivering(long interval) {
        unShiveringEnabled = true;
        if (interval >= 0 && interval <= 1000) {
            unShiveringInterval = interval;
        }
        unShiveringListener = new OnUnShiveringClickListener() {
            @Override
            protected void onUnShiveringClick(View v) {
                dispatchClick(v);
                LoggingCore.detail("CustomClickListener setUnShivering() is checked!");
            }
        };
        return this;
    }

    public CustomClickListener setSoundType(int soundType) {
        this.soundType = soundType;
        return this;
    }

    private void dispatchClick(View v) {
        if (soundType > 0) {
            SoundBox.getInstance().playSound(soundType);
        }
        onCustomClick(v);
        if (ViewUtils.checkExpandViewTag(v)) LoggingCore.detail("CustomClickListener checkExpandViewTag() is true!");
    }

    private OnUnShiveringClickListener unShiveringListener;

    @Override
    public void onClick(View v) {
        boolean canClick = false;
        long currentTime = SystemClock.elapsedRealtime();
        // This check runs whether or not setUnShivering was called, so the default 800 ms applies
        // to every listener. lastClickTime moves only on accepted clicks.
        if (currentTime - lastClickTime > unShiveringInterval) {
            canClick = true;
            lastClickTime = currentTime;
        }

        if (!canClick) {
            LoggingCore.d("CustomClickListener onClick() ignore!");
            return;
        }

        if (unShiveringEnabled && unShiveringListener != null) {
            unShiveringListener.onClick(v);
            return;
        }

        dispatchClick(v);
    }
}
