/*
 * Caches goods categories in table "goodssort" of "goodssort.db"; each row has a name, an icon
 * URL, a DataCode, a parent code and name, and a text sort value. open must run first to assign
 * the database. insert and delete_all then fill and clear the table, and getAll or getByparentId
 * read it back, the latter giving the entries under one parent code in sort order.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoodsSortDB {
	private static final String KEY_ID = "key_id";
	private static final String name = "name";
	private static final String iconUrl = "iconUrl";
	private static final String parentDataCode = "parentDataCode";
	private static final String parentName = "parentName";
	private static final String DataCode = "DataCode";
	private static final String sort = "sort";

	private static final String DATABASE_NAME = "goodssort.db";
	private static final String DATABASE_TABLE = "goodssort";
	private static final int DATABASE_VERSION = 1;
	/**
	 * key_id is declared here without PRIMARY KEY, so repeated ids are stored as separate rows and
	 * insert does not reject them.
	 */
	private static final String DATABASE_CREATE ="create table  " + DATABASE_TABLE + "  ("+KEY_ID+ " TEXT, "
			+ name+ " TEXT,"+iconUrl+ " TEXT,"+parentDataCode+ " TEXT,"+ parentName+" TEXT," +DataCode+ " TEXT,"+ sort
			+" TEXT);";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public GoodsSortDB(Context ctx) {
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

			// Upgrades drop all rows by dropping the table and recreating it.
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
	 * Inside this method the parameters hide the column constants, and this.name and the rest
	 * refer to the static column names. Returns the new row ID, or -1 if the insert fails.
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

	/**
	 * 
	 * 通过父节点的id查询需要导航条目的信息
	 * 
	 */

	public Cursor getByparentId(String parentCode) throws SQLException {
		// The column constant parentDataCode is used directly because the parameter is named
		// parentCode. The query is distinct, so two rows with identical key_id, name, iconUrl and
		// DataCode under one parent come back once. Rows are ordered by sort as text, so "10"
		// comes before "2".
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, name, iconUrl, DataCode }, parentDataCode + "=?", new String[] { String.valueOf(parentCode) }, null, null, sort, null);
		return cur;
	}
}
