/*
 * Relays any received broadcast to AlertDialogActivity, unless the application reports that a
 * dialog is already showing.
 */
package com.dalranix.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalranix.core.activity.AlertDialogActivity;
import com.dalranix.core.app.ExApplication;

public class GlobalReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ExApplication application = ExApplication.Get();
		if (!application.alreadyAlertDialog()) {
			// The cloned intent keeps the broadcast's action and extras. NEW_TASK is required
			// because a receiver's context has no activity task.
			Intent i = (Intent) intent.clone();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, AlertDialogActivity.class);
			context.startActivity(i);
		}
	}
}
