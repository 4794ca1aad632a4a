/*
 * Keeps a single-table SQLite store, version.db, whose rows are keyed by a text id and hold an app
 * version string and several text update-time columns. A caller builds it with a Context and calls
 * open() before any data method, since every query and write goes through the db field that open()
 * sets. Rows are added with insert, rewritten in full with update or in one column with the two
 * narrower update methods, cleared with delete_all, and read back as Cursors. The caller must
 * close those Cursors.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VersionDB {

	// 存入的字段
	private static final String KEY_ID = "key_id";
	private static final String appVersion = "appVersion";
	private static final String carouselUpTime = "carouselUpTime";
	private static final String goodsTypeUpTime = "goodsTypeUpTime";
	private static final String loreTypeUpTime = "loreTypeUpTime";
	private static final String userInfoUpTime = "userInfoUpTime";
	private static final String userRelativeUpTime = "userRelativeUpTime";

	private static final String DATABASE_NAME = "version.db";
	private static final String DATABASE_TABLE = "version";
	private static final int DATABASE_VERSION = 1;

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * Every column is TEXT, so the version and the times are stored and compared as strings, and
	 * key_id is the primary key, so only one row can exist per id.
	 */
	private static final String DATABASE_CREATE = "create table  version  ("
			+ KEY_ID + " TEXT PRIMARY KEY, " + appVersion + " TEXT,"
			+ carouselUpTime + " TEXT," + goodsTypeUpTime + " TEXT,"
			+ loreTypeUpTime + " TEXT," + userInfoUpTime + " TEXT,"
			+ userRelativeUpTime + " TEXT);";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Raising DATABASE_VERSION makes this drop the table and create it again empty, so every
		 * stored row is lost on upgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS version");
			onCreate(db);
		}

	}

	public VersionDB(Context ctx) {

		this.context = ctx;
		DBHelper = new DatabaseHelper(this.context);
	}

	// ---opens the database---
	public SQLiteDatabase open() throws SQLException {
		// The getAll query runs against the table as soon as it is open, and its cursor is closed
		// at once without reading any rows.
		db = DBHelper.getWritableDatabase();
		Cursor cursor = getAll();
		cursor.close();
		return db;

	}

	// ---closes the database---
	public void close() {
		// After close() the db reference points at a closed connection, so open() must be called
		// again before any data method.
		if (DBHelper != null) {

			DBHelper.close();
		}
	}

	// ---insert a version row into the database---
	public long insert(String key_id, String appVer, String carT,
			String goodsT, String loreT, String userInfo, String userRelT) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, key_id);
		initialValues.put(appVersion, appVer);
		initialValues.put(carouselUpTime, carT);
		initialValues.put(goodsTypeUpTime, goodsT);
		initialValues.put(loreTypeUpTime, loreT);
		initialValues.put(userInfoUpTime, userInfo);
		initialValues.put(userRelativeUpTime, userRelT);
		// Returns the new row id, or -1 when SQLite rejects the row, for example when a row with
		// the same key_id already exists.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public int update(String key_id, String appVer, String carT,
			String goodsT, String loreT, String userInfo, String userRelT) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, key_id);
		initialValues.put(appVersion, appVer);
		initialValues.put(carouselUpTime, carT);
		initialValues.put(goodsTypeUpTime, goodsT);
		initialValues.put(loreTypeUpTime, loreT);
		initialValues.put(userInfoUpTime, userInfo);
		initialValues.put(userRelativeUpTime, userRelT);
		// SQLite column names ignore case, so KEY_ID matches key_id. All seven columns are
		// rewritten, the key with its own value. Returns the number of rows changed, which is 0
		// when no row has that id, since update never adds a row.
		return db.update(DATABASE_TABLE, initialValues,
				"KEY_ID=?", new String[] { String.valueOf(key_id) });
	}

	public int updateCarousel( String key_id, String carT) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, key_id);
		initialValues.put(carouselUpTime, carT);
		// Only the key and the carousel time are written, so the other columns keep their stored
		// values.
		return db.update(DATABASE_TABLE, initialValues, "KEY_ID=?", new String[] { String.valueOf(key_id) });
	}
	
	public int updateuserRelativeUpTime( String key_id,String userRelT) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, key_id);
		initialValues.put(userRelativeUpTime, userRelT);
		return db.update(DATABASE_TABLE, initialValues, "KEY_ID=?", new String[] { String.valueOf(key_id) });
	}

	public int delete_all() {
		// A null where clause deletes every row, and the count deleted is returned.
		return db.delete(DATABASE_TABLE, null, null);
	}

	// ---retrieves all the rows---
	public Cursor getAll() {
		// Rows come back sorted by key_id in text order, so "10" sorts before "9".
		Cursor cur = db.query(DATABASE_TABLE, null, null, null, null, null,
				KEY_ID);

		return cur;
	}

	// ---retrieves a particular row---
	public Cursor get(String key) throws SQLException {
		// Because key_id is the primary key, this cursor holds at most one row, and it starts
		// before that row, so the caller must move to it before reading.
		Cursor cur = db.query(true, DATABASE_TABLE, new String[] { KEY_ID,
				appVersion, carouselUpTime, goodsTypeUpTime, loreTypeUpTime,
				userInfoUpTime, userRelativeUpTime }, "key_id=?", new String[] { String.valueOf(key) },
				null, null, null, null);

		return cur;
	}
}
