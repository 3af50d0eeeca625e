/*
 * Sets up shared app-wide state when the process starts. It fills a static map of string settings,
 * builds floating-window layout parameters positioned from saved coordinates, installs a default
 * uncaught-exception handler, runs the no-ad check, and wipes stored preferences when the build
 * version code rises. onCreate stores the instance before anything else, so later steps, and code
 * such as the database helper that calls Get(), see a non-null application.
 */
package com.dalranix.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalranix.core.activity.AlertDialogActivity;
import com.dalranix.core.activity.ExitActivity;
import com.dalranix.core.config.Config;
import com.dalranix.core.excatch.ExceptionHandler;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.RedeemCodeHandler;
import com.dalranix.core.utils.SharedPreferencesUtils;

import java.util.HashMap;

public class ExApplication extends Application {
	/**
	 * Assigned in onCreate; Get() returns null before that runs.
	 */
	private static ExApplication application;
	/**
	 * Replaced with a new map each time initProperties runs; readers get string values by key.
	 */
	public static HashMap<String, String>  configRb;
	/**
	 * Built once in initSp and handed out by getMyWmParams, so every caller shares and mutates the
	 * same object.
	 */
	private WindowManager.LayoutParams wmParams;
	
	public WindowManager.LayoutParams getMyWmParams(){
		return wmParams;
	}
	
	private static void initProperties(final Context context){
		// An anonymous HashMap subclass whose initializer block runs all the puts during
		// construction.
		configRb = new HashMap<String, String>(){{
			String prefix ;
			// The prefix depends only on the package name, so channel keys differ per build, e.g.
			// channel_about becomes prefix + ".channel.ABOUT".
			if(context.getPackageName().equals("com.iscreenrecorder.pro")) prefix = "com.dalranix.minjiekaifa.recpro";
			else prefix = "com.dalranix.minjiekaifa.rec";
			put("channel_recommend_soft", prefix+".channel.RECOMMEND_SOFT");
			put("channel_about", prefix+".channel.ABOUT");
			put("channel_exit_app", prefix+".channel.EXIT_APP");
			put("channel_logout_app", prefix+".channel.LOGOUT_APP");
			// Text values are resolved by resource name through RUtils at startup, so this must
			// run after super.onCreate.
			put("mjkf_about_slogan", RUtils.getRString("fm_about_slogan"));
			put("everything_you_want_write_here", RUtils.getRString("fm_everything_you_want_write_here"));
			put("work_group_url", "Contact:<a href=\"mailto:contact@mail.example\">contact@mail.example</a>");
			put("work_group_name", RUtils.getRString("fm_work_group_name"));
			
			put("image_loader_path", "pic");
			// Stored as a string; readers must parse it themselves.
			put("image_loader_expired_time", "0x19bfcc00");
			put("remote_access_cache_dir", "network_cache");
			put("remote_access_use_cache", "false");
			put("config_dev", "false");
			put("proguard", "false");
		}
		};
	}
	
	
	public void onCreate() {
		// Set before super.onCreate so Get() already works during the remaining startup steps.
		application = this;
		super.onCreate();
		initProperties(this);
		initSp();
		registerExceptionHandler();
		checkAdVersion();
		checkAndDealNewVersionForOldVersion();
	}
	
	
	private void initSp(){
		SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(this);
		wmParams = new WindowManager.LayoutParams(); 
		// A system alert window type, so the view floats above other apps' windows.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  
        wmParams.format = PixelFormat.RGBA_8888;
        /*
        * 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作） 
        */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
        
       // 调整悬浮窗口至左上角,浮动窗口位置的x,y坐标，这里的坐标是坐上角为中心点
		wmParams.gravity =Gravity.LEFT | Gravity.TOP;
        // 设置悬浮窗口长宽数据  
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        //上次保存的悬浮窗位置
       wmParams.x = sp.getInt("float_view_x",0);
       wmParams.y = sp.getInt("float_view_y",0);
	}
	
	/**
	 * Holds the last version code whose first launch was handled.
	 */
	private final String version_key = "check_and_deal_new_version_for_old_version_code";
	
	private void checkAndDealNewVersionForOldVersion(){
		SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(this);
		int oldVersion_code = sp.getInt(version_key,0);
		int curVersion_code = Config.VERSION_CODE;
		// Example: stored 0 on a fresh install and VERSION_CODE 5, so both preference stores are
		// cleared and 5 is saved; the next launch compares 5 > 5 and skips. initSp has already
		// read the window position before this wipe.
		if(curVersion_code >oldVersion_code){	//新版本
			sp.edit().clear().commit();
			// Written after the clear commit; doing it in the other order would erase the saved
			// code, and the wipe would repeat on every launch.
			sp.edit().putInt(version_key, curVersion_code).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
			
		}
	}
	
	private void checkAdVersion(){
		RedeemCodeHandler.checkNoAdVersion(this);
	}

	/**
	 * Static access to the running instance for code without a Context.
	 */
	public static ExApplication Get() {
		return application;
	}

	HandlerThread taoNanHandlerThread;
	Handler handler;
	
	/**
	 * 注册异常捕获处理程序
	 */
	private void registerExceptionHandler() {
		// Starts a background looper and binds handler to it, independent of the exception handler
		// installed below.
		taoNanHandlerThread = new HandlerThread("screenshot");
		taoNanHandlerThread.start();
		handler = new Handler(taoNanHandlerThread.getLooper());
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
	}
	
	/**
	 * Scans ExitActivity.activitys and returns true if any entry is an AlertDialogActivity; an
	 * empty list gives false.
	 */
	public boolean alreadyAlertDialog(){
		boolean has = false;
		for(Activity activity: ExitActivity.activitys){
			if(activity instanceof AlertDialogActivity){
				has = true;
			}
		}
		return has;
	}
}
