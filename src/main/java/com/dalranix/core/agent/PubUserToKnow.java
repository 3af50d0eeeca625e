/*
 * Shows a server-supplied notice dialog, with a limit on how often the same notice is shown.
 * execute reads and then bumps a stored run counter. Once the counter passes the threshold, a
 * background thread sends the last stored notice id and show count to the remote service and posts
 * any successful result to a Handler. showUserToKnowWithControl compares the result with the
 * stored "id|count" pair to decide whether to show it and what to save. The activity can take over
 * display through a reflective onShowUserToKnow call; otherwise a dialog of up to three buttons is
 * built, each routed through executeUri.
 */
package com.dalranix.core.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.dto.UserToKnow;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;
import com.dalranix.core.utils.AppkeyUtils;
import com.dalranix.core.utils.HandlerUtil;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.dalranix.core.utils.URIUtils;
import com.dalranix.core.utils.ViewUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 用户须知信息提示对话框
 * <p>
 * 该类通过启动时调用execute来方便判断是否显示用户须知信息。
 * <b>最外层Activity的onResume()方法里添加如下代码</b>
 * <blockquote>
 *
 * <pre>
 * {@code
 * PubUserToKnow.execute(this);
 * }
 * </pre>
 * <p>
 * </blockquote>
 */
public class PubUserToKnow {
	/**
	 * Preferences key whose value is "noticeId|timesShown".
	 */
	private static final String PUB_USER_TO_KNOW = "PubUserToKnow";

