/*
 * Activity shown after a recording ends, with a progress bar that a background task moves from 0
 * to 100. The task sends 101 messages, one every 45 ms, about 4.5 seconds in all, to a Handler
 * that runs on the main thread. The Handler updates the bar and percent text and, at 100,
 * broadcasts RecordAction.ACTION with action "open_record_file" and the out_file path, then
 * finishes. The button finishes the activity early, but the task is not stopped, so the broadcast
 * is still sent when it reaches 100. Back is swallowed.
 */
package com.brarerex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarerex.screenshot.RecordAction;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.ViewHolder;
import com.dalranix.core.utils.ViewHolderUtils;

public class EndRecordAlertDialog extends Activity implements View.OnClickListener
{

	private NotificationManager mNotificationManager;
	private Notification notification = null;
	private PendingIntent contentIntent;
	private String mOutFile;
	private boolean dealDone = false;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so both calls come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getRLayoutID("fm_end_record_alert_dialog"));
		// mHolder must be set before the task starts, because every handler message writes to its
		// views.
		mHolder = ViewHolderUtils.initViewHolder(getWindow().getDecorView(), Holder.class);
		mHolder.button1.setText(getString("fm_run_back"));
		mHolder.button1.setOnClickListener(this);
		// A max of 100 matches the 0 to 100 values carried in arg1, so arg1 is the percent
		// directly.
		mHolder.seek_bar.setMax(100);
                // getStringExtra returns null when the launching intent has no "out_file", and
                // that value is passed on unchanged as "path".
                mOutFile = getIntent().getStringExtra("out_file");
                // The Handler is created on the main thread in onCreate, so handleMessage may
                // touch views while the loop sleeps on a background thread.
                handler = new Handler() {
                    @Override
					public void handleMessage(Message msg) {
                        Context context = EndRecordAlertDialog.this;
                        Intent intent = new Intent(RecordAction.ACTION);
                        String content = getString("gen_video_ing") + " " + msg.arg1 + "%";
                        mHolder.seek_bar.setProgress(msg.arg1);
                        mHolder.text2.setText(getString("jindu") + " " + msg.arg1 + "%");
                        // dealDone makes the broadcast and finish happen at most once, even if
                        // more messages arrive at or past 100.
                        if (msg.arg1 >= 100 && dealDone == false) {
                            dealDone = true;
                            intent.putExtra("action", "open_record_file");
                            intent.putExtra("path", mOutFile);
                            // The PendingIntent is kept unused; the intent itself is broadcast.
                            contentIntent = PendingIntent.getBroadcast(context, 0, intent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            sendBroadcast(intent);
                            finish();
                        }

                    };
                };
                new AsyncTask<Integer, Void, Void>() {

                    @Override
					protected Void doInBackground(Integer... params) {
                        // The bounds are inclusive, so there are 101 steps and the last message
                        // carries exactly 100; an interrupted sleep is ignored and the loop goes
                        // on.
                        for (int i = 0; i <= 100; i++) {
                            try {
                                Thread.sleep(45);
                            }
                            catch (InterruptedException e) {
                            }
                            // Progress goes in arg1, which is the field handleMessage reads.
                            handler.sendMessage(handler.obtainMessage(0, i, 0));
                        }
                        return null;
                    }

                }.execute(0);
	}

	public void onClick(View v) {
		// Only button1 is given this listener, in onCreate.
		if (v.getId() == RUtils.getRID("button1")) {
			onButton1Clicked();
		}
	}

	private void onButton1Clicked() {
		finish();
	}

	private Holder mHolder;
	/**
	 * Only seek_bar, text2 and button1 are used here: the bar shows progress, text2 shows the
	 * percent, and button1 closes the activity.
	 */
	public static class Holder implements ViewHolder {
		public TextView title;
		public TextView text1;
		public ProgressBar seek_bar;
		public TextView text2;
		public Button button1;
	}

	/**
	 * This overload takes a resource name rather than an id, and every text in this activity goes
	 * through it.
	 */
	public String getString(String s) {
		return RUtils.getRString(s);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the only ways out are the button or reaching 100.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
