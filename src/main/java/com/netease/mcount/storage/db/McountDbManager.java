/*
 * Stores events for each appKey and appSecret pair in that pair's own SQLite database, with one
 * manager per pair cached in a concurrent map. Events go in through insertEvent and come back
 * oldest first through queryEvents. They are removed by id, by key, by age or all at once, and
 * every method is synchronized on its manager. Database errors are logged and swallowed, so
 * failures show up only as empty results, a count of 0 or no change.
 */
package com.netease.mcount.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mcount.event.EventRecord;
import com.netease.mcount.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件数据库管理器
 */
public class McountDbManager {

	private SQLiteDatabase database;

	/**
	 * Used here only to tag log lines with the owning app.
	 */
	private String appKey;
	private String appSecret;

	private McountDbManager(Context context, String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		// The application context keeps the cached manager from holding an Activity; the given
		// context is used only when it has no application context.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		database = new McountOpenHelper(appContext, appKey, appSecret).getWritableDatabase();
	}

	private static final Map<String, McountDbManager> instances = new ConcurrentHashMap<>();

	/**
	 * The check is repeated inside the lock so two threads asking for a new pair create only one
	 * manager; only the first caller's context is used for each pair.
	 */
	public static McountDbManager getInstance(Context context, String appKey, String appSecret) {
		final String key = CommonUtil.joinKey(appKey, appSecret);
		if (!instances.containsKey(key)) {
			synchronized (instances) {
				if (!instances.containsKey(key)) {
					McountDbManager instance = new McountDbManager(context, appKey, appSecret);
					instances.put(key, instance);
				}
			}
		}

		return instances.get(key);
	}

	/**
	 * Segmentation and the raw header are stored as JSON text and parsed back in
	 * McountEventCursor.
	 */
	private static ContentValues toContentValues(EventRecord event) {
		ContentValues values = new ContentValues();
		values.put("id", event.getEventId());
		values.put("ev_key", event.getKey());
		values.put("timestamp", event.getTimestamp());
		values.put("carrier", event.getCarrier());
		values.put("network_type", event.getNetworkType());
		values.put("vpn", event.getVpn());
		values.put("install_time", event.getInstallTime());
		values.put("segmentation", event.getSegmentation().toString());
		values.put("client_log_header", event.getRawInfo().toString());
		return values;
	}

	/**
	 * Returns at most limit events across the whole table, oldest first. The finally block closes
	 * the cursor on both success and error, and a failure returns the rows read before it.
	 */
	public synchronized List<EventRecord> queryEvents(long limit) {
		List<EventRecord> events = new ArrayList<>();
		Cursor cursor = null;
		String query = "select * from event_table order by timestamp limit ?";
		try {
			cursor = database.rawQuery(query, new String[]{String.valueOf(limit)});

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				McountEventCursor eventCursor = new McountEventCursor(cursor);
				events.add(eventCursor.toEvent());
				cursor.moveToNext();
			}

		} catch (Exception e) {
			CommonUtil.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return events;
	}

	public synchronized void deleteAllEvents() {
		try {
			int deleted = database.delete("event_table", null, null);

			// Clearing the sqlite_sequence entry restarts the autoincrement ids at 1 once the
			// table is empty.
			String sql = String.format("delete from sqlite_sequence where name = '%s'", "event_table");
			database.execSQL(sql);
			
			CommonUtil.logForApp(appKey, appSecret, "MCountDbManager: deleteAllEvents: deleted size=" + deleted);

		} catch (Exception e) {
			CommonUtil.logException(e);
		}
	}

	public synchronized void insertEvent(EventRecord event) {
		ContentValues values = toContentValues(event);
		try {
			database.insert("event_table", null, values);
		} catch (Exception e) {
			CommonUtil.logException(e);
		}
	}

	/**
	 * Removes every row whose ev_key matches exactly; a failure is only logged, and nothing is
	 * reported back.
	 */
	public synchronized void deleteEventsByKey(String evKey) {
		try {
			database.delete("event_table", "ev_key = ?", new String[]{evKey});
		} catch (Exception e) {
			CommonUtil.logException(e);
		}

	}

	/**
	 * Deletes one row per event by its id; each failure is logged and the loop goes on, so the
	 * list may be only partly removed.
	 */
	public synchronized void deleteEvents(List<EventRecord> events) {
		CommonUtil.logForApp(appKey, appSecret, "MCountDbManager: deleteEvents: size=" + events.size());
		for (EventRecord event : events) {
			String eventId = event.getEventId();
			try {
				database.delete("event_table", "id = ?", new String[]{eventId});
			} catch (Exception e) {
				CommonUtil.logException(e);
			}
		}

	}
	
	/**
	 * Returns 0 for an empty table and also when the query fails, so callers cannot tell the two
	 * apart.
	 */
	public synchronized long countEvents() {
		try {
			return database.compileStatement("select count(*) from event_table").simpleQueryForLong();
		} catch (Exception e) {
			CommonUtil.logException(e);
		}
		return 0;
	}

	public synchronized void trimEvents(long maxSize) {
		long curSize = countEvents();
		if (curSize <= maxSize) {
			deleteAllEvents();
		} else {
			// With more rows than maxSize, offset maxSize picks the cutoff. For example, with 503
			// rows and maxSize 500 it fetches the 501st-oldest timestamp; rows strictly older than
			// it are deleted, 500 when timestamps differ, which keeps the newest 3.
			String sql = String.format("select timestamp from event_table order by timestamp limit %s,1", String.valueOf(maxSize));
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

	public synchronized void deleteEventsBefore(long timestamp) {
		try {
			// Rows whose timestamp equals the cutoff are kept because the comparison is strict.
			int deleted = database.delete("event_table", "timestamp < ?", new String[]{String.valueOf(timestamp)});
			CommonUtil.logForApp(appKey, appSecret, String.format("MCountDbManager: deleteEventsBefore: time=%s, deleted size=%s", CommonUtil.formatTime(timestamp), deleted));
		} catch (Exception e) {
			CommonUtil.logException(e);
		}
	}

	private static class McountEventCursor extends CursorWrapper {

		public McountEventCursor(Cursor cursor) {
			super(cursor);
		}

		/**
		 * Rebuilds an EventRecord from the current row; unparsable segmentation or header text is
		 * logged and passed on as null rather than dropping the event.
		 */
		public EventRecord toEvent() {
			String id = getString(getColumnIndex("id"));
			String evKey = getString(getColumnIndex("ev_key"));
			long timestamp = getLong(getColumnIndex("timestamp"));
			String carrier = getString(getColumnIndex("carrier"));
			String networkType = getString(getColumnIndex("network_type"));
			String vpn = getString(getColumnIndex("vpn"));
			long installTime = getLong(getColumnIndex("install_time"));
			String segmentation = getString(getColumnIndex("segmentation"));
			String clientLogHeader = getString(getColumnIndex("client_log_header"));

			JSONObject segmentationJson = null;
			try {
				segmentationJson = new JSONObject(segmentation);
			} catch (JSONException e) {
				CommonUtil.logException(e);
			}
			JSONObject headerJson = null;
			try {
				headerJson = new JSONObject(clientLogHeader);
			} catch (JSONException e) {
				CommonUtil.logException(e);
			}
			return new EventRecord(id, evKey, timestamp, carrier, networkType, vpn, installTime, segmentationJson, headerJson);
		}
	}
}
