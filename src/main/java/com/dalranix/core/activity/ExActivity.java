package com.dalranix.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brarerex.crop.CropImageUtils;
import com.dalranix.core.history.History;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.utils.RUtils;

/**
 * Base of the framework's screens: resources by name, dialogs, the shared error handler, the top
 * bar hook and the list of open activities that ExitActivity closes.
 */
public class ExActivity extends Activity {

	private ProgressDialog progressDialog;
	private boolean resumed = false;

	/**
	 * what 4444 with an Integer result code shows that code's error text; what 4445 with a String
	 * shows the string. Both close the progress dialog first.
	 */
	public Handler exHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4444:
					closeProgressDialog();
					showToast(NetResult.getErrString(ExActivity.this, (Integer) msg.obj));
					break;
				case 4445:
					closeProgressDialog();
					showToast((String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removed again in onDestroy, so ExitActivity only finishes activities not yet destroyed.
		ExitActivity.activitys.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is per instance, so a recreated activity runs onResumeFirst again.
		if (!resumed) {
			resumed = true;
			onResumeFirst();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed first so the dialog does not leak the activity's window.
		closeProgressDialog();
		ExitActivity.activitys.remove(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only this layout-id overload calls initTopBar; setContentView with a View skips it.
		super.setContentView(layoutResID);
		initTopBar();
	}

	/** Runs once, on the first onResume. */
	protected void onResumeFirst() {
	}

	/** Runs after the content view is set; screens with a top bar fill it here. */
	protected void initTopBar() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to CropImageUtils, after the base handling.
		CropImageUtils.onActivityResult(this, requestCode, resultCode, data);
	}

	/** Receives the path CropImageUtils produced. */
	public void onCropImage(String path) {
	}

	/** The History this screen stores through HistoryUtil.recordHistory; null for none. */
	public History getHistory() {
		return null;
	}

	public ExActivity getExActivity() {
		return this;
	}

	public void exitSystem() {
		startActivity(new Intent(this, ExitActivity.class));
	}

	public String getRString(String name) {
		return RUtils.getRString(name);
	}

	/**
	 * A by-name overload next to Activity.getString(int).
	 */
	public String getString(String name) {
		return RUtils.getRString(name);
	}

	public int getRID(String name) {
		return RUtils.getRID(name);
	}

	public int getRLayoutID(String name) {
		return RUtils.getRLayoutID(name);
	}

	public int getRLayout(String name) {
		return RUtils.getRLayoutID(name);
	}

	public int getRDrawableID(String name) {
		return RUtils.getRDrawableID(name);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showProgressDialog(String msg) {
		// At most one progress dialog exists; a new one replaces the old.
		closeProgressDialog();
		if (!isFinishing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void alert(String msg) {
		alert(msg, null, false);
	}

	public void alert(String msg, DialogInterface.OnClickListener onOk, boolean showCancel) {
		// Alerts have no title and can be cancelled.
		showAlertDialog(null, msg, true, showCancel, onOk, null, null);
	}

	/**
	 * Null button texts take the framework's "sure" and "cancel" strings.
	 */
	public void showAlertDialog(String title, String msg, boolean cancelable, boolean showCancel,
			DialogInterface.OnClickListener onSure, String sureText, String cancelText) {
		// The call does nothing on a finishing activity.
		if (isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton(sureText != null ? sureText : getRString("fm_sure"), onSure);
		if (showCancel)
			builder.setNegativeButton(cancelText != null ? cancelText : getRString("fm_cancel"), null);
		builder.show();
	}
}
