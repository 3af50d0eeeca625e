/*
 * Checks a remote service for a newer app version and runs the update dialogs. checkAndUpdate
 * checks connectivity, shows an optional progress dialog, stores the activity and showLoading as
 * the tag of one static runnable, and starts it on a new thread. The runnable posts the version
 * info or an error code to a static Handler. The Handler closes the progress dialog, then shows
 * errors or compares against Config.VERSION_CODE. Because the tag and the progress dialog are
 * static, each new call replaces those of the previous one. Closing a required-update dialog
 * without choosing update opens it again.
 */
package com.dalranix.core.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.webkit.URLUtil;

import com.brarerex.UtilAppNameString;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.config.Config;
import com.dalranix.core.dto.VersionUpdate;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;
import com.dalranix.core.utils.AppkeyUtils;
import com.dalranix.core.utils.HandlerUtil;
import com.dalranix.core.utils.NetworkUtils;
import com.dalranix.core.utils.NotificationBarDownloader;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.TagRunnable;
import com.dalranix.core.utils.ViewUtils;

/**
 * 版本更新检测类
 */
public class VersionChecker {
	/**
	 * Message codes for exHandler; each message carries an Object[] whose first element is the
	 * activity.
	 */
	private static final int WHAT_FOR_ERROR = 4444;
	private static final int WHAT_FOR_ERROR_STRING = 4445;
	private static final int WHAT_FOR_CHECK_NEW_VERSION = 4446;
	private static ProgressDialog pd;

	/**
	 * 检测最新版本
	 * 
	 * @param activity
	 *            为检测最新版本显示对话框
	 * @param showLoading
	 *            是否显示检测进度框，手动检测时为true
	 */
	public static void checkAndUpdate(final Activity activity,
			boolean showLoading) {
		// With no network, a manual check shows the settings dialog and an automatic one returns
		// quietly; no thread is started either way.
		if (!NetworkUtils.isAvailable(activity)) {
			if (showLoading) {
				showNetworkErrorDialog(activity);
			}
			return;
		} else {
			if (showLoading) {
				showProgressDialog(activity,
						RUtils.getRString("fm_version_checking"));
			}
		}

		// Read by checkUpdateRunnable.run, so it must be set before the thread starts.
		Object[] tag = { activity, showLoading };
		checkUpdateRunnable.setTag(tag);
		new Thread(checkUpdateRunnable).start();
	}

	private static void showProgressDialog(Activity activity, String msg) {
		// Closed first so that pd only ever refers to the newest dialog.
		closeProgressDialog();
		if (!activity.isFinishing()) {
			pd = new ProgressDialog(activity);
			pd.setMessage(msg);
			pd.show();
		}
	}

	@SuppressWarnings("deprecation")
	private static void closeProgressDialog() {
		if (pd != null) {
			try {
				// Errors are ignored, for example when the window is already gone. The finally
				// block still clears pd so later calls start fresh.
				pd.dismiss();
				pd.cancel();
			} catch (Exception e) {
			} finally {
				pd = null;
			}
		}
	}

	/**
	 * Runs on the worker thread and reads the tag set just before it started.
	 */
	private static TagRunnable<Object> checkUpdateRunnable = new TagRunnable<Object>() {
		@Override
		public void run() {
			Object[] tags = (Object[]) getTag();
			Activity act = (Activity) tags[0];
			Boolean showLoading = (Boolean) tags[1];
			NetResult<VersionUpdate> result = RemoteAccess
					.getLastVersionInfo(AppkeyUtils.Get(act));
			if (result.isSuccess()) {
				if (exHandler != null) {
					Object[] objs = { act, result.getResult() };
					Message msg = exHandler.obtainMessage(
							WHAT_FOR_CHECK_NEW_VERSION, objs);
					Bundle bundle = new Bundle();
					bundle.putBoolean("showLoading", showLoading);
					msg.setData(bundle);
					exHandler.sendMessage(msg);
				}
			} else if (!result.isNetworkError() || showLoading) {
				// A manual check reports a broken-off exchange too, which also closes its
				// progress dialog; an automatic one stays silent about it.
				Object[] objs = { act, result.getCode() };
				// The code is boxed into the array; the handler reads it back as an Integer.
				HandlerUtil.send(exHandler, WHAT_FOR_ERROR, objs);
			}
		}
	};

