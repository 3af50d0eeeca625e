/*
 * Each method finds one top-bar view in the activity by its id name through RUtils, then reads or
 * changes it. The casts expect the title and button text to be TextViews and the icon an
 * ImageView, and no null check is made, so an activity whose layout lacks the bar's ids fails on
 * first use.
 */
package com.dalranix.core.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drives the top bar (layout fm_mjkf_top_bar: a title and one button with an icon) that a
 * screen's layout includes.
 */
public class TopBarUtils {

	public static void setText(Activity activity, String text) {
		((TextView) find(activity, "mjkf_top_bar_title")).setText(text);
	}

	public static void setBtnText(Activity activity, String text) {
		((TextView) find(activity, "mjkf_top_bar_btn_text")).setText(text);
	}

	public static String getBtnTxt(Activity activity) {
		return ((TextView) find(activity, "mjkf_top_bar_btn_text")).getText().toString();
	}

	public static void setBtnIcon(Activity activity, Drawable drawable) {
		((ImageView) find(activity, "mjkf_top_bar_btn_icon")).setImageDrawable(drawable);
	}

	/**
	 * The cast requires the icon's layout params to be MarginLayoutParams, or a ClassCastException
	 * is thrown.
	 */
	public static void setBtnIconMargin(Activity activity, int left, int top, int right, int bottom) {
		View icon = find(activity, "mjkf_top_bar_btn_icon");
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		// Assigning the params again after setMargins requests a new layout so the changed margins
		// take effect.
		icon.setLayoutParams(lp);
	}

	public static void setBtnListener(Activity activity, View.OnClickListener listener) {
		find(activity, "mjkf_top_bar_btn").setOnClickListener(listener);
	}

	/**
	 * An id name missing from the package makes getRID return 0, and the lookup then finds no
	 * view.
	 */
	private static View find(Activity activity, String id) {
		return activity.findViewById(RUtils.getRID(id));
	}
}
