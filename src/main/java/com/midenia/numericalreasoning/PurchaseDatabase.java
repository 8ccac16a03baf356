/*
 * Keeps owned product ids in a one-table SQLite file. The helper creates the table the first time
 * the file is opened, and each query opens the database on demand through the helper.
 */
package com.midenia.numericalreasoning;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own record of owned products: one row per product, its id in the _id column.
 */
public class PurchaseDatabase 
{
	static final String DATABASE_NAME = "purchase.db";
	static final String PURCHASED_ITEMS_TABLE = "purchased";
	
	private final DatabaseHelper mDatabaseHelper;
	
	public PurchaseDatabase(Context context) 
	{
		mDatabaseHelper = new DatabaseHelper(context);
	}
	
	public Cursor queryAllPurchasedItems() 
	{
		// All-null arguments return every row and every column; the caller owns the returned
		// cursor and must close it.
		return mDatabaseHelper.getReadableDatabase().query(PURCHASED_ITEMS_TABLE, null, null, null, null, null, null);
	}
	
	public void close() 
	{
		mDatabaseHelper.close();
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		public DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// A primary key on _id makes a second insert of the same product fail, so each product
			// appears at most once.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + PURCHASED_ITEMS_TABLE + " (_id TEXT PRIMARY KEY)");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
		}
	}
}
