package com.dalranix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static reads and writes of Dto rows; the table of a Dto is named after its simple class name
 * and is created on first use.
 */
public class DBInterface extends BaseDBInterface {

	/**
	 * @return every row in id order, or null when the table holds none.
	 */
	public static <T extends Dto> List<T> readAll(Class<T> clz) {
		// The table is created first, so a fresh install returns null instead of failing.
		checkAndCreateTable(clz);
		synchronized (mLock) {
			SQLiteDatabase db = openDatabase();
			Cursor cursor = db.query(clz.getSimpleName(), null, null, null, null, null, "id");
			try {
				List<T> list = new ArrayList<T>();
				while (cursor.moveToNext()) {
					list.add(cursorToDto(clz, cursor));
				}
				// An empty table gives null, not an empty list.
				return list.isEmpty() ? null : list;
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * @return the row with the largest id, or null when the table is empty.
	 */
	public static <T extends Dto> Dto readByMaxId(Class<T> clz) {
		checkAndCreateTable(clz);
		synchronized (mLock) {
			SQLiteDatabase db = openDatabase();
			// Ordering by id descending with limit 1 reads only the newest row.
			Cursor cursor = db.query(clz.getSimpleName(), null, null, null, null, null, "id desc", "1");
			try {
				return cursor.moveToNext() ? cursorToDto(clz, cursor) : null;
			} finally {
				cursor.close();
			}
		}
	}

	public static int getRowCount(Class<? extends Dto> clz) {
		checkAndCreateTable(clz);
		synchronized (mLock) {
			// Table names are class names, unquoted, so a Dto class name must be a valid SQL
			// identifier.
			Cursor cursor = openDatabase().rawQuery("select count(*) from " + clz.getSimpleName(), null);
			try {
				cursor.moveToNext();
				return cursor.getInt(0);
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Inserts the dto unless the row with the largest id equals it.
	 * @return the new row id, or -1 when nothing was inserted.
	 */
	public static long insertWithoutEqualsMaxId(Dto dto) {
		checkAndCreateTable(dto);
		synchronized (mLock) {
			// The check and the insert share the lock, which is re-entrant, so two equal dtos
			// inserted together give one row.
			if (dto.equals(readByMaxId(dto.getClass()))) {
				return -1;
			}
			return openDatabase().insert(dto.getTableName(), null, dto.getContentValues());
		}
	}

	public static int delete(Class<? extends Dto> clz, int id) {
		checkAndCreateTable(clz);
		synchronized (mLock) {
			return openDatabase().delete(clz.getSimpleName(), "id=?", new String[] { String.valueOf(id) });
		}
	}

	public static int deleteAll(Class<? extends Dto> clz) {
		checkAndCreateTable(clz);
		synchronized (mLock) {
			// "1" makes delete report the number of removed rows.
			return openDatabase().delete(clz.getSimpleName(), "1", null);
		}
	}

	public static int deleteByMinId(Class<? extends Dto> clz) {
		checkAndCreateTable(clz);
		synchronized (mLock) {
			String table = clz.getSimpleName();
			// Removes the oldest row only. On an empty table min is NULL, nothing matches, and 0
			// is returned.
			return openDatabase().delete(table, "id=(select min(id) from " + table + ")", null);
		}
	}

	/**
	 * The row's columns, as strings, go to the dto's HashMap constructor and cursorToDto builds it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Dto> T cursorToDto(Class<T> clz, Cursor cursor) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// Every value arrives as a string, or null for SQL NULL, whatever the column type.
			data.put(cursor.getColumnName(i), cursor.getString(i));
		}
		try {
			// Each Dto needs a HashMap constructor; setAccessible lets it be private.
			Constructor<T> constructor = clz.getDeclaredConstructor(HashMap.class);
			constructor.setAccessible(true);
			return (T) constructor.newInstance(data).cursorToDto();
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked, so the read methods declare no
			// exceptions.
			throw new RuntimeException(e);
		}
	}
}
