/*
 * Persists three kinds of cached records in a local SQLite database opened through DBHelper. JSON
 * blobs are kept in table jsoncache, keyed by jsonname. Text drafts are kept in
 * tb_text_originality, keyed by name. Per-user local items are kept in OriginLocalCache, looked up
 * by userId and time. The JSON and text save methods first look the key up with the matching find
 * method and then choose insert or update, so each key keeps one row as long as writes go through
 * them. Each query method copies the matching columns into model objects and closes its cursor
 * before returning, and all callers share the one instance handed out by getInstance.
 */
package com.pelrenia.originalitytreasure.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作辅助类
 */

public class DBManager {
    /**
     * Owns the SQLite helper; every method asks it for a writable database on each call rather
     * than holding on to a handle.
     */
    private DBHelper dbHelper;
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static DBManager instance;

    private DBManager(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Returns the shared manager, building it with the given context on the first call; the
     * context passed on later calls is not used.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * Upserts by jsonname: if findJsonCache finds a row with the same name, its content and
     * version are overwritten, otherwise a new row is inserted.
     */
    public void saveJsonCache(JsonCache jsonCache) {
        JsonCache tempJsonCache = findJsonCache(jsonCache.getJsonname());
        if (tempJsonCache == null) {
            insertJsonCache(jsonCache);
        } else {
            updateJsonCache(jsonCache);
        }
    }

    /**
     * Upserts the same way as saveJsonCache, matching the name column against the draft's title.
     */
    public void saveTextOriginality(TextOriginalityCache textOriginalityCache) {
        TextOriginalityCache tempTextCache = findTextCache(textOriginalityCache.getTextTitle());
        if (tempTextCache == null) {
            insertTextCache(textOriginalityCache);
        } else {
            updateTextCache(textOriginalityCache);
        }
    }

    /**
     * Always inserts a new row without looking for an existing one, so saving the same item twice
     * yields two rows; a null argument is skipped.
     */
    public void saveLocalOrigin(OriginLocalCache originLocalCache) {
        if (originLocalCache != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("insert into OriginLocalCache(title, type, userId, localPath, time) values(?,?,?,?,?)",
                    new Object[]{originLocalCache.getTitle(), originLocalCache.getType(), originLocalCache.getUserId(), originLocalCache.getLocalPath(), originLocalCache.getTime()});
        }
    }

    /**
     * Inserts unconditionally; called directly for a name that already has a row, it leaves two
     * rows, and findJsonCache then returns the first the cursor yields.
     */
    public void insertJsonCache(JsonCache jsonCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (jsonCache != null) {
            db.execSQL("insert into jsoncache(jsonname, content, version) values(?,?,?)",
                    new Object[]{jsonCache.getJsonname(), jsonCache.getContent(), jsonCache.getVersion()});
        }
    }

    /**
     * The title goes into the name column, which the find, update and delete methods use as the
     * key.
     */
    public void insertTextCache(TextOriginalityCache textOriginalityCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (textOriginalityCache != null) {
            db.execSQL("insert into tb_text_originality(name, content, userId,submitFlag) values(?,?,?,?)",
                    new Object[]{textOriginalityCache.getTextTitle(), textOriginalityCache.getTextContent(), textOriginalityCache.getUserId(), textOriginalityCache.getSubmitFlag()});
        }
    }

    /**
     * Only content and version change; a jsonname with no row matches nothing and the statement
     * has no effect.
     */
    public void updateJsonCache(JsonCache jsonCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (jsonCache != null) {
            db.execSQL("update jsoncache set content=?,version=? where jsonname=?",
                    new Object[]{jsonCache.getContent(), jsonCache.getVersion(), jsonCache.getJsonname()});
        }
    }

    public void updateTextCache(TextOriginalityCache textOriginalityCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (textOriginalityCache != null) {
            // The name is both set to and matched against the same title, so the key stays as it
            // is and only content, userId and submitFlag really change.
            db.execSQL("update tb_text_originality set name=?,content=?,userId=?,submitFlag=? where name=?",
                    new Object[]{textOriginalityCache.getTextTitle(), textOriginalityCache.getTextContent(),
                            textOriginalityCache.getUserId(), textOriginalityCache.getSubmitFlag(), textOriginalityCache.getTextTitle()});
        }
    }


    /**
     * Returns the first row whose jsonname equals the argument, or null when none matches;
     * saveJsonCache relies on that null to choose insert.
     */
    public JsonCache findJsonCache(String jsonname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 参数
        String[] whereArgs = {jsonname};

        //执行查询
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select jsonname,content,version from jsoncache where jsonname=?", whereArgs);
        } else {
            cursor = db.rawQuery("select jsonname,content,version from jsoncache where jsonname=?", whereArgs);
        }
        JsonCache jsonCache = null;
        // 判断是否有下一个
        if (cursor.moveToNext()) {
            jsonCache = new JsonCache();

            // 获取jsonname, content, version 列对应的下标
            int index_name = cursor.getColumnIndex("jsonname");
            int index_intro = cursor.getColumnIndex("content");
            int index_last = cursor.getColumnIndex("version");

            jsonCache.setJsonname(cursor.getString(index_name));
            jsonCache.setContent(cursor.getString(index_intro));
            jsonCache.setVersion(cursor.getString(index_last));
        }
        // Closed whether or not a row was found.
        cursor.close();

        return jsonCache;
    }

