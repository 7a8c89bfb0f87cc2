/*
 * Collects the state of one viewing session and posts it as a JSON watch-time report. setInfo
 * wipes earlier state through reset and then sets the endpoint and account fields. setStartTime
 * opens a session, and each send measures the time since the previous report, or since the start,
 * posts it, and then updates the pause and stop state. Pause tracking and resume work together so
 * that time spent paused is reported as zero. Every public method is synchronized on the instance,
 * so reports and state changes from different threads do not interleave.
 */
package tv.danmaku.cc.media.player.log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.cc.media.player.utils.HttpUtils;

public class WatchLogReport {

  public static final int WATCH_STATE_PAUSE = 1;
  public static final int WATCH_STATE_LOOP_FINISH = 2;
  public static final int WATCH_STATE_STOP = 3;

  /**
   * Gate checked by every recording method; reset leaves it alone, so only setInfo changes it.
   */
  private Boolean        mEnableReport = false;
  private String       mWatchLogUrl = "https://vlogger.dev.example/vodplayer/u5report";
  private static final String WATCH_LOG_RELEASE_URL = "https://vlogger.example/vodplayer/u5report";
  private static final String WATCH_LOG_DEV_URL = "https://vlogger.dev.example/vodplayer/u5report";
  private String       mEnv           = "dev";
  private String       mFeedId        = "-1";
  private long         mStartTime     = -1;
  /**
   * A value of -1 means no report has been sent since setStartTime, so send measures from
   * mStartTime instead.
   */
  private long         mLastReportTime = -1;
  private long         mVideoDuration = -1;

  private long         mDuration      = -1;
  /**
   * Stays -1 until setStartTime marks the session as unfinished with 0.
   */
  private int          mIsPlayFinish  = -1;
  private String       mLoginUrs      = "-1";
  private String       mChargeUrs     = "-1";
  private String       mAccountUid    = "-1";
  private String       mGameType      = "-1";
  private String       mGameCode      = "-1";
  private String       mOsType        = "android";
  private Boolean mReportPlayCompleted = false;
  private Boolean misPause = false;

  public WatchLogReport() {
  }

  public synchronized void reset() {
    mWatchLogUrl  = WATCH_LOG_DEV_URL;
    mEnv          = "dev";
    mFeedId       = "-1";
    mStartTime    = -1;
    mLastReportTime = -1;
    mVideoDuration = -1;
    mDuration     = -1;
    mIsPlayFinish = -1;
    mLoginUrs     = "-1";
    mChargeUrs    = "-1";
    mAccountUid   = "-1";
    mGameType     = "-1";
    mGameCode     = "-1";
    mOsType       = "android";
    mReportPlayCompleted  = false;
    misPause = false;
  }

  public synchronized void setStartTime() {
    if (!mEnableReport) {
      return;
    }
    mStartTime = System.currentTimeMillis();
    mIsPlayFinish = 0;
    mReportPlayCompleted = false;
    misPause = false;
    mLastReportTime = -1;
  }

  public synchronized void resume() {
    if (!mEnableReport) {
      return;
    }
    misPause = false;
    // The reference point moves only once a report exists, so the paused stretch is left out of
    // the next duration; before any report, timing still runs from mStartTime.
    if (mLastReportTime != -1) {
      mLastReportTime = System.currentTimeMillis();
    }
  }

  /**
   * Every string argument must be non-null, since isEmpty is called on each, and empty strings
   * keep the "-1" defaults from reset. A non-empty report_url wins over env, and mEnv then stays
   * "dev".
   */
  public synchronized void setInfo(boolean enable, String env, String login_urs, String charge_urs,
                                   String account_uid, String game_type, String game_code,
                                   String feed_id, String report_url) {
    reset();
    mEnableReport = enable;
    if (!report_url.isEmpty()) {
      mWatchLogUrl = report_url;
    } else {
      mEnv = env;
      if (env.equals("dev")) {
        mWatchLogUrl = WATCH_LOG_DEV_URL;
      } else {
        mWatchLogUrl = WATCH_LOG_RELEASE_URL;
      }
    }
    if (!login_urs.isEmpty()) {
      mLoginUrs = login_urs;
    }
    if (!charge_urs.isEmpty()) {
      mChargeUrs = charge_urs;
    }
    if (!account_uid.isEmpty()) {
      mAccountUid = account_uid;
    }
    if (!game_type.isEmpty()) {
      mGameType = game_type;
    }
    if (!game_code.isEmpty()) {
      mGameCode = game_code;
    }
    if (!feed_id.isEmpty()) {
      mFeedId = feed_id;
    }
  }

  public synchronized void setVideoDuration(long duration) {
    if (!mEnableReport) {
      return;
    }
    mVideoDuration = duration;
  }

  public synchronized void setIsPlayFinish(int finish) {
    if (!mEnableReport) {
      return;
    }
    mIsPlayFinish = finish;
  }

  public synchronized void send(int status) {
    // Nothing is sent before setStartTime, nor after a STOP until a new session starts.
    if (!mEnableReport || mStartTime == -1) {
      return;
    }
    if (status == WATCH_STATE_STOP) {
      // STOP is reported at most once per session.
      if (mReportPlayCompleted) {
        return;
      }
      mReportPlayCompleted = true;
    }
    // Example: start at 10000 ms and a first send at 25000 gives 15000 and stores 25000; a send at
    // 40000 then gives 15000 again.
    if (mLastReportTime < 0) {
      mDuration = (mLastReportTime = System.currentTimeMillis()) - mStartTime;
    } else {
      long currentTime = System.currentTimeMillis();
      mDuration = currentTime - mLastReportTime;
      mLastReportTime = currentTime;
    }

    int isPlayFinish = mIsPlayFinish;
    // LOOP_FINISH marks only this report as finished and leaves mIsPlayFinish untouched.
    if (status == WATCH_STATE_LOOP_FINISH) {
      isPlayFinish = 1;
    }

    String jsonStr = "{}";
    try {
      JSONObject object = new JSONObject();
      object.put("feed_id", mFeedId);
      object.put("video_duration", mVideoDuration);
      // After a PAUSE report, later reports carry zero elapsed time until resume runs.
      object.put("duration", misPause ? 0L : mDuration);
      object.put("if_play_finish", isPlayFinish);
      object.put("login_urs", mLoginUrs);
      object.put("charge_urs", mChargeUrs);
      object.put("account_uid", mAccountUid);
      object.put("game_type", mGameType);
      object.put("game_code", mGameCode);
      object.put("os_type", mOsType);
      object.put("commit_id", "116b3335c");
      object.put("status", status);
      jsonStr = object.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HttpUtils.Post(mWatchLogUrl, jsonStr);

    // STOP clears the session, so later sends return early until setStartTime runs again.
    if (status == WATCH_STATE_STOP) {
      mStartTime   = -1;
      mLastReportTime = -1;
      mVideoDuration = -1;
    } else if (status == WATCH_STATE_PAUSE) {
      misPause = true;
    }
  }
}
