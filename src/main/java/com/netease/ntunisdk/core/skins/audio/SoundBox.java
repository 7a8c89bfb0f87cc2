/*
 * Loads two short sound effects, click and alert, from an asset manager into a SoundPool and plays
 * them by type at a configurable volume. init stores the default asset manager and calls
 * loadSounds, which tries the skin's asset manager first and falls back to the default one.
 * Loading registers each Sound in two maps: by type for playback, and by pool id so the
 * load-complete callback can mark it ready. The hash of the manager that loaded both sounds is
 * kept so a repeat load from it is skipped, and release clears everything. A valid volume must be
 * set before loading, or nothing loads.
 */
package com.netease.ntunisdk.core.skins.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.SkinManager;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class SoundBox {

    /**
     * Source-only annotation listing the sound type constants, used to mark int parameters such as
     * the one playSound takes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SOUND_TYPE {
        int CLICK = 1;
        int ALERT = 2;
    }
    private static SoundBox instance;
    /**
     * Keyed by SOUND_TYPE constant; playSound looks sounds up here.
     */
    private final Map<Integer, Sound> soundsByType = new HashMap<>();
    /**
     * Keyed by the id that SoundPool.load returned, so onLoadComplete can find the Sound from its
     * sampleId.
     */
    private final Map<Integer,Sound> soundsById = new HashMap<>();
    private SoundPool soundPool; //声音池
    private AssetManager assetManager;
    /**
     * Serves both as the gate for loading and as the left and right playback volume. Only values
     * in (0, 1] are valid, so the default 0 blocks both loading and playing.
     */
    private float soundVolume;
    /**
     * Hash code of the asset manager whose sounds are currently loaded, or -1 when none are.
     */
    private int loadedManagerHash = -1; /* 记录加载 Manager 的 hash code */

    private SoundBox() {
    }

    /**
     * 0 is excluded and 1 is included; for example, 0.5 passes while 0 and 1.2 fail.
     */
    private static boolean isVolumeValid(float volume) {
        return volume > 0 && volume <= 1;
    }

    /**
     * Returns true when both sounds are queued from the given manager or, failing that, from the
     * default manager stored by init. Any exception is logged and gives false.
     */
    private boolean loadFromManager(AssetManager manager) {
        LoggingCore.d("SoundBox: current soundVolume is " + soundVolume);
        if (isVolumeValid(soundVolume)) {
            try {
                // loadSoundPool returns false for a null manager, so a missing skin manager goes
                // straight to the default one.
                boolean success = loadSoundPool(manager);
                // 尝试用默认的音效再加载一次
                if (!success) {
                    success = loadSoundPool(assetManager);
                }
                return success;
            } catch (Exception e) {
                LoggingCore.d("SoundBox: Could not load sound, reason: " + e.getMessage());
            }
        } else {
            LoggingCore.d("SoundBox: Could not load sound, reason: play sound not open");
        }
        return false;
    }

    /**
     * Opens "mpay_sounds/" plus the file name, queues it in the current pool and registers the
     * Sound in both maps; soundPool must already exist. True means only that loading was queued,
     * because loadSuccess is set later by the completion listener. A missing asset (IOException)
     * returns false, and other exceptions are logged and also give false.
     */
    private boolean loadSound(AssetManager manager, int soundType, String sound){
        String assetPath = "mpay_sounds/" + sound;
        try {
            Sound soundObject = new Sound(assetPath);
            AssetFileDescriptor assetFileDescriptor = manager.openFd(soundObject.getAssetPath());
            int soundId = soundPool.load(assetFileDescriptor,1);
            soundObject.setSoundId(soundId);
            LoggingCore.d("SoundBox: load " + sound + " from " + manager + " succeed!");
            soundsByType.put(soundType,soundObject);
            soundsById.put(soundId,soundObject);
            return true;
        } catch (IOException ioException) {
            LoggingCore.d("SoundBox: load " + sound + " from " + manager + " failed!");
            return false;
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
        return false;
    }

    private boolean loadSoundPool(AssetManager currentManager) {
        if (currentManager == null) { // 防护
            return false;
        }

        // Matching hash codes skip a reload when the same manager already holds the sounds; the
        // log marks the case where that manager is the default one.
        if (currentManager.hashCode() == loadedManagerHash) { // 防护
            String message = "SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) +
                (assetManager != null && assetManager.hashCode() == loadedManagerHash ? "(默认音效)" : "");
            LoggingCore.d(message);
            return true;
        }

        // Drops the old pool and the map entries whose ids belong to it, and resets
        // loadedManagerHash before a new pool is built.
        release();

        boolean allLoaded = false;
        // Allows up to 5 simultaneous streams on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                LoggingCore.d("SoundBoxonLoadComplete soundPool="+ (pool == soundPool) +", sampleId="+ sampleId + ", success="+ (status == 0));
                // Callbacks from any pool other than the current one are ignored, and only status
                // 0 marks the Sound ready; playSound skips Sounds that are not yet marked.
                if(pool == soundPool && status == 0){
                    Sound sound = soundsById.get(sampleId);
                    if (sound != null){
                        sound.setLoadSuccess(true);
                    }
                }
            }
        });

        boolean clickLoadSuccess = loadSound(currentManager, SOUND_TYPE.CLICK, "click.mp3");
        // Alert is tried only if click was queued, so a missing click asset leaves alert unloaded
        // for this manager.
        boolean alertLoadSuccess = clickLoadSuccess && loadSound(currentManager, SOUND_TYPE.ALERT, "alert.mp3");
        if (clickLoadSuccess && alertLoadSuccess){
            allLoaded = true;
        }

        // The hash is recorded only when both sounds were queued; a partial load keeps -1 so the
        // next call retries.
        if (allLoaded) {
            loadedManagerHash = currentManager.hashCode();
        }
        return allLoaded;
    }

    /**
     * Lazily creates the shared instance using double-checked locking.
     */
    public static SoundBox getInstance(){
        if(instance == null){
            synchronized (SoundBox.class){
                if (instance == null){
                    instance = new SoundBox();
                }
            }
        }
        return instance;
    }

    /**
     * Supplies the default manager that later loads fall back to, then loads through the shared
     * instance.
     */
    public synchronized void init(Context context){
        LoggingCore.d("SoundBox--------init--------");
        assetManager = context.getAssets();
        getInstance().loadSounds();
    }

    /**
     * Returns false if the volume is invalid or if neither the skin manager nor the default
     * manager yields both sounds.
     */
    public synchronized boolean loadSounds() {
        LoggingCore.d("SoundBox--------loadSounds--------");
        return loadFromManager(SkinManager.getInstance().getAssetManager());
    }

    /**
     * Returns silently for an unknown type, a sound still loading, a missing id or an out-of-range
     * volume. Because of the volume check, setting the volume to 0 also mutes sounds that are
     * already loaded.
     */
    public synchronized void playSound(@SoundBox.SOUND_TYPE int soundType){
        if(soundsByType == null){
            return;
        }
        Sound sound = soundsByType.get(soundType);
        if (sound == null || !sound.isLoadSuccess()){
            return;
        }
        Integer soundId = sound.getSoundId();
        if (soundId == null){
            LoggingCore.d("SoundBox: " + sound.getName() + "'s soundId is null!");
            return;
        }
        if (!isVolumeValid(soundVolume)) {
            return;
        }

        /*
         * 第一个参数表示要播放的声音,第二个表示左声道音量，第三个表示右声道音量，
         * 第四个参数表示优先级，第五个循环播放,第6个表示播放速率，0.5~2.0，1.0为正常
         */
        int result = soundPool.play(soundId, soundVolume, soundVolume, 1, 0, 1f);

        LoggingCore.d("SoundBox: " + sound.getName() + " has call played! volume is " + soundVolume + ", result is " + result);
    }

    /**
     * Each step checks for existing state first, so calling this repeatedly does no harm. Because
     * the hash is reset, the next loadSounds reloads even from the same manager.
     */
    public synchronized void release() {
        LoggingCore.d("SoundBox: soundbox release is called");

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

        loadedManagerHash = -1;
    }

    /**
     * A value outside (0, 1] stops both loading and playback until a valid value is set; the new
     * value is read at the next load or play.
     */
    public void setSoundVolume(float soundVolume){
        this.soundVolume = soundVolume;
    }


}
