/*
 * Keeps person records (cw, name, cstime, phone, address and ssq, keyed by a text key_id) in table
 * "dearstzk" of "dearstzk.db". The usual order is open, which assigns the writable database used
 * by every data method, then any mix of insert, update, delete, delete_all and the queries, then
 * close. update, delete and getBycw select rows by cw, while get selects by key_id.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DearStzkDB {
	private static final String KEY_ID = "key_id";
	private static final String CHENGWEI = "cw";
	private static final String NAME = "name";
	private static final String CSTIME = "cstime";
	private static final String PHONE = "phone";
	private static final String ADDRESS = "address";
	private static final String SSQ = "ssq";

	private static final String DATABASE_NAME = "dearstzk.db";
	private static final String DATABASE_TABLE = "dearstzk";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "create table  " + DATABASE_TABLE + "  (" + KEY_ID + " TEXT PRIMARY KEY, " + CHENGWEI + " TEXT," + NAME + " TEXT," + CSTIME + " TEXT," + PHONE + " TEXT," + ADDRESS + " TEXT,"
			+ SSQ + " TEXT);";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DearStzkDB(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Upgrading drops the table with all its rows and recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		// getAll reads db, so it can run only after the assignment above; its cursor is closed
		// straight away.
		Cursor cursor = getAll();
		cursor.close();
		return db;
	}

	public void close() {
		if (DBHelper != null) {
			DBHelper.close();
		}
	}

	public long insert(String id, String cw, String name, String cstime, String phone, String address, String ssq) {
		// Logs the cw value under the tag "cw--->" before the row is written.
		Log.i("cw--->", cw);
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.CHENGWEI, cw);
		initialValues.put(this.NAME, name);
		initialValues.put(this.CSTIME, cstime);
		initialValues.put(this.PHONE, phone);
		initialValues.put(this.ADDRESS, address);
		initialValues.put(this.SSQ, ssq);
		// Returns the new row ID, or -1 when the insert fails, as for an id already used as
		// key_id.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public int delete_all() {
		return db.delete(DATABASE_TABLE, null, null);
	}

	public int delete(String cw) {
		// Deletes all rows with this cw and returns the count; String.valueOf turns a null
		// argument into the text "null".
		return db.delete(DATABASE_TABLE, "cw=?", new String[] { String.valueOf(cw) });
	}

	public int update(String id, String cw, String name, String cstime, String phone, String address, String ssq) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(CHENGWEI, cw);
		initialValues.put(NAME, name);
		initialValues.put(CSTIME, cstime);
		initialValues.put(PHONE, phone);
		initialValues.put(ADDRESS, address);
		initialValues.put(SSQ, ssq);
		// Selects rows by cw, not by id: every row with that cw has all seven columns, key_id
		// included, overwritten with the arguments. Returns the number of rows changed, 0 if none
		// match.
		return db.update(DATABASE_TABLE, initialValues, CHENGWEI + "=?", new String[] { String.valueOf(cw) });
	}

	public Cursor getAll() {
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ID);
		return cur;
	}

	public Cursor get(String id) throws SQLException {
		// Returns every column of the row with this key_id; at most one row, because key_id is the
		// primary key.
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, CHENGWEI, NAME, CSTIME, PHONE, ADDRESS, SSQ }, KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		return cur;
	}

	public Cursor getBycw(String cw) throws SQLException {
		// Same columns as get, but for all rows whose cw matches, in no set order.
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, CHENGWEI, NAME, CSTIME, PHONE, ADDRESS, SSQ }, CHENGWEI + "=?", new String[] { String.valueOf(cw) }, null, null, null, null);
		return cur;
	}

}
