/*
 * Opens or creates the SQLite database pkgNameCareList.db at version 1; on first creation it makes
 * a careList table with an autoincrement id and a pkgName text column.
 */
package com.lanvevex.paysdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CareListDbHelper extends SQLiteOpenHelper {
    public CareListDbHelper(Context context) {
        super(context, "pkgNameCareList.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE careList (id integer primary key autoincrement, pkgName varchar(40))");
    }

    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
