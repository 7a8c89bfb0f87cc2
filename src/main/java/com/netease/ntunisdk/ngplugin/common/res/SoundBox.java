/*
 * Loads two fixed sound effects from an AssetManager into a SoundPool and plays them by type. init
 * saves the context's manager as a fallback, then loads. Reloading is skipped when the same
 * manager already loaded both sounds; otherwise the pool is rebuilt, and on failure the fallback
 * is tried. A sound becomes playable only once the pool's completion callback, matched by sample
 * id, marks it loaded.
 */
package com.netease.ntunisdk.ngplugin.common.res;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Mpay音效的加载与播放。
 */
public class SoundBox {

    /**
     * Source-only annotation whose int constants serve as the keys of soundsByType; nothing checks
     * it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SOUND_TYPE {
        int CLICK = 1;
        int ALERT = 2;
    }

    private AssetManager assetManager;
    private SoundPool soundPool;
    /**
     * Type keys serve playSound; the sample-id keys in the next map serve the load-complete
     * callback, which reports only the id.
     */
    private final Map<Integer, SoundInfo> soundsByType = new HashMap<>();
    private final Map<Integer, SoundInfo> soundsById = new HashMap<>();
    /**
     * Hash of the AssetManager whose sounds fully loaded, or -1 when none have, used to skip a
     * reload for the same manager.
     */
    private int loadedManagerHash = -1;
    /**
     * Static, so one volume is shared by every SoundBox instance.
     */
    private static float playSoundVolume = 1.0f;

    private boolean isPlaySoundVolumeValid() {
        float soundVolume = playSoundVolume;
        PluginLogger.detail("SoundBox: current soundVolume is " + soundVolume);
        return isVolumeInRange(soundVolume);
    }

    private boolean isVolumeInRange(float volume) {
        return volume > 0.0f && volume <= 1.0f;
    }

    private boolean initSoundPool(AssetManager am) {
        if (am == null) {
            return false;
        }
        if (am.hashCode() == loadedManagerHash) {
            String extraHintInfo = "";
            if (assetManager != null && assetManager.hashCode() == loadedManagerHash){
                extraHintInfo = "(默认音效)";
            }
            PluginLogger.detail("SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) + extraHintInfo);
            return true;
        }
        // Clears both maps and the old pool before rebuilding, so sounds from a previous manager
        // cannot be played from the new pool.
        release();
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                PluginLogger.detail("SoundBoxonLoadComplete soundPool=" + (soundPool == SoundBox.this.soundPool) + ", sampleId=" + sampleId + ", success=" + (status == 0));
                // Callbacks from a pool already replaced by release are ignored, and only status 0
                // marks the sound loaded.
                if (soundPool == SoundBox.this.soundPool) {
                    if (status == 0) {
                        SoundInfo sound = SoundBox.this.soundsById.get(sampleId);
                        if (sound != null) {
                            sound.setLoadSuccess(true);
                        }
                    }
                }
            }
        });
        // The && short-circuits: if click fails, alert is never attempted. The hash is stored only
        // when both sounds load, so a partial load is retried on the next call.
        boolean loadResult = loadSound(am, SoundBox.SOUND_TYPE.CLICK, "click.mp3") && loadSound(am, SoundBox.SOUND_TYPE.ALERT, "alert.mp3");
        if (loadResult) {
            loadedManagerHash = am.hashCode();
        }
        return loadResult;
    }

    private boolean loadSound(AssetManager am, @SOUND_TYPE int type, String soundPath) {
        String assetPath = "mpay_sounds/" + soundPath;
        try {
            SoundInfo sound = new SoundInfo(assetPath);
            AssetFileDescriptor assetDescriptor = am.openFd(sound.getAssetPath());
            int soundId = soundPool.load(assetDescriptor, 1);
            sound.setSoundId(soundId);
            PluginLogger.detail("SoundBox: load " + soundPath + " from " + am + " succeed!");
            soundsByType.put(type, sound);
            soundsById.put(soundId, sound);
            return true;
        } catch (IOException ex) {
            // 资源缺失时返回 false
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A missing asset (IOException) returns false silently; other exceptions print a stack
        // trace and also return false.
        return false;
    }

    public synchronized void init(Context context) {
        assetManager = context.getAssets();
        loadSounds(context.getAssets());
    }

    public synchronized void loadSounds(AssetManager am) {
        if (am == null) {
            PluginLogger.detail("SoundBox: assetManager is null");
            return;
        }

        // The volume check only logs; loading goes ahead anyway, so the sounds are ready if the
        // volume is raised later.
        if (!isPlaySoundVolumeValid()) {
            PluginLogger.detail("SoundBox: Could not load sound, reason: play sound not open");
        }

        try {
            if (!initSoundPool(am)) {
                // Falls back to the manager saved by init; if init never ran, that manager is null
                // and initSoundPool returns false.
                initSoundPool(assetManager);
            }
        } catch (Exception e) {
            PluginLogger.logStackTrace(e);
        }
    }

    public synchronized void playSound(@SOUND_TYPE int type) {
        SoundInfo sound;
        if (soundsByType != null && (sound = soundsByType.get(type)) != null && sound.isLoadSuccess()) {
            Integer id = sound.getSoundId();
            if (id == null) {
                PluginLogger.detail("SoundBox: " + sound.getName() + "'s soundId is null!");
                return;
            }
            float volume = playSoundVolume;
            // Volume must lie in (0, 1], so 0 or 1.5 plays nothing. Both channels get the same
            // volume, loop 0 plays once and rate 1.0 is normal speed.
            if (isVolumeInRange(volume)) {
                int ret = soundPool.play(id, volume, volume, 1, 0, 1.0f);
                PluginLogger.detail("SoundBox: " + sound.getName() + " has call played! volume is " + volume + ", result is " + ret);
            }
        }
    }

    public synchronized void release() {
        PluginLogger.detail("SoundBox: soundbox release is called");
        if (soundsByType != null) {
            soundsByType.clear();
        }
        if (soundsById != null) {
            soundsById.clear();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Resetting the hash makes the next load rebuild, even for the same manager.
        loadedManagerHash = -1;
    }

    /**
     * Neither synchronized nor range-checked; playSound rejects out-of-range values only at play
     * time.
     */
    public void setPlaySoundVolume(float volume){
        playSoundVolume = volume;
    }
}
