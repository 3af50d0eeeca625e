/*
 * Runs a Callback with the given arguments and returns its typed result, so a block of inline code
 * can yield a value in a single expression.
 */
package com.dalranix.core.utils;

public class InnerMethodUtil {
	
	public static interface Callback<T>{
		public T callback(Object... params);
	}
	
	public static <T> T execute(Callback<T> callback,Object... tags){
		return  callback.callback(tags);
	}
	
}
