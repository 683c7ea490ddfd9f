/*
 * Opens the app's SQLite database, version 1, through a lazily created singleton bound to the
 * application instance. On first creation it makes the speech-control history table, which has an
 * autoincrement id and request, time and response text columns. It first checks sqlite_master so
 * the CREATE statement is not run against an existing table.
 */
package com.quavidex.cgenie.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavidex.cgenie.CGenieApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "music.db";
    private static DatabaseHelper mInstance;
    private final String tableSpeechCtrHistory = "speechctrhistory";

    public final String SPEECHCTRHISTORY = "CREATE TABLE " + tableSpeechCtrHistory + "("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + "request VARCHAR(256),"
            + "time VARCHAR(20) ,"
            + "response VARCHAR(256)"
            + ");";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one helper; it needs
     * CGenieApplication.getInstance to be available.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(CGenieApplication.getInstance());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!checkTable(db, tableSpeechCtrHistory)) {
            db.execSQL(SPEECHCTRHISTORY);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 检查是否存在表
     */
    private boolean checkTable(SQLiteDatabase db, String table) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // sqlite_master lists every schema object, so this matches any table, index or view
            // with that name.
            String query = "select * from sqlite_master where name = ?";
            cursor = db.rawQuery(query, new String[]{table});
            if (cursor != null && cursor.moveToFirst()) {//若存在 则返回true
                result = true;
            }
        } catch (Exception e) {//否则返回false
            // Any query error is treated as a missing table, which lets onCreate go on to attempt
            // the CREATE.
            result = false;
        } finally {
            // Closed in finally so the cursor is released on both the found and the error paths.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;

    }

}
