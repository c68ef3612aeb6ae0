/*
 * Keeps a local SQLite table of Google Play purchases for each device Google account, so the rows
 * outlive the process. saveRecord inserts one row, loadRecords reads the current account's rows
 * newest first, and deleteRecord removes rows by account and product id. All three share one
 * lazily created RecordDbHelper and close it when they finish, so each call reopens the database.
 */
package com.lanvevex.paysdk.wallet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

public final class GooglePayRecordStore {

	
	/**
	 * The outcome of a write: a success flag plus a readable message.
	 */
	public static final class OperationResult{
		public boolean success;
		public String message;
		
		public OperationResult(boolean hasSuccess, String msg) {
			super();
			success = hasSuccess;
			message = msg;
		}
	}

	/**
	 * Created on first use with the first caller's context, then reused by every method.
	 */
	private static RecordDbHelper dbHelper;

	/**
	 * Errors from opening the database or inserting are returned as a failed OperationResult
	 * instead of being thrown.
	 */
	public static OperationResult saveRecord(Context context, GooglePayInfo data) {
		if (dbHelper == null) {
			dbHelper = new RecordDbHelper(context);
		}

		OperationResult ret = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put(RecordDbHelper.ACOUNNT, getAccountName(context));
			cv.put(RecordDbHelper.SKUID, data.getProductId());
			cv.put(RecordDbHelper.CPORDERID, data.getPayload());
			cv.put(RecordDbHelper.TOKEN, data.getCpOrderId());
			// The insert time is stored in whole seconds, and loadRecords sorts on it newest
			// first.
			cv.put(RecordDbHelper.INSERT_TIME, System.currentTimeMillis() / 1000);
			// A null or empty wallet package is stored as an empty string, so new rows never hold
			// null in this column.
			if (TextUtils.isEmpty(data.getWalletPackage()))
				cv.put(RecordDbHelper.GAMIWALLETPN, "");
			else
				cv.put(RecordDbHelper.GAMIWALLETPN, data.getWalletPackage());

			// SQLiteDatabase.insert returns -1 on failure and otherwise the new row id.
			long result = db.insert(RecordDbHelper.TABLE_GAMIPLAY, null, cv);
			if (result != -1)
				ret = new OperationResult(true, "No error.");
			else {
				ret = new OperationResult(false, "An error occurs when inserting to the db.");
			}
		}
		catch (Exception e) {
			ret = new OperationResult(false, "An error occurs when opening the db.");
		}

		dbHelper.close();
		return ret;
	}

	/**
	 * Returns null, not an empty list, when the account has no rows. Unlike the two write methods,
	 * it passes an open or query failure straight to the caller.
	 */
	public static ArrayList loadRecords(Context context) {
		ArrayList records = null;
		if (dbHelper == null) {
			dbHelper = new RecordDbHelper(context);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selection = RecordDbHelper.ACOUNNT + " = ?";
		String[] selectionArgs = { getAccountName(context) };
		String sortOrder = RecordDbHelper.INSERT_TIME + " desc";
		Cursor cursor = db.query(RecordDbHelper.TABLE_GAMIPLAY, null, selection, selectionArgs, null, null, sortOrder);
		final int itemCount = cursor.getCount();
		if (itemCount > 0) {
			records = new ArrayList();

			int nSkuid = cursor.getColumnIndex(RecordDbHelper.SKUID);
			int nCpOrderId = cursor.getColumnIndex(RecordDbHelper.CPORDERID);
			int nToken = cursor.getColumnIndex(RecordDbHelper.TOKEN);
			int nPn = cursor.getColumnIndex(RecordDbHelper.GAMIWALLETPN);
			// Each row becomes a GooglePayInfo built from the skuid, cporderid, token and package
			// columns, in that order.
			for (int i = 0; i < itemCount && cursor.moveToNext(); i++) {
				records.add(new GooglePayInfo(cursor.getString(nSkuid), cursor.getString(nCpOrderId), cursor.getString(nToken), cursor.getString(nPn)));
			}
		}

		cursor.close();
		cursor = null;

		dbHelper.close();

		return records;
	}

	/**
	 * Deletes every row for this account and product id, so duplicate rows go together. Deleting
	 * zero rows returns a failure result.
	 */
	public static OperationResult deleteRecord(Context context, GooglePayInfo info) {
		if (dbHelper == null) {
			dbHelper = new RecordDbHelper(context);
		}

		OperationResult ret = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			String selection = RecordDbHelper.ACOUNNT + " = ? AND " + RecordDbHelper.SKUID + " = ?";
			String[] selectionArgs = { getAccountName(context), info.getProductId() };
			if (db.delete(RecordDbHelper.TABLE_GAMIPLAY, selection, selectionArgs) != 0)
				ret = new OperationResult(true, "No error.");
			else {
				ret = new OperationResult(false, "No row has been affected in deleting local record.");
			}
		}
		catch (Exception e) {
			ret = new OperationResult(false, "An error occurs when opening the db.");
		}

		dbHelper.close();
		return ret;
	}

	/**
	 * The first Google account on the device keys the rows. With no such account, all rows share
	 * "NoAccount".
	 */
	private static String getAccountName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : "NoAccount";
	}

	/**
	 * The database file has the same name as the table.
	 */
	private static final class RecordDbHelper extends SQLiteOpenHelper {
		private static final int VERSION = 7;
		private static final String TABLE_GAMIPLAY = "gamiplay_gp_records";
		private static final String ACOUNNT = "account";
		private static final String SKUID = "skuid";
		private static final String CPORDERID = "cporderid";
		private static final String TOKEN = "token";
		private static final String INSERT_TIME = "inserttime";
		private static final String GAMIWALLETPN = "gamiwalletpn";
		private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GAMIPLAY + " (" + ACOUNNT + " TEXT, "
				+ SKUID + " TEXT, " + CPORDERID + " TEXT, " + TOKEN + " TEXT, " + INSERT_TIME + " INTEGER, " + GAMIWALLETPN + " TEXT)";

		public RecordDbHelper(Context context) {
			this(context, TABLE_GAMIPLAY);
		}

		private RecordDbHelper(Context context, String dbName) {
			super(context, dbName, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE);
		}

		/**
		 * Upgrades from versions 1 to 5 lose their data, because the table is dropped and
		 * recreated. Version 6 only gains the package column and keeps its rows. The steps run
		 * inside a transaction that is committed at the end.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				db.beginTransaction();
				switch(oldVersion) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAMIPLAY);
						onCreate(db);
						break;

					case 6:
						db.execSQL("ALTER TABLE " + TABLE_GAMIPLAY + " ADD COLUMN " + GAMIWALLETPN + " TEXT");
						// fall through
					default:
						break;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}
}
