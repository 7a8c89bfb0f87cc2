/*
 * Each alarm is a JSON object stored under its id in a private SharedPreferences file. newAlarm
 * creates it and the setters add fields one at a time, so newAlarm must come first or the setters
 * only log an error. startAlarm computes the next due time with nextTime and registers a wakeup
 * broadcast to AlarmReceiver, and fired then reschedules alarms with a week or month mask and
 * deletes the rest. One id always maps to the same PendingIntent, so starting again replaces the
 * earlier schedule and removeAlarm can cancel it.
 */
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.push.utils.PushLog;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Local notifications: an alarm (id, title, message, ext) gets a time of day and a rule (once later, once on a
 * date, week days, month days, else the next time of day); startAlarm sets it in AlarmManager and
 * AlarmReceiver shows it when it fires. Alarms are kept in prefs so the receiver finds them later.
 */
public class NativePushManager {
    private static final String TAG = "NGPush_NativePushManager";
    private static final String PREFS = "ngpush_alarms";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for an unknown id or for stored text that does not parse.
     */
    static JSONObject load(Context context, String id) {
        String s = prefs(context).getString(id, null);
        try {
            return s == null ? null : new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static void save(Context context, String id, JSONObject alarm) {
        prefs(context).edit().putString(id, alarm.toString()).apply();
    }

    /**
     * Each call loads, changes and saves the whole object, so setAlarmTime makes four such round
     * trips.
     */
    private static void put(String id, String key, Object value) {
        Context context = PushManagerImpl.getContext();
        JSONObject alarm = load(context, id);
        if (alarm == null) {
            PushLog.e(TAG, "no alarm " + id);
            return;
        }
        try {
            alarm.put(key, value);
        } catch (Exception e) {
            PushLog.e(TAG, "put:" + e);
        }
        save(context, id, alarm);
    }

    private static PendingIntent operation(Context context, String id) {
        // The action carries the id, which gives each alarm its own PendingIntent even though the
        // request code is always 0; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        Intent intent = new Intent(context, AlarmReceiver.class).setAction("ngpush.alarm." + id).putExtra("id", id);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void newAlarm(String id, String title, String msg, String ext) {
        JSONObject alarm = new JSONObject();
        try {
            // Creating an alarm again under the same id replaces the stored object, dropping its
            // time and rules.
            alarm.put("title", title).put("msg", msg).put("ext", ext);
        } catch (Exception e) {
            PushLog.e(TAG, "newAlarm:" + e);
        }
        save(PushManagerImpl.getContext(), id, alarm);
    }

    public static void setAlarmTime(String id, int hour, int minute, int second, String timezone) {
        put(id, "hour", hour);
        put(id, "minute", minute);
        put(id, "second", second);
        put(id, "timezone", timezone);
    }

    public static void setOnceLater(String id, int seconds) {
        put(id, "later", seconds);
    }

    /**
     * The month goes straight to Calendar.set, so it is 0-based (January is 0).
     */
    public static void setOnce(String id, int year, int month, int day) {
        put(id, "year", year);
        put(id, "month", month);
        put(id, "day", day);
    }

    /** weekMask bit i = Calendar day of week i + 1 (bit 0 Sunday). */
    public static void setWeekRepeat(String id, int weekMask) {
        put(id, "week", weekMask);
    }

    /** monthMask bit i = day of month i + 1 (PushConstants.MONTH_DAY). */
    public static void setMonthRepeat(String id, int monthMask) {
        put(id, "month_days", monthMask);
    }

    public static boolean startAlarm(String id) {
        Context context = PushManagerImpl.getContext();
        JSONObject alarm = load(context, id);
        if (alarm == null) {
            return false;
        }
        // Fails when the alarm is unknown or never due again, e.g. a date already past.
        long at = nextTime(alarm, System.currentTimeMillis());
        if (at < 0) {
            return false;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A single shot: repetition comes only from fired scheduling again after each firing.
        am.set(AlarmManager.RTC_WAKEUP, at, operation(context, id));
        PushLog.d(TAG, "alarm " + id + " at " + at);
        return true;
    }

    /** Schedules a repeating alarm again after it fired; a one-time alarm is forgotten. */
    static void fired(Context context, String id, JSONObject alarm) {
        // Removing "later" makes the next schedule follow the week or month rule; otherwise
        // nextTime would keep answering now plus the delay.
        if (alarm.optInt("week") != 0 || alarm.optInt("month_days") != 0) {
            alarm.remove("later");
            save(context, id, alarm);
            startAlarm(id);
        } else {
            // Alarms without a mask are deleted after one firing, including the plain
            // next-time-of-day rule.
            prefs(context).edit().remove(id).apply();
        }
    }

    public static void removeAlarm(String id) {
        Context context = PushManagerImpl.getContext();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation(context, id));
        prefs(context).edit().remove(id).apply();
    }

    public static void removeAllAlarms() {
        Context context = PushManagerImpl.getContext();
        // Goes over every stored id, cancelling each alarm and deleting it.
        for (String id : prefs(context).getAll().keySet()) {
            removeAlarm(id);
        }
    }

    /** The next time (ms) the alarm is due after now, or -1 if it is not due again. */
    static long nextTime(JSONObject alarm, long now) {
        // A positive delay outranks every other rule; e.g. later = 90 gives now + 90000 ms.
        if (alarm.optInt("later") > 0) {
            return now + alarm.optInt("later") * 1000L;
        }
        String tz = alarm.optString("timezone");
        // TimeZone.getTimeZone returns GMT for an unknown id; an empty value uses the device zone.
        Calendar cal = Calendar.getInstance(TextUtils.isEmpty(tz) ? TimeZone.getDefault() : TimeZone.getTimeZone(tz));
        cal.setTimeInMillis(now);
        // Missing time fields read as 0, so an alarm with no time set falls at midnight.
        cal.set(Calendar.HOUR_OF_DAY, alarm.optInt("hour"));
        cal.set(Calendar.MINUTE, alarm.optInt("minute"));
        cal.set(Calendar.SECOND, alarm.optInt("second"));
        cal.set(Calendar.MILLISECOND, 0);
        if (alarm.has("year")) {
            // A date rule fires once: a moment not after now gives -1.
            cal.set(alarm.optInt("year"), alarm.optInt("month"), alarm.optInt("day"));
            return cal.getTimeInMillis() > now ? cal.getTimeInMillis() : -1;
        }
        int week = alarm.optInt("week");
        int monthDays = alarm.optInt("month_days");
        // Scans up to 62 days starting today and returns the first due day whose time is after
        // now. The week mask wins over the month mask when both are set, and with neither every
        // day is due. E.g. a Monday-only mask (bit 1, since Monday's DAY_OF_WEEK is 2) at 09:00,
        // checked on a Monday at 10:00, skips today and lands on next Monday. A month mask with
        // only day 31 skips 30-day months.
        for (int i = 0; i < 62; i++) {
            boolean due = week != 0 ? (week & (1 << (cal.get(Calendar.DAY_OF_WEEK) - 1))) != 0
                    : monthDays == 0 || (monthDays & (1 << (cal.get(Calendar.DAY_OF_MONTH) - 1))) != 0;
            if (due && cal.getTimeInMillis() > now) {
                return cal.getTimeInMillis();
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1;
    }
}
