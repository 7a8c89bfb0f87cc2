/*
 * Creates the per-app event table in a database file named after the encoded appKey/appSecret key,
 * at schema version 3. Any upgrade from an older version drops the table and recreates it empty,
 * so stored events are discarded rather than migrated. The credentials are kept only for logging.
 */
package com.netease.mcount.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mcount.util.CommonUtil;

public class McountOpenHelper extends SQLiteOpenHelper {
    private final String createTableSql = "create table event_table(id integer primary key autoincrement, ev_key varchar, timestamp long, carrier varchar, network_type varchar, vpn varchar, install_time long, segmentation varchar, client_log_header varchar)";
    private final String dropTableSql = "DROP TABLE IF EXISTS event_table";
    private final String appKey;
    private final String appSecret;

    public McountOpenHelper(Context context, String appKey, String appSecret) {
        super(context, CommonUtil.encode(CommonUtil.joinKey(appKey, appSecret)), null, 3);
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CommonUtil.logForApp(appKey, appSecret, "onUpgrade: oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // Dropping first lets onCreate run its create statement without clashing with the old
        // table.
        db.execSQL(dropTableSql);
        onCreate(db);
        CommonUtil.logForApp(appKey, appSecret, "onUpgrade: Database upgraded.");
    }
}
