/*
 * Keeps carousel entries (an image URL, a click action and a sort value, keyed by key_id) in table
 * "message" of file "message.db". Call open first to assign the writable database, then insert,
 * delete_all or getAll, and close at the end. Every data method reads the db field that open sets,
 * so calling one before open throws NullPointerException.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarouselDB {
	private static final String KEY_ID					= "key_id";
	private static final String imgUrl				= "imgUrl";
	private static final String clickEvent					= "clickEvent";
	private static final String sort					= "sort";

	private static final String DATABASE_NAME = "message.db";
	private static final String DATABASE_TABLE = "message";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE ="create table  " + DATABASE_TABLE + "  ("+KEY_ID+ " TEXT PRIMARY KEY, "
			+ imgUrl+ " TEXT,"+clickEvent+ " TEXT,"+ sort+" TEXT);";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	public CarouselDB(Context ctx) {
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

			// Any version change drops the table and recreates it empty, so every stored row is
			// lost.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		// getAll reads db, so this call must come after the assignment above; the cursor is closed
		// at once and nothing from it is kept.
		Cursor cursor=getAll();
		cursor.close();
		return db;
	}

	public void close() {
		if(DBHelper!=null)
		{
			DBHelper.close();	
		}
	}
	/**
	 * this.imgUrl and the like are the static column names, while the bare names are the parameter
	 * values. Returns the new row ID, or -1 when the insert fails, as for an id already stored.
	 */
	public long insert(String id,String imgUrl,String clickEvent,String sort) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.imgUrl, imgUrl);
		initialValues.put(this.clickEvent,clickEvent);
		initialValues.put(this.sort,sort);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	public int delete_all()
	{
		return db.delete(DATABASE_TABLE, null,null);
	}
	public Cursor getAll() {
		// Rows are ordered by key_id compared as text, so "10" sorts before "9".
		Cursor cur=db.query(DATABASE_TABLE, null, null,null, null, null, KEY_ID);
		return cur;
	}
}
