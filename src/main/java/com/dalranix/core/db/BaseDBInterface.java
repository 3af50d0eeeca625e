/*
 * Lazily creates one SQLiteOpenHelper shared by all callers, with every access guarded by mLock.
 * openDatabase returns a writable database and rebuilds the helper after an SQLiteException.
 * checkAndCreateTable takes the table name from a Dto's simple class name, checks sqlite_master,
 * and runs the Dto's create SQL only if the table is absent.
 */
package com.dalranix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalranix.core.app.ExApplication;

/**
 * Provide entry portal to access SQLiteHelper.
 */
public class BaseDBInterface {

	/**
	 * Null until first use, and reset to null by close or by a failed open.
	 */
	private static SQLiteOpenHelper DBHelper;
	/**
	 * Java monitors are reentrant, so nested calls such as isTableExist inside checkAndCreateTable
	 * re-enter this lock without blocking.
	 */
	protected static final Object mLock = new Object();

	private static SQLiteOpenHelper getDatabaseHelper() {
		synchronized (mLock) {
			if (DBHelper == null)
				DBHelper = new DatabaseHelper(ExApplication.Get());
			return DBHelper;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	protected static SQLiteDatabase openDatabase() {
		synchronized (mLock) {
			try {
				SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
				// A read-only handle is closed and a writable one is requested again.
				if (db.isReadOnly()) {
					db.close();
					db = getDatabaseHelper().getWritableDatabase();
				}
				return db;
			} catch (SQLiteException ex) {
				// Discards the helper and retries once with a fresh one; a second failure
				// propagates to the caller.
				getDatabaseHelper().close();
				DBHelper = null;
				return getDatabaseHelper().getWritableDatabase();
			}
		}
	}

	protected static void close() {
		synchronized (mLock) {
			try {
				openDatabase().close();
				getDatabaseHelper().close();
				DBHelper = null;
			} catch (Exception e) {
			}

		}
	}

	protected static boolean isTableExist(String tableName) {
		boolean ret = false;
		synchronized (mLock) {
			SQLiteDatabase db = openDatabase();
			// A row exists only when a table with that exact name is present; the name is trimmed
			// and bound as a parameter.
			String sql = "SELECT 1 FROM sqlite_master where type='table' and name=?";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			ret = cursor.moveToNext();
			cursor.close();
		}
		return ret;
	}

	/**
	 * Needs an accessible no-argument constructor; if instantiation fails, the stack trace is
	 * printed and no table is created.
	 */
	public static void checkAndCreateTable(Class<? extends Dto> clz) {
		try {
			checkAndCreateTable(clz.newInstance());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static <T extends Dto> void checkAndCreateTable(T dto) {

		synchronized (mLock) {
			// For example, Test maps to table "Test", matching Dto.getTableName.
			String tableName = dto.getClass().getSimpleName();
			if (!isTableExist(tableName)) {
				String createSql = dto.getCreateSQL();
				SQLiteDatabase db = BaseDBInterface.openDatabase();
				db.execSQL(createSql);
			}
		}
	}
}
