/*
 * Reads and writes package names in the careList table of the database opened through
 * CareListDbHelper. Each method gets the database, runs one query or statement and closes it, so
 * no connection is kept between calls. addCare calls isCared first, so adding a name that is
 * already listed changes nothing and still reports success.
 */
package com.lanvevex.paysdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvevex.paysdk.db.CareListDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表数据库操作类
 * 
 */
public final class CareListDao {
    /**
     * 数据库Helper
     */
    private CareListDbHelper dbHelper = null;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public CareListDao(final Context context) {
        dbHelper = new CareListDbHelper(context);
    }

    /**
     * 获取关注列表
     * 
     * @return
     */
    public List getCareList() {
        // Returns every pkgName in the order the query yields rows, or null if the database is not
        // open; an empty table gives an empty list.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            List careList = new ArrayList();
            final Cursor cursor = db.rawQuery("select * from careList",
                    null);
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                careList.add(pkgName);
            }
            cursor.close();
            db.close();
            return careList;
        } else {
            return null;
        }
    }

    /**
     * 是否已在列表
     * 
     * @param pkgName
     *            待检项
     * @return
     */
    public boolean isCared(final String pkgName) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean result = false;
        if (db.isOpen()) {
            // The package name is bound as an argument, so it needs no escaping.
            final Cursor cursor = db.rawQuery(
                    "select * from careList where pkgName=?",
                    new String[] { pkgName });
            // Any matching row makes the result true; the value read is not used.
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex("pkgName"));
                result = true;
            } else {
                result = false;
            }
            cursor.close();
            db.close();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 添加关注
     * 
     * @param pkgName
     *            待添加项
     * @return
     */
    public boolean addCare(final String pkgName) {
        // isCared opens and closes its own connection before the writable one is opened here.
        boolean isCared = isCared(pkgName);
        boolean result = true;
        if (!isCared) {
            final SQLiteDatabase db = dbHelper
                    .getWritableDatabase();
            if (db.isOpen()) {
                // Adds one row; a failing statement throws out of this method rather than
                // returning false.
                db.execSQL("insert into careList(pkgName) values(?)",
                        new Object[] { pkgName });
                db.close();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 移除关注
     * 
     * @param pkgName
     *            待删除项
     * @return
     */
    public boolean removeCare(final String pkgName) {
        final SQLiteDatabase db = dbHelper
                .getWritableDatabase();
        boolean result = true;
        if (db.isOpen()) {
            // Deletes every row with this name; removing a name that is not listed still returns
            // true.
            db.execSQL("delete from careList where pkgName=?",
                    new Object[] { pkgName });
            db.close();
        } else {
            result = false;
        }
        return result;
    }

}
