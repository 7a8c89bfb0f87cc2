/*
 * Holds the player's name and its video and audio decoder names alongside a media metadata object.
 */
package tv.danmaku.cc.media.player;

public class MediaInfo {
    public IjkMediaMeta mMeta;

    public String       mMediaPlayerName;
    //video
    public String   mVideoDecoder;
    public String   mVideoDecoderImpl;
    //audio
    public String   mAudioDecoder;
    public String   mAudioDecoderImpl;
}
