/*
 * Creates the SQLite schema for paster data: Paster and HotPaster share the same paster columns,
 * ValidGroup holds a single group ID column, and HotGroup stores an ID with expiration, priority
 * and random-rate integers. LaunchScreenActivity opens it to write local pasters and their group
 * IDs.
 */
package com.tellemex.luantest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

	public DataBase(Context context) {
		// Schema version 1 with no cursor factory, so onCreate runs only when the database file
		// does not exist yet and all four tables are created in one pass.
		super(context, "pasters_data_base", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlStr = "CREATE TABLE " +
				"Paster(pasterGroupID INTEGER," +
				"pasterID INTEGER," +
				"imageName TEXT," +
				"imageURL TEXT," +
				"pasterType TEXT," +
				"width REAL," +
				"height REAL," +
				"shiftScale REAL," +
				"shiftX REAL," +
				"shiftY REAL" +
				")";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE ValidGroup(pasterGroupID INTEGER)";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE HotPaster(" +
				"pasterGroupID INTEGER," +
				"pasterID INTEGER," +
				"imageName TEXT," +
				"imageURL TEXT," +
				"pasterType TEXT," +
				"width REAL," +
				"height REAL," +
				"shiftScale REAL," +
				"shiftX REAL," +
				"shiftY REAL" +
				")";
		db.execSQL(sqlStr);
		
		sqlStr = "CREATE TABLE HotGroup(groupID INTEGER,expirationTime INTEGER,priority INTEGER,randomRate INTEGER)";
		db.execSQL(sqlStr);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
