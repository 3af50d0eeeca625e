/*
 * Base for records stored one table per class: subclasses supply the create statement, the column
 * values for writes, and the conversion from the string map into fields.
 */
package com.dalranix.core.db;

import android.content.ContentValues;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * This is the superclass for all Dto classes.
 */
public abstract class Dto {

	public int id;
	/**
	 * Column values keyed by column name; the map constructor copies entries in.
	 */
	protected HashMap<String, String> data = new HashMap<String, String>();

	public Dto() {
	}

	public Dto(HashMap<String, String> data) {
		this.data.putAll(data);
	}

	protected String getTableName() {
		return this.getClass().getSimpleName();
	}

	protected abstract <T extends Dto> Dto cursorToDto();

	protected abstract String getCreateSQL();

	protected abstract ContentValues getContentValues();
	
	public List<Type> getExcludeStoreType(){
		return null;
	}
}
