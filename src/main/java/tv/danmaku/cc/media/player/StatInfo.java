package tv.danmaku.cc.media.player;

/**
 * Field-only record of stream statistics. All fields are public and mutable and default to zero or
 * null. Only the field notes give units.
 */
public final class StatInfo {
    public String mStreamId;//流标识
    public String mServerIp;//服务器ip
    public int    mDownloadBps;//下载速度 byte
    public String mRedirectUrl;//实际下载地址
    public double mRedirectTime;//重定向时间
    public int    mDropFrame;//丢帧数
    public double mPlayTime;//播放时间
    public int    mPlayState;//播放状态
    public double mBufferTime;//缓冲时间
    public double mBufferSum;//缓冲时间和
    public double mBufferPre;
    public int    mBufferCount;//缓冲次数
    public double mBufferLen;//缓冲长度
    public int    mForwardCount;//快进次数
    public int    mVideoBitrate;//码率
    public int    mVideoWidth;//画面宽度
    public int    mVideoHeight;//画面高度

}