    /**
     * Looks up a draft by its name column, returning the first match or null; saveTextOriginality
     * uses the null to decide between insert and update.
     */
    public TextOriginalityCache findTextCache(String textName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 参数
        String[] whereArgs = {textName};

        //执行查询
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select name,content,userId,submitFlag from tb_text_originality where name=?", whereArgs);
        } else {
            cursor = db.rawQuery("select name,content,userId,submitFlag from tb_text_originality where name=?", whereArgs);
        }


        TextOriginalityCache textOriginality = null;
        // 判断是否有下一个
        if (cursor.moveToNext()) {
            textOriginality = new TextOriginalityCache();

            // 获取name, content, userId, submitFlag 列对应的下标
            int index_name = cursor.getColumnIndex("name");
            int index_content = cursor.getColumnIndex("content");
            int index_userId = cursor.getColumnIndex("userId");
            int index_submitFlag = cursor.getColumnIndex("submitFlag");

            textOriginality.setTextTitle(cursor.getString(index_name));
            textOriginality.setTextContent(cursor.getString(index_content));
            textOriginality.setUserId(cursor.getString(index_userId));
            textOriginality.setSubmitFlag(cursor.getString(index_submitFlag));
        }
        cursor.close();

        return textOriginality;
    }


    /**
     * Returns the last row the query yields for this user, or null when the user has none; the
     * query has no ORDER BY, so last means last in the order SQLite returns the rows.
     */
    public TextOriginalityCache findLastestText(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 参数
        String[] whereArgs = {userId};
        //执行查询
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select name,content,userId,submitFlag from tb_text_originality where userId=?", whereArgs);
        } else {
            cursor = db.rawQuery("select name,content,userId,submitFlag from tb_text_originality where userId=?", whereArgs);
        }
        TextOriginalityCache textOriginality = null;
        // 取最后一条记录
        if (cursor.moveToLast()) {
            textOriginality = new TextOriginalityCache();

            // 获取name, content, userId, submitFlag 列对应的下标
            int index_name = cursor.getColumnIndex("name");
            int index_content = cursor.getColumnIndex("content");
            int index_userId = cursor.getColumnIndex("userId");
            int index_submitFlag = cursor.getColumnIndex("submitFlag");

            textOriginality.setTextTitle(cursor.getString(index_name));
            textOriginality.setTextContent(cursor.getString(index_content));
            textOriginality.setUserId(cursor.getString(index_userId));
            textOriginality.setSubmitFlag(cursor.getString(index_submitFlag));
        }
        cursor.close();

        return textOriginality;
    }


    /**
     * Collects every OriginLocalCache row for the user in cursor order; a user with no rows gets
     * an empty list rather than null.
     */
    public List<OriginLocalCache> findLocalOrigins(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = {userId};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select title,type,userId,localPath,time from OriginLocalCache where userId=?", whereArgs);
        } else {
            cursor = db.rawQuery("select title,type,userId,localPath,time from OriginLocalCache where userId=?", whereArgs);
        }
        List<OriginLocalCache> originLocalCacheList = new ArrayList<>();
        while (cursor.moveToNext()) {
            OriginLocalCache originLocalCache = new OriginLocalCache();
            originLocalCache.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            originLocalCache.setType(cursor.getString(cursor.getColumnIndex("type")));
            originLocalCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            originLocalCache.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            originLocalCache.setTime(cursor.getString(cursor.getColumnIndex("time")));
            originLocalCacheList.add(originLocalCache);
        }
        cursor.close();
        return originLocalCacheList;
    }

    /**
     * Unlike the other find methods, this returns a new, unfilled OriginLocalCache instead of null
     * when no row matches both userId and time, so callers must check its fields to tell a miss
     * from a hit. If several rows share the pair, only the first is copied.
     */
    public OriginLocalCache findLocalOrigin(String userId,String time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = {userId,time};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select title,type,userId,localPath,time from OriginLocalCache where userId=? and time=?", whereArgs);
        } else {
            cursor = db.rawQuery("select title,type,userId,localPath,time from OriginLocalCache where userId=? and time=?", whereArgs);
        }
        OriginLocalCache originLocalCache = new OriginLocalCache();
        if (cursor.moveToNext()) {
            originLocalCache.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            originLocalCache.setType(cursor.getString(cursor.getColumnIndex("type")));
            originLocalCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            originLocalCache.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
            originLocalCache.setTime(cursor.getString(cursor.getColumnIndex("time")));
        }
        cursor.close();
        return originLocalCache;
    }


    /**
     * Counts by loading every row for the user through findLocalOrigins and taking the list size,
     * e.g. three stored items give 3 and none give 0.
     */
    public int obtainLocalOriginsTotal(String userId) {

        List<OriginLocalCache> list = findLocalOrigins(userId);
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Removes every row with this jsonname; an unknown name deletes nothing.
     */
    public void deleteJsonCache(String jsonname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from jsoncache where jsonname=?", new Object[]{jsonname});
    }

    /**
     * Deletes by the name column, which holds the draft's title.
     */
    public void deleteTextCache(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from tb_text_originality where name=?", new Object[]{name});
    }
    /**
     * Parameters come as time then userId, the reverse of findLocalOrigin(userId, time); a row is
     * deleted only when both match.
     */
    public void deleteLocalOrigin(String time,String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from OriginLocalCache where time=? and userId=?", new Object[]{time,userId});
    }
    /**
     * Clears the whole jsoncache table, whatever the names.
     */
    public void deleteAllJsonCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "delete from jsoncache");
        } else {
            db.execSQL("delete from jsoncache");
        }
    }

    /**
     * Clears every text draft for all users, not only the current one.
     */
    public void deleteAllTextCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "delete from tb_text_originality");
        } else {
            db.execSQL("delete from tb_text_originality");
        }
    }


    /**
     * Reads only the time column for the user and returns the value from the last row the cursor
     * yields; with no rows, locTime keeps its initial value.
     */
    public String getLastLocalOriTime(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = {userId};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select time from OriginLocalCache where userId=?", whereArgs);
        } else {
            cursor = db.rawQuery("select time from OriginLocalCache where userId=?", whereArgs);
        }
        String locTime = "";
        if (cursor.moveToLast()) {
            locTime = cursor.getString(cursor.getColumnIndex("time"));
        }
        cursor.close();
        return locTime;
    }

}
