/*
 * Mutable record for one SoundBox effect: the asset path, a name taken from the file name, the
 * SoundPool id set after loading, and a flag the completion callback sets.
 */
package com.netease.ntunisdk.ngplugin.common.res;

public class SoundInfo {
    private String name;
    /** mpay声音文件所在asset中的路径 */
    private String assetPath;

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    /** 声音文件ID */
    private Integer soundId;
    /** 标志位：声音文件是否加载成功 */
    private boolean loadSuccess = false;

    /**
     * Same derivation as in Sound: mpay_sounds/alert.mp3 yields the name alert.
     */
    public SoundInfo(String assetPath) {
        this.assetPath = assetPath;
        String[] split = assetPath.split("/");
        name = split[split.length - 1].replace(".mp3", "").replace(".wav", "");
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getName() {
        return name;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

}
