/*
 * Stores one screen's history entry as a database row: a name, the ExActivity subclass to reopen,
 * a save time in milliseconds, and a map of simple values. getContentValues flattens the map into
 * a newline-separated text column of key=value lines, with getValue tagging each value with its
 * type. cursorToDto reverses this from the string map in data, using getObject to rebuild each
 * value. putDataToIntent replays the restored map as intent extras so HistoryUtil can reopen the
 * activity.
 */
package com.dalranix.core.history;

import android.content.ContentValues;
import android.content.Intent;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.db.Dto;

import java.util.HashMap;
import java.util.Set;

/**
 * 历史记录，会存储在数据库中
 * @see com.dalranix.core.history.HistoryUtil
 *
 */
public class History extends Dto{
	
	/** datas中“=”的转义 */
	public static final String dy = "#dy!";
	/** datas中换行的转义 */
	public static final String hh = "#hh!";
	/** 值中“[”的转义 */
	public static final String zzkh = "#zzkh!";
	/** 值中“]”的转义 */
	public static final String yzkh = "#yzkh!";
	
	public String name;
	public Class<? extends com.dalranix.core.activity.ExActivity> clazz;
	public long saveTime;
	/**
	 * Values must be null or one of String, Boolean, Character, Float, Double, Integer, Byte, Long
	 * or Short; any other type makes getContentValues throw.
	 */
	public HashMap<String, Object> datas = new HashMap<String, Object>();
	
	public History() {}
	
	public History(HashMap<String, String> data) {
		super(data);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected <T extends Dto> T cursorToDto() {

		try {
			// With no row data, the object is returned as it is.
			if (data == null) return (T) this;
			
			this.id = Integer.valueOf(data.get("id"));
			this.name = data.get("name");
			// If the class can't be loaded, the catch below returns the object with clazz null and
			// datas unfilled, and data is not cleared.
			this.clazz = (Class<? extends ExActivity>) Class.forName(data.get("clazz").trim());
			this.saveTime = Long.valueOf(data.get("saveTime"));
			
			String _datas = data.get("datas");
			_datas = _datas == null ? "": _datas;
			// Each line is split at its first "=", so an escaped "=" (#dy!) inside the value
			// survives and is restored afterwards; lines without "=", such as the single empty
			// line from an empty column, are ignored.
			String[] ss = _datas.split("\n");
			for (String s : ss) {
				if (s.contains("=")) {
					String name = s.substring(0, s.indexOf("=")).replace(dy, "=").replace(hh, "\n");
					String value = s.substring(s.indexOf("=")+1).replace(dy, "=").replace(hh, "\n");
					datas.put(name, getObject(value));
				}
			}
			
			// The raw map is dropped once it is parsed, so a second call returns early through the
			// null check.
			data.clear();
			data = null;
			return (T) this;
			
		} catch (ClassNotFoundException e) {}
		return (T) this;
	}

	@Override
	protected String getCreateSQL() {
		// The table is named after the runtime class, "History" here; saveTime is kept as text and
		// parsed back with Long.valueOf.
		return new StringBuilder()
			.append("create table ")
			.append(this.getClass().getSimpleName())
			.append(" (")
			.append("id integer PRIMARY KEY AUTOINCREMENT NOT NULL,")
			.append("name varchar(200) ,")
			.append("clazz varchar(300) ,")
			.append("datas text,")
			.append("saveTime varchar(15)")
			.append(");")
			.toString();
	}

	@Override
	protected ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("name", name);
		// clazz must be set before saving, and its fully qualified name is what Class.forName
		// receives on read.
		contentValues.put("clazz", clazz.getName());
		
		StringBuilder sb = new StringBuilder();
		for (String s : datas.keySet()) {
			// Example: datas {"page": 3, "title": "a=b"} writes the lines "page=[int][3]" and
			// "title=[string][a#dy!b]", in HashMap iteration order.
			String value = getValue(datas.get(s));
			sb
				.append(s)
				.append("=")
				.append(value.replace("\n", hh).replace("=", dy))
				.append("\n");
		}
		contentValues.put("datas", sb.toString());
		
		// A zero or negative saveTime is stamped with the current time and written back to the
		// field, so the first save fixes it and later saves keep it.
		if (0 >= saveTime) {
			saveTime = System.currentTimeMillis();
		}
		contentValues.put("saveTime", String.valueOf(saveTime));
		
		return contentValues;
	}
	
	
	private static String getValue(Object obj) {
		if (null == obj) {
			// Null becomes the bare token NULL, which differs from a String "NULL", since that is
			// stored as "[string][NULL]".
			return "NULL";
		}
		
		// Square brackets are escaped so that the type tag and value brackets stay unambiguous.
		// Only the string and char types can hold them, and both unescape them on read.
		String s = obj.toString().replace("[", zzkh).replace("]", yzkh);
		
		if (obj instanceof String) {
			return "[string][" + s + "]";
		}else if (obj instanceof Boolean) {
			return "[boolean][" + s + "]";
		}else if (obj instanceof Character) {
			return "[char][" + s + "]";
		}else if (obj instanceof Float) {
			return "[float][" + s + "]";
		}else if (obj instanceof Double) {
			return "[double][" + s + "]";
		}else if (obj instanceof Integer) {
			return "[int][" + s + "]";
		}else if (obj instanceof Byte) {
			return "[byte][" + s + "]";
		}else if (obj instanceof Long) {
			return "[long][" + s + "]";
		}else if (obj instanceof Short) {
			return "[short][" + s + "]";
			
		}else {
			throw new RuntimeException("not support type[" + obj.getClass().getName() + "] for store");
		}
	}

