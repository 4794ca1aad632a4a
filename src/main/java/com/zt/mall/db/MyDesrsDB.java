/*
 * Holds fuller person records in table "mydesrs" of "mydesrs.db". They have the same cw, name,
 * cstime, phone, address and ssq as DearStzkDB, plus the pairs stzk/stzkid, grah/grahid and
 * jk/jkid and a cwid, all as text, keyed by key_id. open must come first, since it assigns the
 * database that every data method uses. insert and update take the same 14 arguments in table
 * column order; update and get select by key_id, while delete and getBycw select by cw.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDesrsDB {
	private static final String KEY_ID = "key_id";
	private static final String CHENGWEI = "cw";
	private static final String NAME = "name";
	private static final String CSTIME = "cstime";
	private static final String PHONE = "phone";
	private static final String ADDRESS = "address";
	private static final String SSQ = "ssq";
	private static final String STZK = "stzk";
	private static final String STZKID = "stzkid";
	private static final String GRAH = "grah";
	private static final String GRAHID = "grahid";
  private static final String JK					= "jk";
  private static final String JKID					= "jkid";
  private static final String CHENGWEIID					= "cwid";

	private static final String DATABASE_NAME = "mydesrs.db";
	private static final String DATABASE_TABLE = "mydesrs";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The table has fourteen TEXT columns. insert, update, get and getBycw all list them in this
	 * same order, so a new column has to be added to each of them.
	 */
	private static final String DATABASE_CREATE = "create table  " + DATABASE_TABLE + "  (" + KEY_ID + " TEXT PRIMARY KEY, " + CHENGWEI + " TEXT," + NAME + " TEXT," + CSTIME + " TEXT," + PHONE + " TEXT," + ADDRESS + " TEXT,"
			+ SSQ + " TEXT," + STZK + " TEXT," + STZKID + " TEXT," + GRAH + " TEXT," + GRAHID + " TEXT," +JK + " TEXT," +JKID + " TEXT," +CHENGWEIID + " TEXT);";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public MyDesrsDB(Context ctx) {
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

			// A version change drops the table and recreates it, so every stored record is lost.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		// getAll uses db, so this call must follow the assignment above; the cursor is closed at
		// once.
		Cursor cursor = getAll();
		cursor.close();
		return db;
	}

	public void close() {
		if (DBHelper != null) {
			DBHelper.close();
		}
	}

	/**
	 * The arguments map one to one onto the columns in declaration order. Swapping two of these
	 * String arguments still compiles but stores each value in the wrong column. Returns the new
	 * row ID, or -1 when the insert fails, as for an existing key_id.
	 */
	public long insert(String id, String cw, String name, String cstime, String phone, String address, String ssq, String stzk, String stzkid, String grah, String grahid, String jk, String jkid, String cwid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.CHENGWEI, cw);
		initialValues.put(this.NAME, name);
		initialValues.put(this.CSTIME, cstime);
		initialValues.put(this.PHONE, phone);
		initialValues.put(this.ADDRESS, address);
		initialValues.put(this.SSQ, ssq);
		initialValues.put(this.STZK, stzk);
		initialValues.put(this.STZKID, stzkid);
		initialValues.put(this.GRAH, grah);
		initialValues.put(this.GRAHID, grahid);
		initialValues.put(this.JK, jk);
		initialValues.put(this.JKID, jkid);
		initialValues.put(this.CHENGWEIID, cwid);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public int delete_all() {
		return db.delete(DATABASE_TABLE, null, null);
	}

	public int delete(String cw) {
		// Removes every record with this cw and returns the count; String.valueOf turns a null
		// argument into the text "null".
		return db.delete(DATABASE_TABLE, "cw=?", new String[] { String.valueOf(cw) });
	}

	public int update(String id, String cw, String name, String cstime, String phone, String address, String ssq, String stzk, String stzkid, String grah, String grahid, String jk, String jkid, String cwid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.CHENGWEI, cw);
		initialValues.put(this.NAME, name);
		initialValues.put(this.CSTIME, cstime);
		initialValues.put(this.PHONE, phone);
		initialValues.put(this.ADDRESS, address);
		initialValues.put(this.SSQ, ssq);
		initialValues.put(this.STZK, stzk);
		initialValues.put(this.STZKID, stzkid);
		initialValues.put(this.GRAH, grah);
		initialValues.put(this.GRAHID, grahid);
		initialValues.put(this.JK, jk);
		initialValues.put(this.JKID, jkid);
		initialValues.put(this.CHENGWEIID, cwid);
		// Matches on key_id, so at most one row changes. All 14 columns are replaced, with key_id
		// set to the same id, and 0 is returned when no row has that id.
		return db.update(DATABASE_TABLE, initialValues, KEY_ID + "=?", new String[] { String.valueOf(id) });
	}

	public Cursor getAll() {
		// Rows are ordered by key_id compared as text, so "10" sorts before "9".
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ID);
		return cur;
	}

	public Cursor get(String id) throws SQLException {
		// Returns all 14 columns of the row with this key_id, or an empty cursor when no row has
		// it.
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, CHENGWEI, NAME, CSTIME, PHONE, ADDRESS, SSQ, STZK, STZKID, GRAH, GRAHID ,JK, JKID, CHENGWEIID }, KEY_ID + "=?", new String[] { String.valueOf(id) },
				null, null, null, null);
		return cur;
	}

	public Cursor getBycw(String cw) throws SQLException {
		// Same columns as get, for every row whose cw matches, in no set order.
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, CHENGWEI, NAME, CSTIME, PHONE, ADDRESS, SSQ, STZK, STZKID, GRAH, GRAHID ,JK, JKID, CHENGWEIID }, CHENGWEI + "=?",
				new String[] { String.valueOf(cw) }, null, null, null, null);
		return cur;
	}

}
