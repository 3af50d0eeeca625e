/*
 * Runs delayed actions identified by a key, where a newer action cancels the pending one under the
 * same key. Each Action is a thread that sleeps afterExecute ms and then messages its own Handler.
 * That Handler is bound to the thread that created the action, so onExecute runs there.
 */
package com.dalranix.core.utils;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class ActionUtil {

	private static HashMap<String, Action> datas = new HashMap<String, Action>();

	public abstract static class Action extends Thread {
		private int afterExecute = -1;
		private String key;
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onExecute();
			}
		};

		@Override
		public void run() {
			try {
				Thread.sleep(afterExecute);
				HandlerUtil.send(handler, 0, key);
			} catch (InterruptedException e) {
				// do nothing
			}
		}

		private void shutdown() {
			this.interrupt();
		}

		protected abstract void onExecute();
	}

	/**
	 * Interrupting the old action stops it only while it sleeps; a message it already sent still
	 * triggers its onExecute. Each Action is a Thread, so the same instance cannot be passed in
	 * twice.
	 */
	public static void execute(String key, int afterExecute, Action action) {
		action.afterExecute = afterExecute;
		action.key = key;
		Action act = datas.get(key);
		if (act != null) {
			act.shutdown();
			datas.remove(key);
		}
		datas.put(key, action);
		action.start();
	}
}
