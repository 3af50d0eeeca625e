/*
 * Sends an error report, reading the exception text from the "excMsg" intent extra. onCreate sets
 * up a dialog-style titled window and starts sendRunnable on a new thread. The runnable uploads
 * device info plus the exception text. On success, the handler opens ExitActivity; on failure, a
 * localized message goes to the inherited exHandler under code 4445.
 */
package com.dalranix.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;
import com.dalranix.core.utils.AppkeyUtils;
import com.dalranix.core.utils.HandlerUtil;
import com.dalranix.core.utils.MobileInfoUtil;

/**
 * 用于发送异常日志
 * 
 *
 */
public class SendErrorActivity extends ExActivity{
	
	private String excMsg;
	
	public static final int WHAT_FOR_SEND_COMPLETE = 342;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(getRLayoutID("fm_mjkf_send_error"));
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
		setTitle(getRString("fm_error_occur"));
		
		Intent intent = getIntent();
		excMsg = intent.getStringExtra("excMsg");
		
		new Thread(sendRunnable).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case WHAT_FOR_SEND_COMPLETE:
					startActivity(new Intent(ExApplication.Get(), ExitActivity.class));
					break;
			}
		}
	};
	
	private Runnable sendRunnable = new Runnable() {
		
		public void run() {
			String appkey = AppkeyUtils.Get(SendErrorActivity.this);
			String title = MobileInfoUtil.GetMobileInfo().toString();
			// Example: title "A\r\nB" becomes "<p>A<br/>B</p>" followed by excMsg. A missing extra
			// makes concatenation append "null".
			String content = "<p>" + title.replace("\r\n", "<br/>") + "</p>" + excMsg;
			
			NetResult<Boolean> result = RemoteAccess.sendError(appkey, title, content);
			
			if (result.isSuccess()) {
				HandlerUtil.send(handler, WHAT_FOR_SEND_COMPLETE);
			} else {
				HandlerUtil.send(SendErrorActivity.this.exHandler, 4445, getRString("fm_send_error_report_failure"));
			}
		}

	};

}
