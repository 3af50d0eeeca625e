/*
 * A sample record with an auto-increment id and one text column, stored in a table named Test
 * after the class.
 */
package com.dalranix.core.db;

import android.content.ContentValues;

import java.util.HashMap;

public class Test extends Dto{
	public String test = "dddddd";
	public Test(){
		
	}
	protected Test(HashMap<String, String> data) {
		super(data);
	}
	@Override
	@SuppressWarnings("unchecked")
	protected <T extends Dto> T cursorToDto() {
		// Parses id and test from data, then clears and drops the map, so this conversion can run
		// only once per instance.
		id = Integer.valueOf(String.valueOf(data.get("id")));
		test = data.get("test").toString();
		data.clear();
        data = null;
		return (T) this;
	}

	@Override
	protected String getCreateSQL() {
		StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("create table ");
        sBuilder.append(this.getClass().getSimpleName() + " ");
        sBuilder.append("(id integer PRIMARY KEY AUTOINCREMENT NOT NULL,");
        
        sBuilder.append("test text);");
		return sBuilder.toString();
	}

	@Override
	protected ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
        // id is included, so the written row carries whatever the field holds, 0 unless it was
        // set.
        contentValues.put("id", this.id);
        contentValues.put("test", this.test);
        return contentValues;
	}



}
