/*
 * Opens the SQLite file cyb.db at schema version 6 and creates its three tables: a JSON response
 * cache, text originality drafts and local original file records.
 */
package com.pelrenia.originalitytreasure.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "cyb.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 新建json表 缓存数据
        db.execSQL("CREATE TABLE IF NOT EXISTS jsoncache (id integer primary key autoincrement, jsonname varchar(20), content varchar(20), version varchar(20))");
        // 新建文本原创表,用于缓存文本
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_text_originality (id integer primary key autoincrement, name varchar(20), content varchar(20)," +
                "userId varchar(20), submitFlag varchar(20))");
        db.execSQL("CREATE TABLE IF NOT EXISTS OriginLocalCache (id integer primary key autoincrement, title varchar(20), type varchar(20), " +
                "userId varchar(20), localPath varchar(20), time varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade reruns the IF NOT EXISTS creates, so missing tables are added but existing
        // tables keep their old columns and rows.
        onCreate(db);
    }
}
