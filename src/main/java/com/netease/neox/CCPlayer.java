/*
 * Wraps an IjkMediaPlayer for a native engine and forwards each player callback to a static native
 * method keyed by a long handle. Callers set the login, user info, extra info, loop count and play
 * rate first, then start live or on-demand playback; the player is created lazily, with this
 * object as every listener. Callbacks and teardown share m_handle, m_player and the texture flag
 * under this object's monitor, and a zero handle stops all native notifications. Frames arrive on
 * an external texture: the player's update request sets a flag, which the render side clears
 * through updateExternal or through needUpdateExternal and then doUpdateExternal.
 */
package com.netease.neox;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCPlayer
        implements IMediaPlayer.onGetVbrListListener, IMediaPlayer.OnErrorListener,
                   IMediaPlayer.OnRequestUpdateTexture, IMediaPlayer.OnCompletionListener,
                   IMediaPlayer.onReportStatics, IMediaPlayer.OnSeekCompleteListener,
                   IMediaPlayer.onNotifyIsFreeStreamListener {
    /**
     * Receives the stream's bitrate list and keeps it for setVbr's membership check. It reads the
     * current bitrate back from the player and passes both to native code as an array; the string
     * argument is not used.
     */
    @Override
    public void setVbrList(List<String> list, String s) {
        m_vbrList = list;
        if (m_player != null) {
            m_curVbr = m_player.getCurrentPlayVbr();
            synchronized (this) {
                if (m_handle != 0) {
                    // The array is sized to the list, so toArray fills it in place instead of
                    // allocating another.
                    String[] vbrlist = new String[list.size()];
                    nativeOnGetVbrList(m_handle, m_curVbr, list.toArray(vbrlist));
                }
            }
        }
    }

    public static native void nativeOnGetVbrList(long handle, String curVbr, String[] vbrList);

    /**
     * Created by initPlayer and set to null by stop, destroy, onDestroy and setVbr; accessors
     * check for null and return 0 or an empty value when there is no player.
     */
    private IjkMediaPlayer m_player = null;
    private Activity m_context = null;
    private String m_src = null;
    private String m_urs = null;
    private int m_game_uid = 0;
    private String m_device_id = null;
    private String m_extra_info = "";
    private int m_width = 0;
    private int m_height = 0;
    private String m_curVbr = "";
    private List<String> m_vbrList = null;
    private String m_url = null;
    private boolean m_update_texture = false;
    /**
     * Zero means there is no native receiver, so each native call is guarded by a nonzero check
     * inside synchronized(this). Once setHandle(0) runs during teardown, callbacks on other
     * threads stop reaching native code.
     */
    private long m_handle = 0;
    /**
     * Lets nativeOnVideoReady fire once per start; only stop resets it to false.
     */
    private boolean m_is_video_ready = false;
    private boolean m_is_free_flow = false;
    /**
     * Loop count and rate are kept here so that a player created later by initPlayer gets them.
     */
    private int m_loop_count = 1;
    private float m_play_rate = 1.0f;

    public CCPlayer(Activity activity) {
        m_context = activity;
    }

    /**
     * Clears the handle before releasing, so callbacks that arrive during release find zero and
     * skip native code. Unlike stop, it does not detach listeners or reset m_is_video_ready.
     */
    void destroy() {
        setHandle(0);
        synchronized (this) {
            if (m_player != null) {
                m_player.release();
                m_player = null;
            }
        }
    }

    public int getTextureName() {
        if (m_player != null) {
            return m_player.getTextureName();
        }
        return 0;
    }

    private void initPlayer() {
        // Does nothing when a player already exists, so repeated play calls reuse it along with
        // its listeners and settings.
        if (m_player == null) {
            m_player = new IjkMediaPlayer();
            m_player.setDevMode(false);
            m_player.setMediaCodecEnabled(true);
            m_player.setRenderSurfaceEnabled((true));
            m_player.setOnGetVbrListListener(this);
            m_player.setOnErrorListener(this);
            m_player.setOnReUpdateTextureListener(this);
            m_player.setOnCompletionListener(this);
            m_player.setOnReportStatics(m_context, this);
            m_player.setOnSeekCompleteListener(this);
            m_player.setNotifyIsFreeStreamListener(this);
            m_player.setLoopLocalFileNumber(m_loop_count);
            m_player.setSpeed(m_play_rate);
        }
    }

    public void playLive(String url) {
        // The url is stored before any check so that setVbr can restart the same stream later.
        m_url = url;
        initPlayer();
        // An already-playing player is left alone, so a new url only takes effect after stop.
        if (m_player.isPlaying()) {
            return;
        }
        // Live playback needs the source set by login; without it an error is reported and nothing
        // starts.
        if (m_src == null || m_src.isEmpty()) {
            synchronized (this) {
                if (m_handle != 0) {
                    nativeOnError(m_handle);
                }
            }
            return;
        }
        String urs = m_urs;
        if (urs == null || urs.isEmpty()) {
            urs = "player@mail.example";
        }
        String deviceid = m_device_id;
        if (deviceid == null || deviceid.isEmpty()) {
            deviceid = "whatever";
        }
        // Any nonzero result from StartPlay is treated as failure and reported to native code.
        if (m_player.StartPlay(url, m_src, urs, m_game_uid, deviceid, m_curVbr, m_extra_info,
                               m_is_free_flow) != 0) {
            synchronized (this) {
                if (m_handle != 0) {
                    nativeOnError(m_handle);
                }
            }
            return;
        }
    }

    public void enableFreeFlow(boolean isEnable) {
        m_is_free_flow = isEnable;
    }

    public boolean isFreeFlowEnabled() {
        return m_is_free_flow;
    }

    public void playVOD(String url) {
        m_url = url;
        initPlayer();
        if (m_player.isPlaying()) {
            return;
        }
        // On-demand playback needs no login; it only sets a fixed user-agent format option before
        // starting.
        m_player.setAvFormatOption("user-agent", "ccplayersdk");
        if (m_player.StartPlay(url) != 0) {
            synchronized (this) {
                if (m_handle != 0) {
                    nativeOnError(m_handle);
                }
            }
            return;
        }
    }

    /**
     * Stores the source and user account that playLive reads at start time.
     */
    public void login(String src, String urs, String token) {
        m_src = src;
        m_urs = urs;
    }

    public void setUserInfo(int gameuid, String deviceid) {
        m_game_uid = gameuid;
        m_device_id = deviceid;
    }

    public void setExtraInfo(String extraInfo) {
        if (extraInfo == null) {
            m_extra_info = "";
        } else {
            m_extra_info = extraInfo;
        }
    }

    /**
     * Detaches every listener before stopping and releasing, so no callback from this player
     * reaches this object afterwards. Resetting m_is_video_ready lets the next start report
     * readiness again.
     */
    public void stop() {
        setHandle(0);
        synchronized (this) {
            m_is_video_ready = false;
            if (m_player != null) {
                m_player.setOnGetVbrListListener(null);
                m_player.setOnErrorListener(null);
                m_player.setOnReUpdateTextureListener(null);
                m_player.setOnCompletionListener(null);
                m_player.setOnReportStatics(m_context, null);
                m_player.setOnSeekCompleteListener(null);
                m_player.setNotifyIsFreeStreamListener(null);
                m_player.stop();
                m_player.release();
                m_player = null;
            }
        }
    }

    public void setVolume(float volume) {
        if (m_player != null) {
            m_player.setVolume(volume, volume);
        }
    }

    /**
     * With no list received yet, any nonempty value is accepted; with a list, only a different
     * bitrate that appears in it. For example, with list [a,b] and current a, setVbr("b")
     * switches, while setVbr("a") or setVbr("c") does nothing. On a switch the player is released
     * without detaching its listeners.
     */
    public void setVbr(String vbr) {
        if (vbr == null || vbr.isEmpty()) {
            return;
        }

        // a running player is torn down and restarted with the new bitrate
        boolean needStop = false;
        boolean needResume = false;
        if (m_vbrList == null) {
            m_curVbr = vbr;
            needStop = true;
            if (m_player != null) {
                needResume = true;
            }
        } else if (!m_curVbr.equals(vbr) && m_vbrList.contains(vbr)) {
            m_curVbr = vbr;
            needStop = true;
            if (m_player != null) {
                needResume = true;
            }
        }
        if (needStop) {
            if (m_player != null) {
                m_player.stop();
                m_player.release();
                m_player = null;
            }
        }
        if (needResume) {
            // The restart always goes through playLive with m_curVbr, even if the stream was first
            // started with playVOD.
            if (m_url != null && !m_url.isEmpty()) {
                playLive(m_url);
            }
        }
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    /**
     * Clears the pending flag and uploads the frame in one locked step; it does nothing when no
     * new frame has been signalled.
     */
    public void updateExternal() {
        synchronized (this) {
            if (m_update_texture) {
                if (m_player != null) {
                    m_update_texture = false;
                    m_player.updateTextureContent();
                }
            }
        }
    }

    /**
     * The two-step variant: it clears the flag and returns true so the caller can prepare, then
     * calls doUpdateExternal, which uploads whatever the flag says.
     */
    public boolean needUpdateExternal() {
        synchronized (this) {
            if (m_update_texture && m_player != null) {
                m_update_texture = false;
                return true;
            }
            return false;
        }
    }

    public void doUpdateExternal() {
        synchronized (this) {
            if (m_player != null) {
                m_player.updateTextureContent();
                m_update_texture = false;
            }
        }
    }

    public void setHandle(long handle) {
        synchronized (this) {
            m_handle = handle;
        }
    }

    public long getDuration() {
        if (m_player != null) {
            return m_player.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (m_player != null) {
            return m_player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Joins the matrix values with commas and no spaces, so {1.0, 0.0} becomes "1.0,0.0"; with no
     * player the result is empty.
     */
    public String getTransformMatrixFlipV() {
        String matrix = "";
        if (m_player != null) {
            float[] test = m_player.getTransformMatrixFlipV();
            for (int i = 0; i < test.length; ++i) {
                if (!matrix.isEmpty()) {
                    matrix += ",";
                }
                matrix += Float.toString(test[i]);
            }
        }
        return matrix;
    }

    /**
     * An IllegalStateException from the player is logged and reported as a native error instead of
     * being thrown to the caller; resume and seekTo do the same.
     */
    public void pause() {
        if (m_player != null) {
            try {
                m_player.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0) {
                        nativeOnError(m_handle);
                    }
                }
            }
        }
    }

    public void resume() {
        if (m_player != null) {
            try {
                m_player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0) {
                        nativeOnError(m_handle);
                    }
                }
            }
        }
    }

    public void seekTo(long pos) {
        if (m_player != null) {
            try {
                m_player.seekTo(pos);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0) {
                        nativeOnError(m_handle);
                    }
                }
            }
        }
    }

    public void setLoopCount(int count) {
        m_loop_count = count;
        if (m_player != null) {
            m_player.setLoopLocalFileNumber(count);
        }
    }

    public int getLoopCount() {
        return m_loop_count;
    }

    public void setPlayRate(float rate) {
        m_play_rate = rate;
        if (m_player != null) {
            m_player.setSpeed(rate);
        }
    }

    public float getPlayRate() {
        return m_play_rate;
    }

    /**
     * A lifecycle hook that resumes the display and unmutes (0) without restarting playback;
     * onPause does the reverse with 1.
     */
    public void onResume() {
        if (m_player != null) {
            m_player.resumeVideoDisplay();
            m_player.setMuted(0);
        }
    }

    public void onPause() {
        if (m_player != null) {
            m_player.pauseVideoDisplay();
            m_player.setMuted(1);
        }
    }

    public void onDestroy() {
        setHandle(0);
        synchronized (this) {
            if (m_player != null) {
                m_player.release();
                m_player = null;
            }
        }
    }

    public static native void nativeOnError(long handle);

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Log.e("NeoXCCPlayer", "Error: " + i + "," + i1);
        synchronized (this) {
            if (m_handle != 0) {
                nativeOnError(m_handle);
            }
        }
        return true;
    }

    public static native void nativeOnVideoReady(long handle, int width, int height);

    @Override
    public void onRequestUpdateTexture() {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    try {
                        m_width = m_player.getVideoWidth();
                        m_height = m_player.getVideoHeight();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            m_update_texture = true;
            if (!m_is_video_ready && m_player != null) {
                if (m_handle != 0) {
                    m_is_video_ready = true;
                    nativeOnVideoReady(m_handle, m_width, m_height);
                }
            }
        }
    }

    public static native void nativeOnVideoComplete(long handle);

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    m_is_video_ready = true;
                    nativeOnVideoComplete(m_handle);
                }
            }
        }
    }

    public static native void nativeOnReportStat(long handle, String stat);

    @Override
    public void reportHttpStatics(String s) {
        synchronized (this) {
            if (m_handle != 0) {
                nativeOnReportStat(m_handle, s);
            }
        }
    }

    public static native void nativeOnSeekComplete(long handle);

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    nativeOnSeekComplete(m_handle);
                }
            }
        }
    }

    public static native void nativeOnFreeFlow(long handle, boolean isFreeFlow);

    @Override
    public void notifyIsFreeStream(int flag) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    boolean isFreeFlow = m_is_free_flow;
                    m_is_free_flow = flag != 0;
                    // only reported when free flow had been enabled
                    if (isFreeFlow) {
                        nativeOnFreeFlow(m_handle, m_is_free_flow);
                    }
                }
            }
        }
    }

}
