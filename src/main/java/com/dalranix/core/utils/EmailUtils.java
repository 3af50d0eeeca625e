/*
 * Sends an email through RemoteAccess, tagged with the app key that AppkeyUtils reads from the
 * application context, either on the calling thread or on a new thread.
 */
package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.remote.RemoteAccess;

public class EmailUtils {
	
	/**
	 * Starts a new thread on each call and returns at once, so the caller gets no result or error.
	 */
	public static void sendInNewThread(final String receiver,final String title,final String content){
	   new Thread(new Runnable() {
			
			@Override
			public void run() {
				EmailUtils.send(receiver, title, content);
			}
	   }).start();
	}
	
	public static void send(String receiver,String title,String content){
		String appkey = AppkeyUtils.Get(ExApplication.Get());
		RemoteAccess.sendEmail(appkey, title, content, receiver,"unknow");
	}
}
