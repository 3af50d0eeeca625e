/*
 * Has no layout of its own and shows a non-cancelable confirmation dialog whenever it starts.
 * Confirming wipes the app's default shared preferences and calls exitSystem. Cancelling dismisses
 * the dialog and finishes the activity.
 */
package com.dalranix.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 退出系统
 * 
 *
 */
public class LogoutActivity extends ExActivity {
	
	/**
	 * 当点击小退的时候，在这个组件运行
	 */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

	/**
	 * 小退的时候显示一个对话框，点击确定，退出系统
	 */
    @Override
    protected void onStart() {
    	super.onStart();
        // Built in onStart, so the dialog appears again each time the activity returns to the
        // foreground.
        new AlertDialog.Builder(LogoutActivity.this)
                .setMessage(getRString("fm_confirm_logout"))
                .setNeutralButton(
						getRString("fm_sure"),
                        new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// commit writes the emptied preferences synchronously, so they are
								// saved before exitSystem runs.
								PreferenceManager.getDefaultSharedPreferences(
                                        getExActivity()).
                                		edit().
                                		clear().
                                		commit();
                                exitSystem();
							}
                        })
                .setNegativeButton(
						getRString("fm_cancel"),
                        new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
                        })
                .setCancelable(false)
                .create()
                .show();
    }

}
