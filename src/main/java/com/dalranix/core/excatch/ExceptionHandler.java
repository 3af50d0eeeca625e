/*
 * Installs as an uncaught-exception handler that, outside DEV builds and when the app's
 * error-receiving tactics allow it, turns the failing exception's stack trace into an HTML-like
 * report and posts it from a background thread through RemoteAccess.sendError. In every case it
 * then passes the original throwable to the default handler that existed when this object was
 * created. isSendError reads the proguard setting and the AppConfig tactics string, and
 * _dealInOrEx applies the ex[...] and in[...] class lists. uiHandler can open SendErrorActivity
 * with a message text.
 */
package com.dalranix.core.excatch;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalranix.core.activity.SendErrorActivity;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.config.Config;
import com.dalranix.core.dto.AppConfig;
import com.dalranix.core.remote.RemoteAccess;
import com.dalranix.core.utils.AppConfigUtils;
import com.dalranix.core.utils.AppkeyUtils;
import com.dalranix.core.utils.ComputeExpUtil;
import com.dalranix.core.utils.MobileInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/**
	 * Captured when the object is constructed, so it holds whichever default handler existed
	 * before this one was installed; when it is null the crash is not forwarded anywhere.
	 */
	private Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	
	private static final int WHAT_FOR_ON_EXCEPTION = 0xf5;
	
	/**
	 * A message with WHAT_FOR_ON_EXCEPTION carries the report text in obj, and onException hands
	 * it to SendErrorActivity as the "excMsg" extra.
	 */
	private Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_FOR_ON_EXCEPTION:
				
				onException((String)msg.obj);
				
				break;
			default:
				break;
			}
		};
	};
	
	private void onException(String excMsg) {
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ExApplication.Get(), SendErrorActivity.class);
		intent.putExtra("excMsg", excMsg);
		ExApplication.Get().startActivity(intent);
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		
		// Only one level of cause is unwrapped: a RuntimeException wrapping an IOException is
		// filtered and reported as the IOException, while the default handler still receives the
		// original ex.
		final Throwable _ex = (ex.getCause() != null ? ex.getCause() : ex);
		
		// DEV builds skip reporting entirely; both branches end by delegating to the default
		// handler.
		if(!Config.DEV && isSendError(_ex)) {
			
			// The report is built on the crashing thread before the worker starts, so the worker
			// only reads the finished buffer, e.g. "class
			// java.lang.IllegalStateException:boom<br/>com.x.Foo.bar(Foo.java:10)<br/>".
			final StringBuilder buffer = new StringBuilder();
			final StackTraceElement[] stackTraceElements = _ex.getStackTrace();
			buffer.append(_ex.getClass()).append(":").append(_ex.getMessage()).append("<br/>");
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				buffer.append(stackTraceElement).append("<br/>");
			}
			
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					String appkey = AppkeyUtils.Get(ExApplication.Get());
					String excModule = MobileInfoUtil.GetMobileInfo().toString();
					// The device info's CRLF breaks become <br/> and it is wrapped in a paragraph
					// ahead of the trace; the raw device info is also sent on its own as the
					// module argument.
					String excContent = "<p>"+excModule.replace("\r\n", "<br/>")+"</p>"+buffer.toString();
					RemoteAccess.sendError(appkey, excModule, excContent);
				}
			}).start();
			
            // give the sending thread a moment before the default handler runs
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
			if (handler != null) {
				handler.uncaughtException(thread, ex);
			}
		}else {
			if (handler != null) {
				handler.uncaughtException(thread, ex);
			}
		}
	}
	
	
	/**
	 * Sending is the default; the result is false when the proguard setting is anything but
	 * "false", when the tactics are "refuse", or when a JSON vConfig does not evaluate to Boolean
	 * true. A null AppConfig, an unrecognised tactics string, JSON without vConfig, or JSON that
	 * fails to parse all leave it true.
	 */
	private static boolean isSendError(Throwable ex) {
		
		boolean isSend = true;
		
		String sProguard = ExApplication.configRb.get("proguard");

		if ("false".equals(sProguard)) {
			
			AppConfig ac = AppConfigUtils.Get(ExApplication.Get());
			
			
			if(ac != null) {
				String errorRecTactics = ac.getErrorRecTactics();
				if(errorRecTactics == null) {
					errorRecTactics = "";
				}
				errorRecTactics = errorRecTactics.trim();
				if ("".equals(errorRecTactics) || errorRecTactics.equals("none")) {
					isSend = true;
					
				}else if("refuse".equals(errorRecTactics)) {
					isSend = false;
					
				}else if(errorRecTactics.matches("^\\{.*?\\}$")) {
					
					try {
						JSONObject jsonErt = new JSONObject(errorRecTactics);
						if(jsonErt.has("vConfig")) {
							final String vConfig = jsonErt.getString("vConfig");
							
							// Every "v" character is replaced by the version code, e.g. vConfig
							// "v>=10" with VERSION_CODE 12 becomes "12>=10"; only a Boolean true
							// result counts, and any other result disables sending.
							final String exp = vConfig.replace("v", String.valueOf(Config.VERSION_CODE));
							
							Object obj = ComputeExpUtil.compute(exp);
							if(obj instanceof Boolean && (Boolean)obj) {
								
								if(jsonErt.has("sendConfig")) {
									String sendConfig = jsonErt.getString("sendConfig");
									// sendConfig uses the same ex[...] and in[...] syntax as a
									// plain tactics string.
									isSend = _dealInOrEx(sendConfig, ex, isSend);
									
								}else {
									isSend = true;
								}
								
							}else {
								isSend = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}else if(errorRecTactics.matches("^ex\\[.*?]$") || errorRecTactics.matches("^in\\[.*?]$")){
					isSend = _dealInOrEx(errorRecTactics, ex, isSend);
				}
				
			}
		}else {
			isSend = false;
		}
		
		return isSend;
	}


	/**
	 * "ex[...]" is a deny list that sends unless the exception's class is listed, and "in[...]" is
	 * an allow list that sends only if it is listed; any other string returns isSend unchanged.
	 * Matching uses getClass().equals, so subclasses of a listed class do not match, and names
	 * that fail to load are skipped.
	 */
	private static boolean _dealInOrEx(String errorRecTactics, Throwable ex,
			boolean isSend) {
		
		if (errorRecTactics.matches("^ex\\[.*?]$")) {
			isSend = true;
			// substring(3, length-1) drops the "ex[" prefix and the final "]", e.g.
			// "ex[java.lang.NullPointerException,java.io.IOException]" yields two class names.
			String[] exs = errorRecTactics.substring(3, errorRecTactics.length()-1).trim().split(",");
			for(String s : exs) {
				try {
					if(ex.getClass().equals(Class.forName(s))) {
						isSend = false;
						break;
					}
				} catch (ClassNotFoundException e) {
					continue;
				}
			}
			
		}else if(errorRecTactics.matches("^in\\[.*?]$")){
			isSend = false;
			String[] exs = errorRecTactics.substring(3, errorRecTactics.length()-1).trim().split(",");
			for(String s : exs) {
				try {
					if(ex.getClass().equals(Class.forName(s))) {
						isSend = true;
						break;
					}
				} catch (ClassNotFoundException e) {
					continue;
				}
			}
			
		}
		return isSend;
	}


	
}
