// Stand-in for CC's ijkplayer fork (tv.danmaku.cc.media.player.IMediaPlayer, native, not served by any
// registry): the player interface with the listeners CCPlayer and SimpleMediaPlayer use.
package tv.danmaku.cc.media.player;

import java.util.List;

public interface IMediaPlayer {
    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    long getPlayableDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCaptureCompleteListener {
        void onCaptureComplete(IMediaPlayer mp, int width, int height, int[] argbData);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, String text);
    }

    interface OnFileSaveListener {
        void onFileSave(int result);
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> list, String s);
    }

    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface onReportStatics {
        void reportHttpStatics(String s);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int flag);
    }
}
