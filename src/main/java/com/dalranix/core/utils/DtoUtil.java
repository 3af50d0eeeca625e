/*
 * Converts Dto objects to and from an Android Parcel, a string map keyed by field name, and
 * ContentValues, all by reflection over public fields. Each method walks getFields(), skips static
 * or final fields and fields whose type is in the Dto's getExcludeStoreType() list, and then
 * branches on int/Integer, String, long/Long, boolean/Boolean, double/Double and float/Float. Any
 * other field type raises a RuntimeException. The parcel holds no field names, so writeToParcel
 * and readFromParcel depend on getFields returning the fields in the same order for both.
 */
package com.dalranix.core.utils;

import android.content.ContentValues;
import android.os.Parcel;

import com.dalranix.core.db.Dto;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class DtoUtil {

	/**
	 * Writes each eligible field as a bare value in getFields order. Null values are written as 0,
	 * "" or a zero byte, so every field still takes up a slot and the reader stays aligned; a null
	 * String comes back as "" and a null Integer as 0.
	 */
	public static <T extends Dto> void writeToParcel(Parcel parcel,T _data){
		try { 
 			Field[] fields =  _data.getClass().getFields();
 			List<Type> ets = _data.getExcludeStoreType();
 			for(Field f:fields){
 				// Modifiers are found by searching the field's toString text, e.g. "public static
 				// final int MAX" contains " static " and is skipped.
 				String _s = f.toString();
 				if(_s.contains(" static ") || _s.contains(" final "))
 					continue;
 				Class<?> _type = f.getType();
 				// The exclusion list is matched against the field's exact class, so excluding
 				// Integer.class does not exclude an int field.
 				if(ets!=null && ets.contains(_type))continue;
 				Object _o = f.get(_data);
 			    if((Integer.class.equals(_type)) || ("int".equals( _type.getName() ))){
 			    	if(_o!=null && _o instanceof Integer)
	 			    	parcel.writeInt((Integer)_o); 
 			    	else parcel.writeInt(0);
 			    }else if(String.class.equals(_type)){
 			    	if(_o!=null && _o instanceof String)
 			    		parcel.writeString((String)_o);
 			    	else parcel.writeString("");
 			    }else if((Long.class.equals(_type)) || ("long".equals( _type.getName() ))){
 			    	if(_o!=null && _o instanceof Long)
 			    		parcel.writeLong((Long)_o);
 			    	else parcel.writeLong(0);
 			    }else if((Boolean.class.equals(_type)) || ("boolean".equals( _type.getName() ))){
 			    	if(_o!=null && _o instanceof Boolean){
 			    		// Booleans take one byte, 1 for true and 0 for false; readFromParcel
 			    		// treats only 1 as true.
 			    		byte _b = (byte) (((Boolean)_o) ? 1: 0);
 			    		parcel.writeByte(_b);
 			    	}else parcel.writeByte((byte) 0);
 			    }else if((Double.class.equals(_type)) || ("double".equals( _type.getName() ))){
 			    	if(_o!=null && _o instanceof Double)
 			    		parcel.writeDouble((Double)_o);
 			    	else parcel.writeDouble(0);
 			    }else if((Float.class.equals(_type)) || ("float".equals( _type.getName() ))){
 			    	if(_o!=null && _o instanceof Float)
 			    		parcel.writeFloat((Float)_o);
 			    	else parcel.writeFloat(0);
 			    }else{
 			    	throw new RuntimeException("can't support for type "+_type.getName());
 			    }
 			}
		}catch(Exception ex){
			ex.printStackTrace();
			// The original stack trace is only printed here; the RuntimeException thrown carries
			// just the message.
			throw new RuntimeException(ex.getMessage());
		} 
	 
	}

	/**
	 * Builds a fresh instance through the public no-arg constructor and reads fields in the same
	 * order, and with the same skip rules, as writeToParcel. The exclusion list comes from the new
	 * instance, so it must match the list the writer's object returned, or the reads shift onto
	 * the wrong fields. A class without a public no-arg constructor ends in a RuntimeException.
	 */
	public static <T extends Dto> T readFromParcel(Parcel parcel,Class<? extends T> _clz){
		try{
			Field[] fields =  _clz.getFields();
			T _data = _clz.getConstructor().newInstance();
			List<Type> ets = _data.getExcludeStoreType();
			for(Field f:fields){
				String _s = f.toString();
 				if(_s.contains(" static ") || _s.contains(" final "))
 					continue;
 				Class<?> _type = f.getType(); 
 				if(ets!=null && ets.contains(_type))continue;
				if ((Integer.class.equals(_type)) || ("int".equals(_type
						.getName()))) {
					f.set(_data, parcel.readInt());
				} else if (String.class.equals(_type)) {
					f.set(_data, parcel.readString());
				} else if ((Long.class.equals(_type)) || ("long".equals(_type
						.getName()))) {
					f.set(_data, parcel.readLong());
				} else if ((Boolean.class.equals(_type))
						|| ("boolean".equals(_type.getName()))) {
					byte _b = parcel.readByte();
					// Any byte other than 1, including a corrupt value, becomes false.
					f.set(_data, (_b == 1));
				} else if ((Double.class.equals(_type))
						|| ("double".equals(_type.getName()))) {
					f.set(_data, parcel.readDouble());
				} else if ((Float.class.equals(_type))
						|| ("float".equals(_type.getName()))) {
					f.set(_data, parcel.readFloat());
				} else {
					throw new RuntimeException("can't support for type "
							+ _type.getName());
				}
 			}
			return _data;
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage());
		}
	}

	 /**
	  * Fills a new instance from strings keyed by field name; a field whose name is absent from
	  * the map keeps its constructor value. A present but null or empty numeric string becomes
	  * null, which a wrapper field accepts and a primitive field rejects with an exception. A
	  * string that fails to parse also ends up as a RuntimeException.
	  */
	 public static <T extends Dto> T readFromData(HashMap<String,String> map, Class<T> _clz)
	 {
		try{
			Field[] fields =  _clz.getFields();
			T td = _clz.getConstructor().newInstance();
			List<Type> ets = td.getExcludeStoreType();
			for(Field f:fields){ 
				String _s = f.toString();
 				if(_s.contains(" static ") || _s.contains(" final "))
 					continue;
 				Class<?> _type = f.getType();
 				if(ets!=null && ets.contains(_type))continue;
 			    if((Integer.class.equals(_type)) || ("int".equals( _type.getName() ))){ 
 			    	if(map.containsKey(f.getName())){
		 			    	String _s1 = map.get(f.getName());
		 			    	// For example "42" gives 42, while "" or null gives null.
		 			    	Integer _c =  (_s1!=null && !"".equals(_s1))? Integer.valueOf(_s1) :null;
		 			    	f.set(td, _c);
 			    		}
 			    }else if(String.class.equals(_type)){
 			    	if(map.containsKey(f.getName())){ 
 			    		// The map value is stored unchanged, null included.
 			    		f.set(td, map.get(f.getName()));
 			    	}
 			    }else if((Long.class.equals(_type)) || ("long".equals( _type.getName() ))){
 			    	if(map.containsKey(f.getName())){
		 			    	String _s1 = map.get(f.getName());
		 			    	Long _d =  (_s1!=null && !"".equals(_s1))? Long.valueOf(_s1) :null;
		 			    	f.set(td, _d);
 			    		}
 			    }else if((Boolean.class.equals(_type)) || ("boolean".equals( _type.getName() ))){
 			    	if(map.containsKey(f.getName())){ 
 			    		// Boolean.valueOf is true only for "true" in any letter case; "1", "" or
 			    		// null all give false.
 			    		Boolean d = Boolean.valueOf(map.get(f.getName()));
	 			    	f.set(td, d);
 			    	}
 			    }else if((Double.class.equals(_type)) || ("double".equals( _type.getName() ))){
 			    	if(map.containsKey(f.getName())){
		 			    	String _s1 = map.get(f.getName());
		 			    	Double _d =  (_s1!=null && !"".equals(_s1))? Double.valueOf(_s1) :null;
		 			    	f.set(td, _d);
 			    	}
 			    }else if((Float.class.equals(_type)) || ("float".equals( _type.getName() ))){
 			    	if(map.containsKey(f.getName())){
		 			    	String _s1 = map.get(f.getName());
		 			    	Float _d =  (_s1!=null && !"".equals(_s1))? Float.valueOf(_s1) :null;
		 			    	f.set(td, _d);
 			    	}
 			    }else{
 			    	throw new RuntimeException("can't support for type "+_type.getName());
 			    }
 			}
			return td;
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex.getMessage());
		}
	 }
	 
	 /**
	  * Copies each eligible field into ContentValues under its own field name, with null wrapper
	  * values stored as nulls. Booleans are stored as the text "true" or "false", which
	  * readFromData turns back into booleans.
	  */
	 public static <T extends Dto> ContentValues convertToContentValues(T dto){
		try {
			ContentValues values = new ContentValues();
			Field[] fields = dto.getClass().getFields();
			List<Type> ets = dto.getExcludeStoreType();
			for (Field field : fields) {
				String _s = field.toString();
 				if(_s.contains(" static ") || _s.contains(" final "))
 					continue;
				Class<?> _type = field.getType();
 				if(ets!=null && ets.contains(_type))continue;
				Object _value = field.get(dto);
 			    if((Integer.class.equals(_type)) || ("int".equals( _type.getName() ))){
 			    	// An int-typed field named "id" is left out when it is 0 or -1, so the row
 			    	// carries no id value; e.g. id 0 puts nothing, while id 7 puts id=7.
 			    	if("id".equals(field.getName())){
	 			    	int _c = (Integer)_value;
	 			    	if(-1 != _c && _c!=0)
	 			    		values.put(field.getName(), (Integer)_value);
 			    	}else{
 			    		values.put(field.getName(), (Integer)_value);
 			    	}
 			    }else if(String.class.equals(_type)){
 			    	values.put(field.getName(), (String)_value);
 			    }else if((Long.class.equals(_type)) ||("long".equals( _type.getName() ))){
 			    	values.put(field.getName(), (Long) _value);
 			    }else if((Boolean.class.equals(_type)) || ("boolean".equals( _type.getName() ))){
 			    	values.put(field.getName(),_value.toString());
 			    }else if((Double.class.equals(_type)) || ("double".equals( _type.getName() ))){
 			    	values.put(field.getName(), (Double) _value);
 			    }else if((Float.class.equals(_type)) || ("float".equals( _type.getName() ))){
 			    	values.put(field.getName(), (Float) _value);
 			    }else{
 			    	throw new RuntimeException("can't support for type "+_type.getName());
 			    } 
			}
			return values;
		} catch (IllegalAccessException e) { 
			throw new RuntimeException(e.getMessage());
		} 
	 }
}
