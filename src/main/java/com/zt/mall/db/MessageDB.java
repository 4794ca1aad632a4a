/*
 * Stores messages (a title, contents, a picture URL, a click URL and a time value, keyed by
 * key_id) in table "mymessage" of "mymessage.db". Call open first, because it assigns the database
 * that insert, delete_all, getAll and get use; close releases it through the helper. getAll lists
 * messages by time in descending order, and get fetches one message by id.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDB {
	private static final String KEY_ID					= "key_id";
	private static final String TITLE				= "title";
	private static final String CONTENT					= "contents";
	private static final String PICURl					= "picurl";
	private static final String CLIKURL					= "clikurl";
	private static final String TIME					= "time";
	private static final String DATABASE_NAME = "mymessage.db";                          
	private static final String DATABASE_TABLE = "mymessage";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE =
			"create table  " + DATABASE_TABLE + "  ("+KEY_ID+ " TEXT PRIMARY KEY, "
			+ TITLE+ " TEXT,"+CONTENT+ " TEXT,"+PICURl+ " TEXT,"+CLIKURL+" TEXT,"+TIME+" TEXT);";
	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	public MessageDB(Context ctx) {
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

			// Upgrading erases all messages by dropping the table and recreating it.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		// This must run after db is set, because getAll reads it; the cursor is closed and
		// discarded.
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
	 * Returns the new row ID, or -1 if the insert fails, as for an id already stored.
	 */
	public long insert(String id,String title,String content,String picurl,String clikurl,String time) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.TITLE, title);
		initialValues.put(this.CONTENT,content);
		initialValues.put(this.PICURl,picurl);
		initialValues.put(this.CLIKURL,clikurl);
		initialValues.put(this.TIME,time);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	public int delete_all()
	{
		return db.delete(DATABASE_TABLE, null,null);
	}
	/**
	 * 
	 * 
	 * 
	 * 查询消息数据库中 所有的消息
	 * */
	public Cursor getAll() {
		// time is a TEXT column, so DESC compares strings: "9" lists above "10". For digit strings
		// of equal length the order matches numeric order.
		Cursor cur=db.query(DATABASE_TABLE, null, null, null, null, null, TIME+" DESC");
		return cur;
	}
	
	
	/**
	 * 
	 * 
	 * 
	 * 通过id查询某一条数据消息
	 * */
	public Cursor get(String id) throws SQLException 
	{
		// Returns at most one row, since key_id is the primary key; an empty cursor means no
		// message has that id.
		Cursor cur=db.query(true,DATABASE_TABLE, new String[] {KEY_ID,TITLE,CONTENT,PICURl,CLIKURL,TIME}, 
				KEY_ID+"=?", 
				new String[] {String.valueOf(id)}, null, null, null, null);
		return cur;
	}
	 
  }
