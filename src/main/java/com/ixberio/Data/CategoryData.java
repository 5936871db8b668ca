/*
 * Opens the SQLite file we.db at version 1 and creates two tables in it: weser, a key-value store
 * where each row has an integer object type, a key, a text payload and a date, and wrdt, a word
 * table that WordData reads and writes through its own helper on the same file. Rows in weser are
 * written by insert, read back by type and key with GetDataFromDb, removed with DeleteFromDb, and
 * listed or counted with all and count. Nothing enforces unique keys, so the same pair can appear
 * more than once.
 */
package com.ixberio.Data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CategoryData extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "we.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_weser = "weser";
	
	public static final String ObjType = "objtype";
	public static final String Key = "key";
	public static final String Data = "data";
	public static final String InDate = "indate";
	
	public static final String TABLE_wrdt = "wrdt";
	
	public static final String id ="ID";
	public static final String pid ="PID";
	public static final String st ="ST";
	public static final String a ="A";
	public static final String atr ="ATR";
	public static final String tp ="TP";	
	
	
	public CategoryData(Context context) {
		super (context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates wrdt as well as weser, since WordData's onCreate creates no table and both
		// helpers share we.db at the same version.
		String sql = "CREATE TABLE " + TABLE_weser + " (" + ObjType + " INTEGER" + ", " + Key + " VARCHAR(50)" + ", " + Data + " TEXT" 
				+ ", " + InDate + " DATE " + ");"; 
					 
        db.execSQL(sql);
        
		sql = "CREATE TABLE " + TABLE_wrdt + " (" + id + " INTEGER" + ", " + pid + " INTEGER" + ", " + st + " INTEGER" + ", " + a + " VARCHAR(300)" 
				+ ", " + atr + " TEXT" + ", " + tp + " VARCHAR(10)" + ", " + InDate + " DATE " + ");"; 
		
		db.execSQL(sql);
	}

	public void onDestroy(SQLiteDatabase db)
	{
		db.close();
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and rebuilds them empty, so stored rows are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_weser);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_wrdt);
		
		onCreate(db);
	}	

	public void insert(int pType, String pKey, String pData, String pDate)	 
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		ContentValues values = new ContentValues();
		
		// The type is stored as its decimal text, for example 3 becomes "3"; insertOrThrow raises
		// an SQLException if the row cannot be written.
		values.put(ObjType, ""+pType); 
		values.put(Key, pKey);
		values.put(Data, pData);
		values.put(InDate, pDate);
		
		// Inserting Row 
		db.insertOrThrow(TABLE_weser, null, values);
	}
	
	public String GetDataFromDb(int pObjType, String pKey)
	{
		String ret = "";
		
		String[] columns = new String[] {
						ObjType,
						Key,
						Data,
						InDate
		}; 
		
		// key is passed as a bound argument
		final String WHERE = ObjType + "=" + pObjType + " and " + Key + "=?" ;
		
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c =db.query(TABLE_weser, columns, WHERE, new String[] { String.valueOf(pKey) }, null, null, null);
		
		// No matching row yields the empty string rather than null.
		if (!c.moveToFirst())	{ 
			c.close(); 
			return ret; 
		}
		
		// the data of the last matching row is returned
		do {
			ret = c.getString(2);
	
		} while (c.moveToNext());
		
		c.close();
		
		
		return ret;
	}
	
	public void DeleteFromDb(int pObjType, String pKey)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		final String WHERE = ObjType + "=" + pObjType + " and " + Key + "=?" ;
	    int cnt = db.delete(TABLE_weser, WHERE, new String[] { String.valueOf(pKey) });
	    if(cnt>0) {
	        Log.i(" CategoryData", " *********" + cnt + " kay\u00fdt  silindi ************************") ;
	    }
	}
	

	public Cursor all(final Activity activity)
	{
		String[] columns = new String[] {
				ObjType,
				Key,
				Data,
				InDate
        }; 
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c =db.query(TABLE_weser, columns, null, null, null, null, null);
		// The activity manages the returned cursor's lifetime, so it is tied to that activity
		// rather than closed here.
		activity.startManagingCursor(c);
	
		return c;
	}	
	
	public long count()
	{
		SQLiteDatabase db = this.getReadableDatabase();
	    // Counts weser rows only, not wrdt.
	    long cnt  = DatabaseUtils.queryNumEntries(db, TABLE_weser);
	 
	     return cnt;
	} 
		  

}