	/**
	 * 运行次数超过afterRunCount后检测用户须知更新信息
	 */
	public static void execute(final Activity activity, int afterRunCount) {
		// The counter defaults to 1, so with afterRunCount 0 even the first call (1 > 0) starts a
		// check.
		final int runCount = readRunCount(activity);
		if (runCount > afterRunCount) {
			// Created on the calling thread so that the dialog is later built on that thread's
			// looper, not on the worker thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 200:
						UserToKnow utk = (UserToKnow) msg.obj;
						showUserToKnowWithControl(activity, utk);
						break;
					}
				}
			};
			final String appkey = AppkeyUtils.Get(activity);
			new Thread(new Runnable() {
				public void run() {
					// Only a successful result is passed to the handler; failures end silently
					// here.
					int[] utkInfo = getUserToKnowInfo(activity);
					NetResult<UserToKnow> result = RemoteAccess.findUserToKnow(
							appkey, utkInfo[0], utkInfo[1]);
					if (result.isSuccess()) {
						UserToKnow utk = result.getResult();
						HandlerUtil.send(handler, 200, utk);
					}
				}
			}).start();
		}
		// Runs whether or not a check started, after runCount was read, so the comparison above
		// used the previous value.
		markRunCount(activity);
	}

	/**
	 * A threshold of 0 means every call checks, since the counter is at least 1.
	 */
	public static void execute(ExActivity activity) {
		execute(activity, 0);
	}

	/**
	 * 获取目前运行次数
	 */
	private static int readRunCount(Context context) {
		SharedPreferences sp = SharedPreferencesUtils
				.getMinJieKaiFaPreferences(context);
		int runCount = sp.getInt("app_run_count", 1);
		return runCount;
	}

	/**
	 * 更新运行次数
	 */
	private static int markRunCount(Context context) {
		SharedPreferences sp = SharedPreferencesUtils
				.getMinJieKaiFaPreferences(context);
		int runCount = sp.getInt("app_run_count", 1);
		runCount++;
		// commit writes synchronously.
		sp.edit().putInt("app_run_count", runCount).commit();
		return runCount;
	}

	/**
	 * 获取上次提示的用户须知信息
	 */
	private static int[] getUserToKnowInfo(Activity context) {
		SharedPreferences sp = SharedPreferencesUtils
				.getMinJieKaiFaPreferences(context);
		// "0|0" means no notice seen yet. A stored value without two integers around "|" throws
		// here.
		String info = sp.getString(PUB_USER_TO_KNOW, "0|0");
		String[] states = info.split("\\|");
		int id = Integer.valueOf(states[0]);
		int showCount = Integer.valueOf(states[1]);
		return new int[] { id, showCount };
	}

	/**
	 * 根据规则显示用户须知信息
	 */
	private static void showUserToKnowWithControl(Activity activity,
			UserToKnow utk) {
		// State is read again on the handler thread instead of reusing what the request sent.
		int[] utkInfo = getUserToKnowInfo(activity);
		int id = utkInfo[0];
		int showCount = utkInfo[1];

		SharedPreferences.Editor editor = SharedPreferencesUtils
				.getMinJieKaiFaPreferences(activity).edit();
		// Example: stored "3|1". Notice id 3 with showCount 2 gives "3|2" and is shown; the next
		// time 2 > 2 fails. Notice id 4 gives "4|1". A lower id writes and shows nothing.
		if (utk.getId() == id && utk.getShowCount() > showCount) {
			editor.putString(PUB_USER_TO_KNOW, id + "|" + (++showCount));
			showUserToKnow(activity, utk);
			// Committed even when the activity is finishing and no dialog appears.
			editor.commit();
		} else if (utk.getId() > id) {
			editor.putString(PUB_USER_TO_KNOW, utk.getId() + "|1");
			showUserToKnow(activity, utk);
			editor.commit();
		}
	}

	/**
	 * 显示用户须知对话框
	 */
	private static void showUserToKnow(final Activity activity,
			final UserToKnow utk) {
		// Only a public onShowUserToKnow(UserToKnow) that returns true suppresses the default
		// dialog. A missing method, a thrown error or a null result leaves execute false.
		boolean execute = false;
		try {
			Method method = activity.getClass().getMethod(
					"onShowUserToKnow", new Class[] { UserToKnow.class });
			if (method != null) {
				execute = (Boolean) method.invoke(activity, utk);
			}
		} catch (Exception e) {
		}
		if (execute) {
			return;
		}
		// Content is rendered as HTML.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(utk.getTitle())
				.setMessage(Html.fromHtml(utk.getContent()))
				.setPositiveButton(utk.getBtnOneText(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String url = utk.getBtnOneUri();
								executeUri(url, activity);
								dialog.cancel();
							}
						});
		if (utk.hasBtnTwo()) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String url = utk.getBtnTwoUri();
					executeUri(url, activity);
					dialog.cancel();
				}
			};
			// With two buttons the second is negative. With three, the second moves to neutral so
			// the third can take negative.
			if (utk.hasBtnThree()) {
				builder.setNeutralButton(utk.getBtnTwoText(), clickListener);
			} else {
				builder.setNegativeButton(utk.getBtnTwoText(), clickListener);
			}
		}
		if (utk.hasBtnThree()) {
			builder.setNegativeButton(utk.getBtnThreeText(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String url = utk.getBtnThreeUri();
							executeUri(url, activity);
							dialog.cancel();
						}
					});
		}
		if (!activity.isFinishing()) {
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * 根据URL地址跳转页面
	 */
	private static void executeUri(String url, Activity activity) {
		if (url != null && (url.startsWith("toAction://"))) {
			String action = url.substring(11).trim();
			// Calls a public no-argument toFeedback on the activity if one exists, and ignores any
			// failure.
			if ("feedback".equals(action)) {
				try {
					Method method = activity.getClass().getMethod("toFeedback");
					if (method != null) {
						method.invoke(activity);
					}
				} catch (Exception e) {
				}
			} else {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					try {
						if (action.contains("?")) {
							String data = action.substring(action.indexOf("?") + 1);
							action = action.substring(0, action.indexOf("?"));
							String[] ds = data.split("&");
							for (String d : ds) {
								// Pairs without "=" are dropped. The split is at the first "=", so
								// "k=a=b" maps k to "a=b".
								if (d.contains("=")) {
									map.put(d.substring(0, d.indexOf("=")),
											d.substring(d.indexOf("=") + 1));
								}
							}
						}
					} catch (Exception e2) {
					}

					Intent intent = new Intent(action);
					for (String key : map.keySet()) {
						intent.putExtra(key, map.get(key));
					}
					// Failures such as no matching activity are swallowed.
					activity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		} else {
			try {
				// Other strings, null included, go to URIUtils.create. A null Uri does nothing,
				// while an exception is shown as a toast.
				Uri uri = URIUtils.create(url);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			} catch (Exception e) {
				ViewUtils.toastString(e.getMessage());
			}
		}
	}
}
