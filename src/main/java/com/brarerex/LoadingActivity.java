/*
 * Shows a full-screen splash screen and asks for root while it is being created. If root is
 * granted, it starts the helper service and broadcasts a request to show the screenshot
 * notification. Each resume schedules a one-second background wait; after it, the activity opens
 * MainActivity with the intent built in onCreate and finishes itself. A separate dialog method can
 * stop both services and end the process.
 */
package com.brarerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarerex.floatview.FloatViewService;
import com.brarerex.floatview.MResource;
import com.brarerex.floatview.MainActivity;
import com.brarerex.screenshot.RecordAction;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.ViewUtils;

import java.io.File;

public class LoadingActivity extends Activity{
	/**
	 * Set to the activity that launched MainActivity, just before it finishes; being static, it
	 * keeps pointing at that instance after it is gone.
	 */
	public static LoadingActivity last;
	private Intent intent;
	boolean isDeviceRooted = true;
	String storeDir;
	/**
	 * Filled from getAndroidSDKVersion in onCreate; it holds 1 before that, and also when the
	 * version string can't be parsed.
	 */
	public static int SDKVesion = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(getApplication(), "layout", "fm_mjkf_loading"));
		TextView tv = ((TextView) findViewById(MResource.getIdByName(getApplication(), "id", "version_label")));
		// The app's own recorder reads the frame buffer, so the app becomes its owner; other apps
		// get no access to it.
		MainActivity.runCommand("chown " + android.os.Process.myUid() + " /dev/graphics/fb0");
		
		// Only launches whose intent sets hideStatusPanel to true hide the status panel; a missing
		// extra counts as false.
		if (getIntent().getBooleanExtra("hideStatusPanel", false))
			ViewUtils.hideStatusPanel(this);
		
		File store= StoreDirUtil.getDefault(this);
		// storeDir stays null when no default store directory is returned.
		if(store!=null){
			storeDir=store.getAbsolutePath();
		}

		// onRootSuccess runs only if requestRoot returns true; otherwise nothing is started here
		// and isDeviceRooted keeps its initial true.
		if(RootUtils.requestRoot())
			onRootSuccess();//获取root成功
		
		// Created here and reused by onPostExecute, so it must exist before the first task posts
		// its result.
		intent = new Intent();
		SDKVesion = getAndroidSDKVersion();
	}
	@Override
	protected void onResume() {
		super.onResume();
		onResumeFirst();
	}
	
	/**
	 * Runs on every resume. When a second resume comes before the first task posts, only the first
	 * task starts MainActivity; the later one finds this activity finishing.
	 */
	protected void onResumeFirst() {
		new AsyncTask<Integer, Void, Void>(){
			@Override
			protected Void doInBackground(Integer... params) {
				try {
					Thread.sleep(1*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(Void vid) {
				// Stops a second queued task, or one that finishes after the activity was closed
				// some other way, from opening MainActivity again.
				if (isFinishing())
					return;
				intent.setClass(LoadingActivity.this, MainActivity.class);
				LoadingActivity.this.startActivity(intent);
				ActivityAnimationSwitcherUtils.start(LoadingActivity.this);

				last = LoadingActivity.this;
				last.finish();
	        };
		}.execute(0);
	}
	
	/** 获取root成功 */
	private void onRootSuccess() {
		isDeviceRooted = true;
		showScreenshotNotification();
	}
	/** 显示截图通知栏 */
	private void showScreenshotNotification() {
		// The service is started before the broadcast is sent.
		startService();
		Intent intent = new Intent(RecordAction.ACTION);
		intent.putExtra("action", "show_screenshot_notification");
		sendBroadcast(intent);
	}
	/** 启动服务 */
	private void startService() {
		UtilService.startService(this);
	}
	/**
	* 获得当前Android的SDK版本
	* @return 当前Android的SDK版本，错误则返回1
	* @see Build.VERSION_CODES
	*/
	    public static int getAndroidSDKVersion() {
	        int version = 1;
	        try {
	            // Build.VERSION.SDK is the API level as a string, so "19" gives 19; a non-numeric
	            // value is caught and 1 is returned.
	            version = Integer.valueOf(android.os.Build.VERSION.SDK);
	        } catch (NumberFormatException e) {
	        }
	        return version;
	    }

	public void dialog_Root(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您的设备没有开启root权限，请先获取root权限。");
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Cancel stops the recording and float-view services through the application context, then
		// ends the whole process.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ExApplication.Get().stopService(new Intent(ExApplication.Get(),ScreenRECService.class));
				ExApplication.Get().stopService(new Intent(ExApplication.Get(),FloatViewService.class));
				exitProgrames();//退出程序
			}
		});
		builder.create().show();
	}
	/** 退出程序 */
	public void exitProgrames() {
		// Sends the user to the home screen before this process is killed; FLAG_ACTIVITY_NEW_TASK
		// lets the home activity start outside this activity's task.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程
	}
	
}
