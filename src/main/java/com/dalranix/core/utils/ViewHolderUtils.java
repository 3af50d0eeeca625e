package com.dalranix.core.utils;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class ViewHolderUtils {

	/**
	 * Builds a T and binds each public View field to the view whose id name equals the field
	 * name.
	 */
	public static <T extends ViewHolder> T initViewHolder(View view, Class<T> clz) {
		try {
			// Needs a public no-arg constructor. This or any reflection failure is rethrown
			// unchecked.
			T holder = clz.newInstance();
			Context context = view.getContext();
			// getFields covers public fields only, inherited ones included.
			for (Field f : clz.getFields()) {
				if (!View.class.isAssignableFrom(f.getType()))
					continue;
				int id = context.getResources().getIdentifier(f.getName(), "id", context.getPackageName());
				// A field with no id of its name stays null. So does one whose id is not in this
				// view tree.
				if (id != 0)
					f.set(holder, view.findViewById(id));
			}
			return holder;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
