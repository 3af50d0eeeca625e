/*
 * Turns raw clicks into single or double click callbacks, using a volatile flag shared with a
 * timer thread. A first click clears waitDouble and starts a 300 ms timer. A second click before
 * it fires restores the flag and reports a double click. Otherwise the timer restores the flag and
 * reports a single click. Both callbacks go through the Handler, on the thread that created this
 * object.
 */
package com.dalranix.core.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 多击处理器（主要用于双击专用，多击也是一样的效果）
 */
public class DoubleClickHandler {
	private volatile boolean waitDouble = true;
	private final static int DOUBLE_CLICK_TIME = 300;
	public ClickListener listener;

	public DoubleClickHandler(ClickListener list) {
		this.listener = list;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 单击
				listener.onSingleClick();
				break;
			case 1:
				listener.onDoubleClick();
				break;
			}
		};
	};

	public void onClicked() {
		if (waitDouble) {// 第一次按得时候
			waitDouble = false;
			Thread thread = new Thread() {
				public void run() {
					try {
						sleep(DOUBLE_CLICK_TIME);// 代表在300毫秒内没有第二次操作就视为单击
						// A second click has already set waitDouble back to true, so this check
						// keeps the timer from also reporting a single click.
						if (!waitDouble) {
							waitDouble = true;
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			};
			thread.start();
		} else {
			waitDouble = true;
			handler.sendEmptyMessage(1);// 如果已经点过一次
		}
	}

	public interface ClickListener {
		/**
		 * 单击
		 */
		public void onSingleClick();

		/**
		 * 双击
		 */
		public void onDoubleClick();
	}
}
