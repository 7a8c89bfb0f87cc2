/*
 * Loads two short effects, a click and an alert, from the mpay_sounds asset folder into a
 * SoundPool and plays them on demand. loadSounds asks the plugin's skin resource manager for its
 * AssetManager and falls back to the one captured by init from the context, so init must run first
 * for that fallback to exist. Loaded entries are indexed twice: by effect type for playback, and
 * by pool sample id so the asynchronous load listener can mark them ready. Loading, playing and
 * release are synchronized on the instance, while the static volume is written without locking.
 */
package com.elravo.sdk.ngplugin.res;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import com.elravo.sdk.ngplugin.PluginLog;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.skin.SkinResManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SoundBox {

  private SoundPool soundPool;
  private Map<Integer, SoundEntry> soundsByType;
  private Map<Integer, SoundEntry> soundsById;
  /**
   * Hash code of the AssetManager whose sounds are currently loaded, or -1 when nothing is; a
   * matching hash lets a repeat load skip all work.
   */
  private int loadedManagerHash;
  private AssetManager assets;
  /**
   * Static, so setPlaySoundVolume on any instance changes the volume for all instances; a value
   * outside the range above 0 up to 1, such as 0, turns both loading and playback off.
   */
  private static float soundVolume = 1.0f;
  private final String pluginKey;


  public SoundBox(String pluginKey) {
    soundsByType = new HashMap<>();
    soundsById = new HashMap<>();
    loadedManagerHash = -1;
    this.pluginKey = pluginKey;
  }

  private boolean checkVolume() {
    float volume = soundVolume;
    PluginLog.debug("SoundBox: current soundVolume is " + volume);
    return isValidVolume(volume);
  }

  private boolean isValidVolume(float volume) {
    return volume > 0.0f && volume <= 1.0f;
  }

  /**
   * Tries the given AssetManager first and, only if that yields false, the context AssetManager
   * kept by init; a null skin AssetManager therefore falls straight through to the fallback.
   */
  private boolean loadSoundsFrom(AssetManager assets) {
    if (!checkVolume()) {
      PluginLog.debug("SoundBox: Could not load sound, reason: play sound not open");
      return false;
    }
    try {
      //加载插件资源包中的音效库
      boolean result = loadDefaultSounds(assets);
      if (!result) {
        result = loadDefaultSounds(this.assets);
      }
      return result;
    } catch (Exception e) {
      PluginLog.exception(e);
      return false;
    }
  }

  /**
   * Loads one file from mpay_sounds and registers it under both the caller's type key and the
   * pool's sample id; on an IOException it logs the folder and root listings to help locate the
   * missing file, registers nothing and returns false.
   */
  private boolean loadSound(AssetManager assetManager, int soundId, String fieldName) {
    String path = "mpay_sounds/" + fieldName;
    SoundEntry entry;
    try {
      entry = new SoundEntry(path);
      AssetFileDescriptor afd = assetManager.openFd(entry.getPath());
      int id = soundPool.load(afd, 1);
      entry.setSoundId(Integer.valueOf(id));
      PluginLog.debug("SoundBox: load " + fieldName + " from " + assetManager + " succeed!");
      soundsByType.put(soundId, entry);
      soundsById.put(id, entry);
    } catch (IOException e) {
      try {
        PluginLog.error("SoundBox: sounds: " + Arrays.toString(assetManager.list("mpay_sounds")) + "\nroot: " + Arrays.toString(assetManager.list("")));
      } catch (IOException ioException) {
        PluginLog.exception(ioException);
      }
      PluginLog.exception(e);
      PluginLog.debug("SoundBox: load " + fieldName + " from " + assetManager + " failed!");
      return false;
    } catch (Exception exception) {
      exception.printStackTrace();
      return false;
    }
    return true;
  }


  /**
   * Reuses the current pool when the same AssetManager is already loaded; otherwise it releases
   * everything, builds a fresh pool of five streams on stream type 3, the music stream, and loads
   * click as type 1 and alert as type 2.
   */
  private boolean loadDefaultSounds(AssetManager assets) {
    if (assets == null) {
      return false;
    } else if (assets.hashCode() == loadedManagerHash) {
      // Marks the log line as the default sounds when the loaded set came from the context assets
      // kept by init.
      String des = this.assets != null && this.assets.hashCode() == loadedManagerHash ? "(默认音效)" : "";
      PluginLog.debug("SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) + des);
      return true;
    } else {
      release();
      boolean result = true;
      soundPool = new SoundPool(5, 3, 0);
      soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool sound, int pool, int success) {
          PluginLog.debug("SoundBoxonLoadComplete soundPool=" + (sound == soundPool) + ", sampleId=" + pool + ", success=" + (success == 0));
          if (sound == soundPool && success == 0) {
            SoundEntry entry = soundsById.get(pool);
            if (entry != null) {
              entry.setLoaded(true);
            }
          }
        }
      });
      // Short-circuits: if click fails, alert is not attempted and the hash stays -1 from release,
      // so the next call retries a full reload.
      if (!loadSound(assets, 1, "click.mp3") || !loadSound(assets, 2, "alert.mp3")) {
        result = false;
      }
      if (result) {
        this.loadedManagerHash = assets.hashCode();
      }
      return result;
    }
  }

  public synchronized void init(Context context) {
    PluginLog.debug("SoundBox--------init--------");
    assets = context.getAssets();
    loadSounds();
  }

  public synchronized boolean loadSounds() {
    try {
      PluginLog.debug("SoundBox--------loadSounds--------");
      PluginManager pluginManager = PluginManager.getInstance(pluginKey);
      SkinResManager skinResManager = pluginManager.getSkinResManager();
      return loadSoundsFrom(skinResManager.getAssetManager());
    } catch (Exception e) {
      return false;
    }
  }

  public void playAlertSound() {
    playSound(2);
  }

  public void playClickSound() {
    playSound(1);
  }

  /**
   * Plays only entries the load listener has marked ready, at equal left and right volume,
   * priority 1, no loop and normal rate; calls made before loading completes are silently dropped.
   */
  public synchronized void playSound(int soundId) {
    if (soundsByType != null) {
      SoundEntry entry = soundsByType.get(soundId);
      if (entry != null && entry.isLoaded()) {
        Integer id = entry.getSoundId();
        if (id == null) {
          PluginLog.debug("SoundBox: " + entry.getName() + "'s soundId is null!");
          return;
        }
        float volume = soundVolume;
        if (isValidVolume(volume)) {
          int result = soundPool.play(id, volume, volume, 1, 0, 1.0f);
          PluginLog.debug("SoundBox: " + entry.getName() + " has call played! volume is " + volume + ", result is " + result);
        }
      }
    }
  }


  /**
   * Clears both indexes, frees the pool and resets the hash to -1 so the next load rebuilds
   * everything from scratch.
   */
  public synchronized void release() {
    PluginLog.debug("SoundBox: soundbox release is called");
    if (this.soundsByType != null) {
      this.soundsByType.clear();
    }
    if (this.soundsById != null) {
      this.soundsById.clear();
    }
    if (this.soundPool != null) {
      this.soundPool.release();
      this.soundPool = null;
    }
    this.loadedManagerHash = -1;
  }


  public void setPlaySoundVolume(float volume) {
    soundVolume = volume;
  }
}
