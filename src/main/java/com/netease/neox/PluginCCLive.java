/*
 * Plugin that keeps the Activity handed to onCreate, creates CCPlayer objects bound to it and
 * tracks them in a list so that pause, resume and destroy events reach every live player. Players
 * should be created after onCreate, since each one receives the stored Activity and gets null
 * before it. Message control and polling are forwarded to the ZenviVex shared instance.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ZenviVex.ZenviVex;

import java.util.ArrayList;
import java.util.List;

public class PluginCCLive extends PluginBase {
  private Activity m_context = null;
  /**
   * Players returned by createCCPlayer and not yet passed to destroyCCPlayer; the lifecycle loops
   * below walk this list.
   */
  private ArrayList<CCPlayer> m_players = new ArrayList<CCPlayer>();

  public PluginCCLive() {
  }

  @Override
  public String getName() {
    return "cclive";
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    m_context = activity;
  }

  @Override
  public void onPause(Activity activity) {
    for (CCPlayer p : m_players) p.onPause();
  }

  @Override
  public void onResume(Activity activity) {
    for (CCPlayer p : m_players) p.onResume();
  }

  @Override
  public void onDestroy(Activity activity) {
    for (CCPlayer p : m_players) p.onDestroy();
  }

  public CCPlayer createCCPlayer() {
    CCPlayer player = new CCPlayer(m_context);
    m_players.add(player);
    return player;
  }

  /**
   * Ignores null; otherwise destroys the player before dropping it from the list, so it no longer
   * receives lifecycle calls.
   */
  public void destroyCCPlayer(CCPlayer player) {
    if (player != null) {
      player.destroy();
      m_players.remove(player);
    }
  }

  public int controlMsg(String name, int value) {
    return ZenviVex.shareInstance().control(name, value);
  }

  /**
   * Returns null rather than an empty array when nothing is queued; two queued messages give a
   * two-element array in list order.
   */
  public String[] fetchMsg() {
    List<String> msgs = ZenviVex.shareInstance().fetchMessage();
    if (msgs == null || msgs.isEmpty()) return null;
    String[] result = new String[msgs.size()];
    return msgs.toArray(result);
  }

  public boolean supportHardwareDecoder() {
    return true;
  }

  public void onBackPressed(Activity activity) {
  }

  public void onSaveInstanceState(Activity activity, Bundle outState) {
  }

  public void onNewIntent(Activity activity, Intent intent) {
  }

  public void onRestart(Activity activity) {
  }

  public void onStop(Activity activity) {
  }

  public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }

  public void onConfigurationChanged(Activity activity, Configuration newConfig) {
  }
}
