/*
 * Runs a render loop on its own thread. run() initializes the renderer singleton and opens the
 * ready condition so a waiting caller can continue. Then, every 16 ms, it renders a frame when not
 * paused and either an update was requested or the renderer asks for one. Each render sets a
 * frame-ready flag, which the engine polls with needUpdateExternal and clears with
 * doUpdateExternal after taking the frame. The loop ends when the shared shouldRender flag turns
 * false or the thread is interrupted.
 */
package com.netease.neox;

import android.os.ConditionVariable;

import com.amap.api.maps.UnityGLRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

// 地图渲染线程: 驱动 UnityGLRenderer 出帧, 引擎通过 needUpdateExternal/doUpdateExternal 取走新帧 (纹理 mTexName)

public class NXAMapGLThread extends Thread {
    private static final long FRAME_MILLIS = 16;

    private final ConditionVariable mReady;
    private final int mTexName;
    private final AtomicBoolean mShouldRender;
    private volatile boolean mPaused = false;
    /**
     * Starts true, so the first pass of the loop renders a frame without any request.
     */
    private volatile boolean mUpdateRequested = true;
    private volatile boolean mFrameReady = false;

    public NXAMapGLThread(ConditionVariable ready, int texName, AtomicBoolean shouldRender) {
        super("NXAMapGLThread");
        mReady = ready;
        mTexName = texName;
        mShouldRender = shouldRender;
    }

    @Override
    public void run() {
        UnityGLRenderer renderer = UnityGLRenderer.getInstance();
        renderer.initAMap();
        // Opened only after init, so callers waiting on ready resume only once the renderer is set
        // up.
        mReady.open();
        while (mShouldRender.get()) {
            if (!mPaused && (mUpdateRequested || renderer.isNeedRenderer())) {
                mUpdateRequested = false;
                renderer.renderAMap();
                mFrameReady = true;
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void setSize(int width, int height) {
        UnityGLRenderer.getInstance().setSize(width, height);
        mUpdateRequested = true;
    }

    public void pauseRender() {
        mPaused = true;
    }

    public void resumeRender() {
        mPaused = false;
        mUpdateRequested = true;
    }

    public void updateExternal() {
        mUpdateRequested = true;
    }

    public boolean needUpdateExternal() {
        return mFrameReady;
    }

    public void doUpdateExternal() {
        mFrameReady = false;
    }
}
