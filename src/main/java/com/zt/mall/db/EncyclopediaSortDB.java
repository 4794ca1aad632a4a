/*
 * Caches encyclopedia categories in table "Encyclopediasort" of "Encyclopediasort.db"; each row
 * holds a name, an icon URL, its own DataCode, a parent code and parent name, and a text sort key.
 * After open assigns the writable database, callers fill the table with insert, clear it with
 * delete_all, and read either all rows or the rows under one parent code through getByparentId.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EncyclopediaSortDB {
	private static final String KEY_ID = "key_id";
	private static final String name = "name";
	private static final String iconUrl = "iconUrl";
	private static final String parentDataCode = "parentDataCode";
	private static final String parentName = "parentName";
	private static final String DataCode = "DataCode";
	private static final String sort = "sort";

	private static final String DATABASE_NAME = "Encyclopediasort.db";
	private static final String DATABASE_TABLE = "Encyclopediasort";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "create table  " + DATABASE_TABLE + "  (" + KEY_ID + " TEXT PRIMARY KEY, " + name + " TEXT," + iconUrl + " TEXT," + parentDataCode + " TEXT," + parentName
			+ " TEXT," + DataCode + " TEXT," + sort + " TEXT);";// sort编号的排序

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public EncyclopediaSortDB(Context ctx) {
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

			// A version change drops the table with its rows, then recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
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
	 * The parameters shadow the column-name constants, so this.name and the like name the columns
	 * while the bare names are the values. Returns the new row ID, or -1 on failure, such as a
	 * repeated id.
	 */
	public long insert(String id, String name, String iconUrl, String parentDataCode, String parentName, String DataCode, String sort) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.name, name);
		initialValues.put(this.iconUrl, iconUrl);
		initialValues.put(this.parentDataCode, parentDataCode);
		initialValues.put(this.parentName, parentName);
		initialValues.put(this.DataCode, DataCode);
		initialValues.put(this.sort, sort);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public int delete_all() {
		return db.delete(DATABASE_TABLE, null, null);
	}

	public Cursor getAll() {
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null, KEY_ID);
		return cur;
	}

	public Cursor getByparentId(String parentDataCode) throws SQLException {
		// Returns key_id, name, iconUrl and DataCode of the rows whose parentDataCode equals the
		// argument. Rows are ordered by sort compared as text, so "10" comes before "2". Here
		// this.parentDataCode is the column and the bare parameter is the value.
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, name, iconUrl, DataCode }, this.parentDataCode + "=?", new String[] { String.valueOf(parentDataCode) }, null, null, sort, null);
		return cur;
	}
}
