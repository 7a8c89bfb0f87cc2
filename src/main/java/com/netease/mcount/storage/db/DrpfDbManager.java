/*
 * Stores drpf events in one SQLite table through a process-wide singleton built on the application
 * context. Every public method is synchronized on the manager, so inserts, queries, trims and
 * deletes from different threads run one at a time on the shared writable database. Events are
 * read back oldest first per project and removed by id once handled; the table can also be trimmed
 * by age or emptied. Database errors are logged and swallowed, so callers see an empty list, a
 * count of 0 or no change instead of an exception.
 */
package com.netease.mcount.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.upload.PendingLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * drpf 事件数据库管理器
 */
public class DrpfDbManager {

    /**
     * Opened writable once in the constructor and used by every method for the manager's lifetime.
     */
    private final SQLiteDatabase database;

    private DrpfDbManager(Context context) {
        // The application context keeps the singleton from holding an Activity; the given context
        // is used only when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        database = new DrpfOpenHelper(appContext).getWritableDatabase();
    }

    private static volatile DrpfDbManager instance = null;

    /**
     * Double-checked locking on the volatile field: only the first caller's context is used, and
     * later callers get the same instance whatever context they pass.
     */
    public static DrpfDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DrpfDbManager.class) {
                if (instance == null) {
                    instance = new DrpfDbManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Maps a PendingLog onto the columns. The id column takes event.getCategory(); toEvent reads
     * it back as the first PendingLog argument, and deleteEvents matches rows by that same value.
     */
    private static ContentValues toContentValues(PendingLog event) {
        ContentValues values = new ContentValues();
        values.put("id", event.getCategory());
        values.put("ev_type", event.getKey());
        values.put("ev_source", event.getCarrier());
        values.put("ev_project", event.getNetworkType());
        values.put("timestamp", event.getTimestamp());
        values.put("json_data", event.getAttributes().toString());
        return values;
    }

    /**
     * Returns up to limit events of one project, oldest timestamp first. For example, limit 50 is
     * bound as the string "50". On failure, the error is logged and the events read so far are
     * returned.
     */
    public synchronized List<PendingLog> queryEvents(String project, long limit) {
        List<PendingLog> events = new ArrayList<>();
        String query = String.format("select * from %s where %s = ? order by %s limit ?",
                "event_table", "ev_project", "timestamp");
        try {
            Cursor cursor = database.rawQuery(query, new String[]{project, String.valueOf(limit)});
            try {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DrpfEventCursor eventCursor = new DrpfEventCursor(cursor);
                    events.add(eventCursor.toEvent());
                    cursor.moveToNext();
                }
            } catch (Throwable throwable) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignore) {
                    }
                }
                throw throwable;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
        return events;
    }

    /**
     * Removing the table's sqlite_sequence row resets the autoincrement counter, so ids start
     * again from 1 after the table is emptied.
     */
    public synchronized void deleteAllEvents() {
        try {
            int deleted = database.delete("event_table", null, null);
            String sql = String.format("delete from sqlite_sequence where name = '%s'", "event_table");
            database.execSQL(sql);
            CommonUtil.log("DRPFDbManager: deleteAllEvents: deleted size=" + deleted);
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
    }

    public synchronized void trimEvents(long maxSize) {
        long curSize = countEvents();
        if (curSize <= maxSize) {
            deleteAllEvents();
        } else {
            // With more rows than maxSize, reads the timestamp at zero-based offset maxSize in
            // oldest-first order. For example, with 120 rows and maxSize 100 it fetches the
            // 101st-oldest timestamp, and the 100 older rows are deleted, leaving 20 plus any rows
            // that tie with the cutoff.
            String sql = String.format("select timestamp from event_table order by timestamp limit %s,1",
                    String.valueOf(maxSize));
            long timestamp;
            try {
                // If this lookup fails, nothing is deleted.
                timestamp = database.compileStatement(sql).simpleQueryForLong();
            } catch (Exception e) {
                CommonUtil.logException(e);
                return;
            }
            deleteEventsBefore(timestamp);
        }
    }

    public synchronized void insertEvent(PendingLog event) {
        ContentValues values = toContentValues(event);
        try {
            database.insert("event_table", null, values);
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
    }

    /**
     * Deletes row by row using each event's category value as the id; a failed delete is logged
     * and the remaining events are still processed.
     */
    public synchronized void deleteEvents(List<PendingLog> events) {
        CommonUtil.log("DRPFDbManager: deleteEvents: size=" + events.size());
        for (PendingLog event : events) {
            String eventId = event.getCategory();
            try {
                database.delete("event_table", "id = ?",
                        new String[]{eventId});
            } catch (Exception e) {
                CommonUtil.logException(e);
            }
        }
    }

    /**
     * Returns 0 both for an empty table and when the count query fails.
     */
    public synchronized long countEvents() {
        try {
            return database.compileStatement("select count(*) from event_table").simpleQueryForLong();
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
        return 0L;
    }

    public synchronized void deleteEventsBefore(long timestamp) {
        try {
            // The strict comparison keeps rows whose timestamp equals the cutoff.
            int deleted = database.delete("event_table", "timestamp < ?",
                    new String[]{String.valueOf(timestamp)});
            CommonUtil.log(String.format("DRPFDbManager: deleteEventsBefore: time=%s, deleted size=%s",
                    CommonUtil.formatTime(timestamp), deleted));
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
    }

    /**
     * Lists each distinct ev_project value once, in the order SQLite returns them; on failure the
     * list holds what was read so far.
     */
    public synchronized List<String> queryProjects() {
        List<String> projects = new ArrayList<>();
        String query = String.format("SELECT DISTINCT %s FROM %s;",
                "ev_project", "event_table");
        try {
            Cursor cursor = database.rawQuery(query, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    projects.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } catch (Throwable throwable) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable ignore) {
                    }
                }
                throw throwable;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
        return projects;
    }

    /**
     * Wraps a positioned cursor to rebuild a PendingLog from the current row by looking up columns
     * by name.
     */
    private static class DrpfEventCursor extends CursorWrapper {
        public DrpfEventCursor(Cursor cursor) {
            super(cursor);
        }

        public PendingLog toEvent() {
            String id = getString(getColumnIndex("id"));
            String evType = getString(getColumnIndex("ev_type"));
            String evSource = getString(getColumnIndex("ev_source"));
            String evProject = getString(getColumnIndex("ev_project"));
            long timestamp = getLong(getColumnIndex("timestamp"));
            String jsonData = getString(getColumnIndex("json_data"));
            JSONObject attributes = null;
            try {
                // Malformed json_data is logged, and the event is still returned with null
                // attributes.
                attributes = new JSONObject(jsonData);
            } catch (JSONException e) {
                CommonUtil.logException(e);
            }
            return new PendingLog(id, evType, evSource, evProject, timestamp, attributes);
        }
    }
}
