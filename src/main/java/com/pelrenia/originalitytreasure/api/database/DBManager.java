/*
 * Reads and writes the three tables of cyb.db through one shared DBHelper. Local original files
 * are rows keyed by user, path, title and time, and their media lives in a folder under
 * Constants.Directorys.LOCAL. JSON caches are upserted by name, and text drafts are stored per
 * user and title. Methods open the writable database themselves, so calls need no particular
 * order, and no method here catches SQL errors. The singleton keeps the Context of its first
 * caller for the life of the process.
 */
package com.pelrenia.originalitytreasure.api.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;
import com.pelrenia.originalitytreasure.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DataBase 数据库访问  
 *
 */
public class DBManager {

	/**
	 * Owns the connection. getWritableDatabase on it returns the same open database after the
	 * first call, creating or upgrading tables on first use.
	 */
	private DBHelper dbHelper;

	private static DBManager instance;

	private DBManager(Context ctx) {
		this.dbHelper = new DBHelper(ctx);
	}

	/**
	 * Lazily creates the single instance; later callers get that instance whatever Context they
	 * pass.
	 */
	public static DBManager getInstance(Context context) {
		if (instance == null)
			instance = new DBManager(context);
		return instance;
	}
	/**
	 * 获取本地原创文件总数
	 * @param userId
	 * @return
	 */
	public int obtainLocalOriginsTotal(String userId){
		int total = 0;
		// Loads every row for the user just to count them. findLocalOrigins never returns null, so
		// the total is the list size, or 0 when the user has no rows.
		List<OriginLocalCache> originLocalCacheList = findLocalOrigins(userId);
		if(originLocalCacheList != null){
			total = originLocalCacheList.size();
		}
		return total;
	}
	/**
	 * 插入本地原创文件信息
	 * @param originLocalCache
	 */
	public void insertLocalOrigin(OriginLocalCache originLocalCache){
		if(originLocalCache != null){
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			// Skips the insert when a row with the same path, title and time exists for any user,
			// so repeated saves of one file add a single row.
			Cursor cursor = sqLiteDatabase.rawQuery("select * from OriginLocalCache where localPath=? and title=? and time=?",
					new String[]{originLocalCache.getLocalPath(), originLocalCache.getTitle(), originLocalCache.getTime()});
			if(!cursor.moveToNext()){
				sqLiteDatabase.execSQL("insert into OriginLocalCache(title, type, userId, localPath, time) values(?,?,?,?,?)",
						new Object[] { originLocalCache.getTitle(), originLocalCache.getType(), originLocalCache.getUserId(),
								originLocalCache.getLocalPath(), originLocalCache.getTime()});
			}
		}
	}
	/**
	 * 查询指定用户 本地原创文件
	 * @param userId
	 * @return
	 */
	public List<OriginLocalCache> findLocalOrigins(String userId){
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Newest first by time, but time is text, so the sort compares strings: '999' sorts above
        // '1000'.
        Cursor cursor = sqLiteDatabase.rawQuery("select title,type,userId,localPath,time from OriginLocalCache where userId=? order by time desc", new String[]{userId});
        List<OriginLocalCache> originLocalCacheList = new ArrayList<OriginLocalCache>();
        while (cursor.moveToNext()){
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
	 * 检查本地原创文件表，是否存在该数据， 如果记录存在，则删除本地原创文件表中该记录，并删除相应的媒体文件
	 * @param userId
	 * @param localPath
	 * @param title
	 * @param time
	 */
	public void checkLocalCacheTable(String userId, String localPath, String title, String time){
		// Deletes the row only if it exists for this user. It then removes the media folder LOCAL
		// + localPath only when no row of any user still points to that path. For example, if two
		// users' rows share localPath abc, deleting one leaves the folder for the other.
		OriginLocalCache originLocalCache = findLocalOrigin(userId, localPath, title, time);
		if(originLocalCache != null){
			deleteLocalOrigin(userId, localPath, title, time);
			// 删除本地媒体文件
			originLocalCache = findLocalOrigin2(localPath);
			if(originLocalCache == null){
				// The trailing slash makes the path a folder: localPath abc gives ROOT +
				// local/abc/.
				String filePath = Constants.Directorys.LOCAL + localPath + "/";
				File file = new File(filePath);
				FileUtil.delete(file);
				// FileUtil.delete runs first; the folder itself is removed here if it still exists
				// afterwards.
				if(file.exists()){
					file.delete();
				}
			}
		}
	}
	/**
	 * Returns the first exact match on all four keys, or null.
	 */
	public OriginLocalCache findLocalOrigin(String userId, String localPath, String title, String time){
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select title,type,userId,localPath,time from OriginLocalCache where userId=? and localPath=? and title=? and time=?",
        		new String[]{userId, localPath, title, time});
        OriginLocalCache originLocalCache = null;
        if(cursor.moveToNext()){
        	originLocalCache = new OriginLocalCache();
        	originLocalCache.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        	originLocalCache.setType(cursor.getString(cursor.getColumnIndex("type")));
        	originLocalCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        	originLocalCache.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
        	originLocalCache.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cursor.close();
        }
        return originLocalCache;
	}
	/**
	 * Matches on path alone, across all users; checkLocalCacheTable uses it to see whether a media
	 * folder is still referenced.
	 */
	public OriginLocalCache findLocalOrigin2(String localPath){
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select title,type,userId,localPath,time from OriginLocalCache where localPath=?",
        		new String[]{localPath});
        OriginLocalCache originLocalCache = null;
        if(cursor.moveToNext()){
        	originLocalCache = new OriginLocalCache();
        	originLocalCache.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        	originLocalCache.setType(cursor.getString(cursor.getColumnIndex("type")));
        	originLocalCache.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        	originLocalCache.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
        	originLocalCache.setTime(cursor.getString(cursor.getColumnIndex("time")));
            cursor.close();
        }
        return originLocalCache;
	}
	public void deleteLocalOrigin(String userId, String localPath, String title, String time){
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// All four values must match, so a row with the same path but a different time stays.
		sqLiteDatabase.execSQL("delete from OriginLocalCache where localPath=? and userId=? and title=? and time=?",
				new Object[]{localPath, userId, title, time});
	}
	/**
	 * 查询缓存json文件
	 * @param jsonname
	 * @return
	 */
	public JsonCache findJsonCache(String jsonname) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		Cursor c = sqLiteDatabase.rawQuery("select jsonname,content,version from jsoncache where jsonname=?",
				new String[] {jsonname });
		JsonCache jsonCache = null;
		// Only the first row for the name is read; saveJsonCache keeps one row per name by
		// updating instead of inserting.
		if (c.moveToNext()) {
			jsonCache = new JsonCache();
			jsonCache.setJsonname(c.getString(c.getColumnIndex("jsonname")));
			jsonCache.setContent(c.getString(c.getColumnIndex("content")));
			jsonCache.setVersion(c.getString(c.getColumnIndex("version")));
		}else{
			c.close();
		}
		return jsonCache;
	}
	/**
	 * 插入缓存json文件
	 * @param jsonCache
	 */
	public void insertJsonCache(JsonCache jsonCache) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		if (jsonCache != null) {
			// Inserts without checking for an existing name; callers that want one row per name go
			// through saveJsonCache.
			sqliteDatabase.execSQL("insert into jsoncache(jsonname, content, version) values(?,?,?)",
					new Object[] { jsonCache.getJsonname(),jsonCache.getContent(), jsonCache.getVersion() });
		}
	}
	/**
	 * 更新缓存json文件
	 * @param jsonCache
	 */
	public void updateJsonCache(JsonCache jsonCache) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		if (jsonCache != null) {
			// Rewrites content and version of every row with this name, and adds no row when none
			// matches.
			sqLiteDatabase.execSQL("update jsoncache set content=?,version=? where jsonname=?",
					new Object[] { jsonCache.getContent(),jsonCache.getVersion(), jsonCache.getJsonname()});
		}
	}
	/**
	 * 保存缓存json文件
	 * @param jsonCache
	 */
	public void saveJsonCache(JsonCache jsonCache) {
		// Upsert by name: it looks the name up first, inserts on a miss and updates on a hit.
		// jsonCache must not be null, since its name is read before any check.
		JsonCache tempJsonCache = findJsonCache(jsonCache.getJsonname());
		if (tempJsonCache == null) {
			insertJsonCache(jsonCache);
		} else {
			updateJsonCache(jsonCache);
		}
	}
	/**
	 * 根据用户ID，查询文本原创缓存
	 * @param userId
	 * @return
	 */
	public TextOriginalityCache findTextCache(String userId) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		Cursor c = sqLiteDatabase.rawQuery("select id,name,content,userId,submitFlag from tb_text_originality where userId=?",
				new String[] { userId});
		TextOriginalityCache textOriginalityCache = null;
		// Only the first matching row is read; when a user has several drafts, the rest are
		// ignored here.
		if (c.moveToNext()) {
			textOriginalityCache = new TextOriginalityCache();
			textOriginalityCache.setTextTitle(c.getString(c.getColumnIndex("name")));
			textOriginalityCache.setTextContent(c.getString(c.getColumnIndex("content")));
			textOriginalityCache.setUserId(c.getString(c.getColumnIndex("userId")));
			textOriginalityCache.setSubmitFlag(c.getString(c.getColumnIndex("submitFlag")));
			// Column 0 is id because the select lists id first.
			textOriginalityCache.setId(c.getInt(0));
			c.close();
		}
		return textOriginalityCache;
	}
	/**
	 * 插入文本原创缓存
	 * @param textOriginalityCache
	 */
	public void insertTextCache(TextOriginalityCache textOriginalityCache) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		if (textOriginalityCache != null) {
			// The cursor is null when the title or userId is empty, and then the row is inserted
			// with no duplicate check. Otherwise an existing title for the same user blocks the
			// insert.
			Cursor cursor = findTextCache(textOriginalityCache.getTextTitle(), textOriginalityCache.getUserId());
			if((cursor== null)  || !cursor.moveToNext()) {

				sqliteDatabase.execSQL("insert into tb_text_originality(name, content, userId,submitFlag) values(?,?,?,?)",
						new Object[] { textOriginalityCache.getTextTitle(), textOriginalityCache.getTextContent(), 
								textOriginalityCache.getUserId(),textOriginalityCache.getSubmitFlag()});
			}
		}
	}
	/**
	 * 根据文本原创名称和用户ID，查询文本原创缓存
	 * @param textTitle
	 * @param userId
	 * @return
	 */
	public Cursor findTextCache(String textTitle, String userId) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// Returns null instead of a cursor when either key is empty, so callers must check for
		// null before moving it.
		if(!TextUtils.isEmpty(textTitle) && !TextUtils.isEmpty(userId)){
			cursor = sqLiteDatabase.rawQuery("select * from tb_text_originality where name=? and userId=?",
					new String[] {textTitle, userId});
		}
		return cursor;
	}
	public void deleteAllTextCache(String userId){
		SQLiteDatabase sQLiteDatabase = dbHelper.getWritableDatabase();
		// Removes every draft of this user, not only the one with a given title.
		sQLiteDatabase.execSQL("delete from tb_text_originality where userId=?", new String[]{userId});
	}
	/**
	 * 若该用户已缓存同名文本，则删除该用户的全部文本缓存
	 * @param textTitle
	 * @param userId
	 */
	public void checkTextTable(String textTitle, String userId) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("select * from tb_text_originality where name=? and userId=?",
				new String[] {textTitle, userId});
		if(cursor != null && cursor.moveToNext()){
			deleteAllTextCache(userId);
		}
	}

    public void saveLocalOrigin(OriginLocalCache originLocalCache) {
        if (originLocalCache != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Inserts with no duplicate check, so calling it twice for the same file leaves two
            // rows, and obtainLocalOriginsTotal counts both.
            db.execSQL("insert into OriginLocalCache(title, type, userId, localPath, time) values(?,?,?,?,?)",
                    new Object[]{originLocalCache.getTitle(), originLocalCache.getType(), originLocalCache.getUserId(), originLocalCache.getLocalPath(), originLocalCache.getTime()});
        }
    }

    public void updateTextCache(TextOriginalityCache textOriginalityCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (textOriginalityCache != null) {
            // The title and userId are both new values and where keys, so the keys stay the same and only
            // the other columns change.
            db.execSQL("update tb_text_originality set name=?,content=?,userId=?,submitFlag=? where name=? and userId=?",
                    new Object[]{textOriginalityCache.getTextTitle(), textOriginalityCache.getTextContent(),
                            textOriginalityCache.getUserId(), textOriginalityCache.getSubmitFlag(), textOriginalityCache.getTextTitle(),
                            textOriginalityCache.getUserId()});
        }
    }

    /**
     * Reads only the first row whose name equals textName. Returns null when none match.
     * (findTextCache(String) here looks up by userId, hence the name.)
     */
    public TextOriginalityCache findTextCacheByName(String textName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 参数
        String[] whereArgs = {textName};

        //执行查询
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            // Runs the query through NBSSQLiteInstrumentation.rawQuery, with the same SQL and
            // arguments as the plain branch below.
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

    public TextOriginalityCache findLastestText(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 参数
        String[] whereArgs = {userId};
        //执行查询
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            // The same instrumented query as findTextCacheByName, filtered by user instead of by
            // name.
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

    public OriginLocalCache findLocalOrigin(String userId,String time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = {userId,time};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "select title,type,userId,localPath,time from OriginLocalCache where userId=? and time=?", whereArgs);
        } else {
            cursor = db.rawQuery("select title,type,userId,localPath,time from OriginLocalCache where userId=? and time=?", whereArgs);
        }
        // Unlike the four-argument lookup, this returns a blank OriginLocalCache with unset fields
        // rather than null when nothing matches, so callers must test a field, not null.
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
     * Parameters come as time then userId, the reverse of findLocalOrigin(userId, time). It
     * removes rows only and leaves the media folder on disk.
     */
    public void deleteLocalOrigin(String time,String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from OriginLocalCache where time=? and userId=?", new Object[]{time,userId});
    }

    public void deleteAllTextCache() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db instanceof SQLiteDatabase) {
            // Clears the drafts of all users.
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, "delete from tb_text_originality");
        } else {
            db.execSQL("delete from tb_text_originality");
        }
    }

    /**
     * Returns the time of the last row the query yields for the user. moveToLast fails on an empty
     * cursor, so a user with no rows gets the empty string.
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