	/**
	 * Each offset is the tag length plus one for the opening value bracket, and the last character
	 * is the closing bracket: "[int][3]" gives substring(6, 7) = "3". A value with no known tag
	 * throws.
	 */
	private static Object getObject(String s) {
		
		if ("NULL".equals(s)) {
			return null;
		}
		
		if (s.startsWith("[string]")) {
			return s.substring(9, s.length()-1).replace(zzkh, "[").replace(yzkh, "]");
		}else if (s.startsWith("[boolean]")) {
			return Boolean.valueOf(s.substring(10, s.length()-1));
		}else if (s.startsWith("[char]")) {
			// The char is the first character of the value after unescaping.
			return s.substring(7, s.length()-1).replace(zzkh, "[").replace(yzkh, "]").charAt(0);
		}else if (s.startsWith("[float]")) {
			return Float.valueOf(s.substring(8, s.length()-1));
		}else if (s.startsWith("[double]")) {
			return Double.valueOf(s.substring(9, s.length()-1));
		}else if (s.startsWith("[int]")) {
			return Integer.valueOf(s.substring(6, s.length()-1));
		}else if (s.startsWith("[byte]")) {
			return Byte.valueOf(s.substring(7, s.length()-1));
		}else if (s.startsWith("[long]")) {
			return Long.valueOf(s.substring(7, s.length()-1));
		}else if (s.startsWith("[short]")) {
			return Short.valueOf(s.substring(8, s.length()-1));
			
		}else {
			throw new RuntimeException("cannot format value[" + s + "]");
		}
	}

	
	/**
	 * Null values match no branch and are skipped; every other value goes in under its own key
	 * with its own boxed type.
	 */
	public void putDataToIntent(Intent intent) {
		Set<String> keys = datas.keySet();
		
		for(final String key : keys) {
			final Object obj = datas.get(key);
			if (obj instanceof String) {
				intent.putExtra(key, (String)obj);
			}else if (obj instanceof Boolean) {
				intent.putExtra(key, (Boolean)obj);
			}else if (obj instanceof Character) {
				intent.putExtra(key, (Character)obj);
			}else if (obj instanceof Float) {
				intent.putExtra(key, (Float)obj);
			}else if (obj instanceof Double) {
				intent.putExtra(key, (Double)obj);
			}else if (obj instanceof Integer) {
				intent.putExtra(key, (Integer)obj);
			}else if (obj instanceof Byte) {
				intent.putExtra(key, (Byte)obj);
			}else if (obj instanceof Long) {
				intent.putExtra(key, (Long)obj);
			}else if (obj instanceof Short) {
				intent.putExtra(key, (Short)obj);
			}
		}
	}
	
	/**
	 * Equality and hashCode use only name, so entries with the same name but different ids,
	 * classes or times count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof History)) return false;
		
		History history = (History)o;
		if (name != null ? !name.equals(history.name): history.name != null) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		return name != null? name.hashCode():0;
	}
}
