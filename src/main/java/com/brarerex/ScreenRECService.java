/*
 * Listens for RecordAction broadcasts while the service runs. The receiver is registered in
 * onCreate and unregistered in onDestroy, so broadcasts sent before the service starts or after it
 * stops are lost. Each broadcast is routed by its "action" extra: one value posts the screenshot
 * notification, and two others open the file in "path" in a video viewer. onBind returns null, so
 * the service must be started rather than bound.
 */
package com.brarerex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.brarerex.screenshot.RecordAction;
import com.dalranix.core.utils.RUtils;

import java.io.File;

/**
 * Recorder service: while running it acts on RecordAction broadcasts by their "action" extra.
 */
public class ScreenRECService extends Service {
	/**
	 * A fixed id makes each new screenshot notification replace the one already shown instead of
	 * adding another.
	 */
	private static final int SCREENSHOT_NOTIFICATION_ID = 1;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			// Calling equals on the literal lets a missing "action" extra fall through; unknown
			// actions are ignored.
			if ("show_screenshot_notification".equals(action)) {
				showScreenshotNotification();
			} else if ("open_record_file".equals(action) || "open_record_file_action".equals(action)) {
				openRecordFile(intent.getStringExtra("path"));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(RecordAction.ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Posts the screenshot notification; tapping it opens the recordings. */
	private void showScreenshotNotification() {
		// With request code 0 and FLAG_UPDATE_CURRENT, each post reuses the same pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, ScreenImageExplorer.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(RUtils.getRDrawableID("fm_float_icon"))
				.setContentTitle(RUtils.getRString("fm_screenshot_notify_title"))
				.setContentText(RUtils.getRString("fm_screenshot_notify_text"))
				.setContentIntent(contentIntent)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(SCREENSHOT_NOTIFICATION_ID, notification);
	}

	/** Opens the recording at path in a video viewer. */
	private void openRecordFile(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
		// The activity is started from a Service context rather than an activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
