// Stand-in for CC's ijkplayer fork (tv.danmaku.cc.media.player.IjkMediaPlayer, a native live/VOD decoder
// rendering into a GL texture; not served by any registry). There is no decoder here: no URL can be
// opened, so StartPlay fails, nothing ever plays, and the texture/vbr/stat/free-flow listeners never fire.
package tv.danmaku.cc.media.player;

import android.content.Context;
import android.util.Log;

public class IjkMediaPlayer extends SimpleMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    public static final String SDK_VERSION = "stand-in";

    public void setDevMode(boolean dev) {
    }

    public void setMediaCodecEnabled(boolean enabled) {
    }

    public void setRenderSurfaceEnabled(boolean enabled) {
    }

    public void setOnGetVbrListListener(onGetVbrListListener listener) {
    }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture listener) {
    }

    public void setOnReportStatics(Context context, onReportStatics listener) {
    }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener listener) {
    }

    public void setLoopLocalFileNumber(int count) {
    }

    public void setAvFormatOption(String name, String value) {
    }

    public int StartPlay(String url, String src, String urs, int gameUid, String deviceId, String vbr,
                         String extra, boolean freeFlow) {
        return StartPlay(url);
    }

    public int StartPlay(String url) {
        Log.e(TAG, "no decoder, cannot open " + url);
        return -1;
    }

    public boolean isPlaying() {
        return false;
    }

    public void start() {
        throw new IllegalStateException("no media opened");
    }

    public void pause() {
        throw new IllegalStateException("no media opened");
    }

    public void seekTo(long pos) {
        throw new IllegalStateException("no media opened");
    }

    public void stop() {
    }

    public void release() {
        resetListeners();
    }

    public void setVolume(float left, float right) {
    }

    public void setSpeed(float speed) {
    }

    public void setMuted(int muted) {
    }

    public void pauseVideoDisplay() {
    }

    public void resumeVideoDisplay() {
    }

    public void updateTextureContent() {
    }

    public String getCurrentPlayVbr() {
        return "";
    }

    public int getTextureName() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getPlayableDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    // texture coordinates flipped vertically (GL origin bottom-left)
    public float[] getTransformMatrixFlipV() {
        return new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
    }
}
