/*
 * Wraps the EnvManager text-review calls for native code: the synchronous methods return
 * EnvManager's result directly, while initSdk and the async review methods queue work on a
 * single-thread executor created in onCreate. That executor runs one task at a time in submission
 * order, so an initSdk queued first finishes before any review queued after it. Async reviews
 * return an id at once and later deliver the result JSON to native code with that same id.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import com.netease.environment.EnvManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginEnvSDK extends PluginBase {
  /**
   * Static, so ids are unique across all instances; the first request gets 0.
   */
  private static final AtomicInteger s_id = new AtomicInteger();

  private Activity m_activity;
  private ExecutorService m_async_service = null;

  public PluginEnvSDK() {
  }

  @Override
  public String getName() {
    return "envsdk";
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    // A repeated onCreate shuts the earlier executor down, which lets its queued tasks finish,
    // before replacing it.
    if (m_async_service != null) {
      m_async_service.shutdown();
      m_async_service = null;
    }
    m_async_service = Executors.newSingleThreadExecutor();
    m_activity = activity;
  }

  public boolean initSdk(final String gameId, final String secretKey, final String host) {
    m_async_service.submit(new Runnable() {
      @Override
      public void run() {
        EnvManager.initSDK(m_activity, gameId, secretKey, host);
      }
    });
    // Returns true once the task is queued, before EnvManager.initSDK has run.
    return true;
  }

  public void enableLog(boolean enabled) {
    EnvManager.enableLog(enabled);
  }

  public String reviewNickname(String nickname) {
    return EnvManager.reviewNicknameV2(nickname);
  }

  public String reviewWords(String level, String channel, String content) {
    return EnvManager.reviewWordsV2(level, channel, content);
  }

  public int reviewNicknameAsync(final String nickname) {
    final int event_id = s_id.getAndIncrement();
    m_async_service.submit(new Runnable() {
      @Override
      public void run() {
        String json = EnvManager.reviewNicknameV2(nickname);
        // Runs on the executor thread, not on the caller's thread.
        NativeOnReviewNickName(event_id, json);
      }
    });
    return event_id;
  }

  public int reviewWordsAsync(final String level, final String channel, final String content) {
    final int event_id = s_id.getAndIncrement();
    m_async_service.submit(new Runnable() {
      @Override
      public void run() {
        String json = EnvManager.reviewWordsV2(level, channel, content);
        NativeOnReviewWords(event_id, json);
      }
    });
    return event_id;
  }

  public boolean setExtraInfo(String roleId) {
    String s = EnvManager.setExtraInfo(roleId);
    // Only the exact string "success" counts; any other reply is logged and reported as false.
    if (s.equals("success")) return true;
    NXLog.e(s);
    return false;
  }

  public String getSDKVersion() {
    return EnvManager.getSdkVersion();
  }

  public String getRegularVersion() {
    return EnvManager.getRegularVersion();
  }

  private static native void NativeOnReviewNickName(int event_id, String json);
  private static native void NativeOnReviewWords(int event_id, String json);
}
