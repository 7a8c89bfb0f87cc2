/*
 * Holds one sound asset: its path, a name taken from that path, the pool id it gets when loaded,
 * and a flag that is set once loading completes.
 */
package com.netease.ntunisdk.core.skins.audio;

public class Sound {
    private boolean loadSuccess = false;
    private final String assetPath;
    private final String name;
    private Integer soundId;
    public Sound(String assetPath){
        this.assetPath = assetPath;
        String[] names = assetPath.split("/");
        // The name is the last path segment with ".mp3" and ".wav" removed; for example,
        // "mpay_sounds/click.mp3" gives "click".
        name = names[names.length-1].replace(".mp3","").replace(".wav","");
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

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }
}
