/*
 * Stand-in for the NetworkBench (Tingyun) instrumentation (com.networkbench.agent.impl.instrumentation), used
 * because the agent is not served as a jar. It only hands each call on to the platform/Gson method it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NBSSQLiteInstrumentation {

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}
