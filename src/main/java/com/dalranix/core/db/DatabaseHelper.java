/*
 * Opens the database file "mjkf_db_name" at version Config.VERSION_CODE; both callbacks are empty,
 * so tables are created only through BaseDBInterface.checkAndCreateTable.
 */
package com.dalranix.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalranix.core.config.Config;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context){
		super(context, "mjkf_db_name", null, Config.VERSION_CODE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
