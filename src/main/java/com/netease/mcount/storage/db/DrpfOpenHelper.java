/*
 * Creates the drpf event table in a database whose file name is the encoded form of a fixed name,
 * at schema version 1. The table's id column autoincrements, which is why DrpfDbManager clears the
 * sqlite_sequence entry when it empties the table.
 */
package com.netease.mcount.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mcount.util.CommonUtil;

/**
 * drpf 事件数据库
 */
public class DrpfOpenHelper extends SQLiteOpenHelper {

    private final String createTableSql = "create table event_table(id integer primary key autoincrement, ev_type varchar, ev_source varchar, ev_project varchar, timestamp long, json_data varchar)";
    private final String dropTableSql = "DROP TABLE IF EXISTS event_table";

    public DrpfOpenHelper(Context context) {
        super(context, CommonUtil.encode("drpf_event_db"), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
