/*
 * Stores pairs of an id and a cw text value in table "chengwei" of "chengwei.db". open assigns the
 * writable database that every other data method uses, so it must run first; close closes the
 * helper. Rows can be added, changed by id, removed by cw or all at once, and read back either in
 * full or by cw.
 */
package com.zt.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChengWDB {
	private static final String KEY_ID = "key_id";
	private static final String CHENGWEI = "cw";
	
	
	private static final String DATABASE_NAME = "chengwei.db"; 
	private static final String DATABASE_TABLE = "chengwei";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE ="create table  "+ DATABASE_TABLE+ "  (" 
			+KEY_ID+ " TEXT PRIMARY KEY, " 
			+CHENGWEI+ " TEXT);";
			

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public ChengWDB(Context ctx) 
	{
		this.context = ctx;   
		DBHelper = new DatabaseHelper(context); 
	}
	       
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);  
			
		}
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{

			// A version change drops the table, erasing all rows, and then recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}


	public SQLiteDatabase open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		Cursor cursor=getAll();
		cursor.close();
		return db;
	}

	public void close()
	{
		if(DBHelper!=null)
		{
			DBHelper.close();	
		}
	}
	
	/**
	 * Returns the new row ID, or -1 if the insert fails, as when id is already a key_id.
	 */
	public long insert(String id,String cw)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(this.CHENGWEI, cw);
		
		
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	public int delete_all()
	{
		return db.delete(DATABASE_TABLE, null,null);
	}
	public int delete(String cw) {
		// Removes every row whose cw equals the argument and returns how many were removed.
		// String.valueOf turns a null argument into the text "null", which matches only rows
		// holding that text.
		return db.delete(DATABASE_TABLE,"cw=?",new String[] {String.valueOf(cw)});
	}
	public int update(String id,String cw) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(CHENGWEI,cw);
		// Matches on key_id, so at most one row changes and 0 comes back when the id is absent;
		// key_id is rewritten with its own value.
		return db.update(DATABASE_TABLE, initialValues, KEY_ID+"=?",	new String[] {String.valueOf(id)});
	}

	public Cursor getAll() 
	{
		Cursor cur=db.query(DATABASE_TABLE,null, null, null, null,	null, KEY_ID);
		return cur;
	}
	public Cursor getBycw(String cw) throws SQLException 
	{
		// Returns key_id and cw for the rows with the given cw, in no set order.
		Cursor cur=db.query(true,DATABASE_TABLE, new String[] {KEY_ID,CHENGWEI,}, 
				CHENGWEI+"=?", 
				new String[] {String.valueOf(cw)}, null, null, null, null);
		return cur;
	}

  }
