/*
 * Reads and writes word rows in the wrdt table of we.db, mapping each row to a WordObj and back.
 * Every query selects its columns in the order ID, PID, A, ATR, ST, TP, indate, and the readers
 * rely on those positions when filling the WordObj; indate is selected but never read back. The
 * table itself is created by CategoryData.onCreate on the same file, since this helper's onCreate
 * does nothing. Lookups go by ID, by status with a row limit, or over all rows.
 */
package com.ixberio.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixberio.util.WordObj;

import java.util.ArrayList;

public class WordData extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "we.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "wrdt";

	public static final String id = "ID";
	public static final String pid = "PID";
	public static final String st = "ST";
	public static final String a = "A";
	public static final String atr = "ATR";
	public static final String tp = "TP";
	public static final String InDate = "indate";
	
	private static final int READY = 0;
	
	public WordData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops only wrdt; weser in the same file is left as it is.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		onCreate(db);
	}

	public void onDestroy(SQLiteDatabase db) {
		db.close();
	}

	
	/**
	 * Adds a new row; with no unique constraint on ID, calling this twice for the same word stores
	 * two rows, and insertOrThrow raises an SQLException on a failed write.
	 */
	public void insert(WordObj pWord, String pIndate) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(id, "" + pWord.getQid()); // kelime id
		values.put(pid, pWord.getPackageDefId());
		values.put(st, pWord.getStatus());
		values.put(a, pWord.getEngWord());
		values.put(atr, pWord.getTrWord());
		values.put(tp, pWord.getWType()); // max uzunluk 10
		values.put(InDate, pIndate);
		
		if (values != null)
		      db.insertOrThrow(TABLE_NAME, null, values);
		
	}
	
	
   public boolean update(WordObj pWord, String pIndate) {
	      SQLiteDatabase db = this.getWritableDatabase();      
	      ContentValues values = new ContentValues();
	      
			values.put(pid, pWord.getPackageDefId());
			values.put(st, pWord.getStatus());
			values.put(a, pWord.getEngWord());
			values.put(atr, pWord.getTrWord());
			values.put(tp, pWord.getWType()); // max uzunluk 10
			values.put(InDate, pIndate);	      
	      
	      // Rows are matched on ID alone and ID itself is not rewritten; true means at least one
	      // row changed, so a word that was never inserted returns false.
	      String where = id + "=" + pWord.getQid();	
		  return db.update(TABLE_NAME, values, where, null) > 0;
  }
  	

	public WordObj GetById(int pId) {
		WordObj ret = null;

		String[] columns = new String[] { id, pid, a, atr,
				st, tp, InDate };

		// If several rows share the ID, the loop below keeps the last one; no match returns null.
		final String WHERE = "id=" + pId;

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.query(WordData.TABLE_NAME, columns, WHERE, null, null,
				null, null);

		if (!c.moveToFirst()) {
			c.close();
			return ret;
		}

		do {
			ret = new WordObj();
			ret.setQid(c.getInt(0));
			ret.setPackageDefId(c.getInt(1));
			ret.setEngWord(c.getString(2));
			ret.setTrWord(c.getString(3));
			ret.setStatus(c.getInt(4));
			ret.setWType(c.getString(5));

		} while (c.moveToNext());

		c.close();

		return ret;
	}
	
	public ArrayList<WordObj> GetByStatus(int pStatus, int pCount) {
		ArrayList<WordObj> ret = null;

		String[] columns = new String[] { id, pid, a, atr,
				st, tp, InDate };

		final String WHERE = st+"=" + pStatus;

		
		SQLiteDatabase db = this.getReadableDatabase();

		// The last argument is the LIMIT clause, so pCount 20 returns at most 20 rows with status
		// pStatus, in no set order.
		Cursor c = db.query(WordData.TABLE_NAME, columns, WHERE, null, null,
				null, null,""+pCount);

		// No match returns null, not an empty list, so callers must check for null.
		if (!c.moveToFirst()) { 
			c.close(); 
			return ret; 
		}
		
		ret = new ArrayList<WordObj>();
		do {
			WordObj word = new WordObj();
			word.setQid(c.getInt(0));
			word.setPackageDefId(c.getInt(1));
			word.setEngWord(c.getString(2));
			word.setTrWord(c.getString(3));
			word.setStatus(c.getInt(4));
			word.setWType(c.getString(5));

			if (word != null)
				ret.add(word);

		} while (c.moveToNext());

		c.close();

		return ret;

	}
	

	public ArrayList<WordObj> GetAll() {
		ArrayList<WordObj> ret = null;

		String[] columns = new String[] { id, pid, a, atr,
				st, tp, InDate };
		
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);

		// An empty table likewise gives null instead of an empty list.
		if (!c.moveToFirst()) { c.close(); return ret; }
		
		ret = new ArrayList<WordObj>();
		do {
			WordObj word = new WordObj();
			word.setQid(c.getInt(0));
			word.setPackageDefId(c.getInt(1));
			word.setEngWord(c.getString(2));
			word.setTrWord(c.getString(3));
			word.setStatus(c.getInt(4));
			word.setWType(c.getString(5));

			ret.add(word);

		} while (c.moveToNext());

		c.close();

		return ret;

	}
	
	public long count()
	{
		SQLiteDatabase db = this.getReadableDatabase();
	    long cnt  = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
	     
	     return cnt;
	} 	
	
}