	/**
	 * No Looper is passed, so it binds to the thread that first initializes this class. It
	 * overrides dispatchMessage, so every message goes through this switch.
	 */
	private static Handler exHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			Object[] objs = (Object[]) msg.obj;
			final Activity activity = (Activity) objs[0];
			switch (msg.what) {
			case WHAT_FOR_ERROR:
				closeProgressDialog();
				Integer errCode = (Integer) objs[1];
				// For 60006, connectivity is checked again: without network the settings dialog
				// opens, otherwise a "cannot connect" toast appears.
				if (errCode == 60006) {
					if (!NetworkUtils.isAvailable(ExApplication.Get())) {
						showNetworkErrorDialog(activity);
					} else {
						ViewUtils.toastString(RUtils
								.getRString("fm_cannot_collect_to_server"));
					}
				} else {
					// Every other code is turned into text by NetResult.getErrString.
					String errMsg = NetResult.getErrString(
							ExApplication.Get(), errCode);
					ViewUtils.toastString(errMsg);
				}
				break;
			case WHAT_FOR_ERROR_STRING:
				closeProgressDialog();
				String errMsg = (String) objs[1];
				ViewUtils.toastString(errMsg);
				break;
			case WHAT_FOR_CHECK_NEW_VERSION:
				closeProgressDialog();
				VersionUpdate version = (VersionUpdate) objs[1];
				// Only a strictly higher code counts as newer. An equal code shows the up-to-date
				// toast, and only for manual checks.
				if (version.getVersionCode() > Config.VERSION_CODE) {
					onCheckNewVersion(activity, version);
				} else {
					Bundle bundle = msg.getData();
					boolean showLoading = bundle.getBoolean("showLoading",
							false);
					if (showLoading) {
						ViewUtils
								.toastString(RUtils
										.getRString("fm_version_your_is_new"));
					}
				}
				break;
			}
		}
	};

	private static void showNetworkErrorDialog(final Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(
						RUtils.getRString("fm_your_network_unavailable"))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(
						UtilAppNameString.get() + " "
								+ RUtils.getRString("fm_tip"))
				.setCancelable(true)
				.setPositiveButton(
						RUtils.getRString("fm_setting_network"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// HONEYCOMB_MR2 is API 13, so 14 and above open general settings
								// and older ones open wireless settings.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
									activity.startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								} else {
									activity.startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						})
				.setNegativeButton(RUtils.getRString("fm_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * 检测到了最新版本
	 */
	private static void onCheckNewVersion(final Activity activity,
			final VersionUpdate version) {
		CharSequence cs = Html.fromHtml(version.getVersionInfo());
		// A one-element array so the anonymous listeners can set the flag and pass it on.
		final boolean[] isUpdate = new boolean[1];
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(RUtils.getRString("fm_version_new_found"))
				.setMessage(cs);
		builder.setPositiveButton(RUtils.getRString("fm_version_update"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.cancel();
						isUpdate[0] = true;
						downloadAndInstallApk(activity, version,
								version.getDownloadUrl());
					}
				});
		// A required update gets no cancel button, and setCancelable(false) below also blocks back
		// and outside taps.
		if (!version.isRequiredUpdate()) {
			builder.setNegativeButton(RUtils.getRString("fm_cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.cancel();
						}
					});
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		// Cancel and dismiss both go to onUpdateAlertDialogCancel, which reads isUpdate to tell an
		// update tap from any other close.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				onUpdateAlertDialogCancel(activity, version, isUpdate);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				onUpdateAlertDialogCancel(activity, version, isUpdate);
			}
		});
		dialog.show();
	}

	/**
	 * 下载更新最新版本，主地址失败时改用备用地址
	 */
	private static void downloadAndInstallApk(final Activity activity,
			final VersionUpdate version, final String url) {
		NotificationBarDownloader.downloadAndInstallApk(activity, url,
				RUtils.getRString("fm_setting_check_update"), 512 * 1000,
				new NotificationBarDownloader.ApkListener() {
					public void onSuccess() {
					}

					public void onFailure(String reason) {
						// Falls back only when the failing URL was the primary, the backup is a
						// network URL and it differs from the primary. A failed backup therefore
						// never retries again.
						if (url.equals(version.getDownloadUrl())
								&& URLUtil.isNetworkUrl(version
										.getDownloadUrlBak())
								&& !version.getDownloadUrlBak().equals(
										version.getDownloadUrl())) {
							downloadAndInstallApk(activity, version,
									version.getDownloadUrlBak());
						}
					}
				});
	}

	/**
	 * 更新新版本对话框取消事件
	 */
	private static void onUpdateAlertDialogCancel(Activity activity,
			VersionUpdate version, boolean[] isUpdate) {
		// For an optional update, or when update was chosen, nothing happens. Otherwise the dialog
		// is shown again with a must-update toast.
		if (version.isRequiredUpdate() && !isUpdate[0]) {
			onCheckNewVersion(activity, version);
			ViewUtils.toastString(RUtils.getRString("fm_version_you_must_update"));
		}
	}
}
