/*
 * Describes one sound asset: its asset path, a display name taken from that path, a sound id
 * assigned later, and a load-success flag that starts false.
 */
package com.netease.ntunisdk.ngplugin.common.res;

/**
 * Mpay声音文件类
 */
public class Sound {

    private static final String MP3 = ".mp3";
    private static final String WAV = ".wav";

    /** mpay声音文件所在asset中的路径 */
    private String mAssetPath;
    /** 声音文件名称 */
    private String mName;
    /** 声音文件ID */
    private Integer mSoundId;
    /** 标志位：声音文件是否加载成功 */
    private boolean mLoadSuccess = false;

    /**
     * The name is the last slash-separated segment with every .mp3 and .wav removed, so
     * mpay_sounds/click.mp3 gives click; a null path throws NullPointerException.
     */
    public Sound(String assetPath) {
        this.mAssetPath = assetPath;
        String[] split = assetPath.split("/");
        mName = split[split.length - 1].replace(MP3, "").replace(WAV, "");
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public String getName() {
        return mName;
    }

    public Integer getSoundId() {
        return mSoundId;
    }

    public void setSoundId(Integer soundId) {
        mSoundId = soundId;
    }

    public boolean isLoadSuccess() {
        return mLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        mLoadSuccess = loadSuccess;
    }
}
