/*
 * Reads, saves, trims, deletes and reopens History rows through DBInterface. recordHistory saves
 * the current ExActivity's history on a low-priority daemon thread and keeps the table to a fixed
 * size. readHistories returns the rows newest first. checkAndIntoLastHistory and intoLastHistory
 * relaunch the activity of the row with the largest id, carrying its saved values as extras.
 */
package com.dalranix.core.history;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.db.DBInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryUtil {
	
	
	/**
	 * 从数据库中读取历史
	 * @return 如果有，则返回包含所有历史记录的List，否则返回null
	 */
	public static List<History> readHistories(Context context) {
		
		List<History> histories = DBInterface.readAll(History.class);

		if(histories != null) {
			// sort reorders the returned list in place.
			return sort(histories);
		}
		
		return null;
	}

	/**
	 * 开启一个守护线程，用于将当前Activity的历史保存在数据库中
	 * @param context
	 */
	public static void recordHistory(final ExActivity context) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				History history = context.getHistory();
				if (history == null) {
					// This throws on the worker thread rather than the caller's, so the exception
					// goes to that thread's uncaught handler.
					throw new RuntimeException("You must rewrite the ExActivity's method getHistory to support history function");
				}
				DBInterface.insertWithoutEqualsMaxId(history);
				
				
				int count = DBInterface.getRowCount(History.class);
				// After each insert, deleteByMinId is called once whenever more than 120 rows
				// exist, e.g. 121 rows after an insert triggers one call.
				if (count > 120) {
					DBInterface.deleteByMinId(History.class);
				}
				
			}
		});
		// As a daemon the thread does not keep the VM from exiting.
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}


	private static List<History> sort(List<History> histories) {
		// Nulls sort last and a larger saveTime comes first, e.g. times 300, 100, 200 come out as
		// 300, 200, 100; equal times keep their order because Collections.sort is stable.
		Collections.sort(histories, new Comparator<History>() {
			@Override
			public int compare(History object1, History object2) {
				
				if(object1 == object2) 								return 0;
				if(object1 == null)   								return 1;
				if(object2 == null)									return -1;
				
				if (object1.saveTime > object2.saveTime)	 		return -1;
				if (object1.saveTime < object2.saveTime) 			return 1;
                return 0;
			}
		});
		return histories;
	}

	public static int remove(int id) {
		return DBInterface.delete(History.class, id);
	}
	
	public static int removeAll() {
		return DBInterface.deleteAll(History.class);
	}

	public static History getLastHistory() {
		return (History) DBInterface.readByMaxId(History.class);
	}
	
	/**
	 * 检测用户是否选择了自动进入上次学习界面，若是则进入。
	 * @param context - 当前上下文
	 * @return true - 成功进入上次学习界面； false - 未执行进入操作。
	 */
	public static boolean checkAndIntoLastHistory(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference defaults to true, so the last screen reopens until the user turns the
		// option off.
		boolean isInto = sp.getBoolean("auto_into_last_learn", true);
		if (isInto) {
			return intoLastHistory(context);
		}
		return false;
	}
	
	public static boolean intoLastHistory(Context context) {
		History history = getLastHistory();
		// A history whose activity class no longer exists can't be opened.
		if (null != history && null != history.clazz) {
			Intent intent = new Intent();
			intent.setClass(context, history.clazz);
			// The saved values are copied into the intent before the activity is started.
			history.putDataToIntent(intent);
			context.startActivity(intent);
			return true;
		}
		return false;
	}
}
