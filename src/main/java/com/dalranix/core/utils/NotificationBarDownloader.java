/*
 * Downloads a URL to external storage on a background thread while keeping a status-bar
 * notification up to date, and can hand a finished APK to the system installer. The public
 * download overloads pick an output file and fill in defaults, then the full overload posts the
 * first notification, creates a Handler on the calling thread and starts a worker that runs
 * downloadFile. downloadFile reports progress and completion as Messages whose what codes are the
 * WHAT_FOR_ constants; the worker posts any exception as an error message. handleMessage rewrites
 * the same notification id and forwards each event to the DownloadListener. The
 * NotificationManager is cached in a static field shared by all calls.
 */
package com.dalranix.core.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalranix.core.utils.apache.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationBarDownloader {

	/**
	 * Root of external storage, read once when the class loads; both file-choosing overloads
	 * refuse to download when it is null or does not exist.
	 */
	public static final File SDCard = Environment.getExternalStorageDirectory();// 获取SD卡根目录

	/**
	 * Notification id given to every downloadAndInstallApk call, so a second APK download replaces
	 * the first one's notification.
	 */
	public static final int unique_id = -122827;

	/**
	 * Filled on the first getNotificationManager call and reused afterwards, whatever Context
	 * later calls pass.
	 */
	private static NotificationManager mNotificationManager;

	/**
	 * Message.what codes sent from downloadFile to the handler built in the full download
	 * overload: finished, failed and in progress.
	 */
	public static final int WHAT_FOR_DOWNLOAD_DONE = 0;

	public static final int WHAT_FOR_DOWNLOAD_ERROR = 1;

	public static final int WHAT_FOR_DOWNLOAD_ING = 2;

	/**
	 * @param context <br/>
	 * @param uniqueId the id for the Notification<br/>
	 * @param url the url you want to download<br/>
	 * @param contentTitle the title for the notification bar<br/>
	 * @param afterDoneText info of the notification bar after downloaded<br/>
	 * @param listener the callback for download progress, failure or completion<br/>
	 */
	public static void download(Context context, int uniqueId, URL url, String contentTitle, String afterDoneText,
			final DownloadListener listener) {
		Intent intent = new Intent();
		// Passes an empty Intent as the click target; it gains an outFile extra once the download
		// finishes.
		download(context, uniqueId, url, contentTitle, afterDoneText, intent, listener);
	}

	/**
	 * 下载apk并安装
	 * @param context androidContext
	 * @param apk 文件地址
	 * @param title 标题
	 * @param fileSize 大小
	 */
	public static void downloadAndInstallApk(Context context, String apk, final String title,

	final int fileSize) {
		// No listener, so the caller learns nothing about success or failure.
		downloadAndInstallApk(context, apk, title, fileSize, null);

	}

	/**
	 * 下载apk并安装
	 * @param context androidContext
	 * @param apk 文件地址
	 * @param title 标题
	 * @param fileSize 大小
	 * @param listener
	 */
	public static void downloadAndInstallApk(Context context, String apk, final String title,

	final int fileSize, final ApkListener listener) {
		URL downloadUrl;
		try {
			// An unparseable address is rethrown unchecked before any file or notification is
			// touched.
			downloadUrl = new URL(apk);
		} catch (MalformedURLException e1) {
			throw new RuntimeException(e1);
		}
		int uniqueId = unique_id;
		String afterDoneText = NotificationBarDownloader.getString(context, "download_done_installing");
		Intent intent = new Intent();

		if (SDCard != null && SDCard.exists()) {
			File outDir = new File(SDCard, "apk");
			if (!outDir.exists()) {
				if (!outDir.mkdirs()) {
					if (listener != null)
						listener.onFailure("create apk dir failure");
					return;
				}
			}
			// Keeps the text after the last slash, so an address ending in /app.apk gives a file
			// named like <current millis>_temp_app.apk in the apk folder.
			String tempFileName = apk.substring(apk.lastIndexOf("/") + 1).trim();
			File file = new File(outDir, System.currentTimeMillis() + "_temp_" + tempFileName);

			// An existing file at least fileSize bytes long is opened in the installer straight
			// away, without downloading.
			if (file.exists() && FileUtils.getFileSize(file) >= fileSize) {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				// Starting an activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent1.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent1);
				if (listener != null)
					listener.onSuccess();
			} else {
				String tickerText = NotificationBarDownloader.getString(context, "downloading");
				int showNotificationIcon = NotificationBarDownloader.getRDrawable(context, "mjkf_ic_stat_download");// R.drawable.mjkf_ic_stat_download
				// Progress is shown as a percentage because showDetails is false; this
				// SetupApkHandler subclass replaces every callback so each event is forwarded to
				// the ApkListener.
				NotificationBarDownloader.download(context, uniqueId, downloadUrl, file, showNotificationIcon, tickerText, title,
						afterDoneText, intent, new SetupApkHandler(context) {
							@Override
							public void onSuccess(int id, Notification notification, URL url, File outFile) {
								if (outFile.exists()) {
									// Removes the progress notification before the installer
									// opens; if the file is gone nothing happens and the listener
									// is not called.
									getNotificationManager(context).cancel(id);
									Intent intent1 = new Intent(Intent.ACTION_VIEW);
									if (!(context instanceof Activity)) {
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									intent1.setDataAndType(Uri.fromFile(outFile),
											"application/vnd.android.package-archive");
									context.startActivity(intent1);
									if (listener != null)
										listener.onSuccess();
								}
							}

							// The notification is left in place showing the error text.
							public void onFailure(int id, Notification notification, URL url, String msg) {
								if (listener != null)
									listener.onFailure(msg);
							}

							@Override
							public void onProgress(int id, Notification notification, int currentSize, int totalSize) {
								if (listener != null)
									listener.onDownloadProgress(id, notification, currentSize, totalSize);
							}
						}, false);
			}
		} else {
			// Without external storage only the listener hears of it; no notification is posted.
			if (listener != null)
				listener.onFailure(NotificationBarDownloader.getString(context, "no_sdcard_cant_download_and_install"));

		}
	}

	/**
	 * @param context <br/>
	 * @param uniqueId the id for the Notification<br/>
	 * @param url the url you want to download<br/>
	 * @param contentTitle the title for the notification bar<br/>
	 * @param afterDoneText info of the notification bar after downloaded<br/>
	 * @param clickBarIntent the intent when user click the notification bar<br/>
	 * @param listener the callback function that you can use when download faild or completed<br/>
	 */
	public static void download(Context context, int uniqueId, URL url, String contentTitle, String afterDoneText,
			Intent clickBarIntent, final DownloadListener listener) {
		String tempFileName = url.toString();
		tempFileName = tempFileName.substring(tempFileName.lastIndexOf("/") + 1).trim();

		if (SDCard != null && SDCard.exists()) {
			File outDir = new File(SDCard, "download");
			if (!outDir.exists()) {
				if (!outDir.mkdirs()) {
					// Failures in this overload are shown as a Toast and never reach the listener.
					Toast.makeText(context, "create download dir failure", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// A file already at this path is replaced once the new download completes, because
			// downloadFile deletes it before renaming.
			File file = new File(outDir, tempFileName);
			String tickerText = NotificationBarDownloader.getString(context, "downloading");
			int showNotificationIcon = NotificationBarDownloader.getRDrawable(context, "mjkf_ic_stat_download");// R.drawable.mjkf_ic_stat_download
			download(context, uniqueId, url, file, showNotificationIcon, tickerText, contentTitle, afterDoneText,
					clickBarIntent, listener, false);
		} else {
			Toast.makeText(context, NotificationBarDownloader.getString(context, "no_sdcard_cant_download_and_install"),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @param context <br/>
	 * @param uniqueId the id for the Notification<br/>
	 * @param url the url you want to download<br/>
	 * @param outFile
	 * @param showNotificationIcon the icon for notification bar<br/>
	 * @param tickerText
	 * @param contentTitle the title for the notification bar<br/>
	 * @param afterDoneText info of the notification bar after downloaded<br/>
	 * @param clickBarIntent the intent when user click the notification bar<br/>
	 * @param listener the callback function that you can use when download faild or completed<br/>
	 * @param showDetails
	 */
	public static void download(Context context, final int uniqueId, final URL url, final File outFile,

	int showNotificationIcon, String tickerText, final String contentTitle, final String afterDoneText,
			final Intent clickBarIntent, final DownloadListener listener, boolean showDetails) {
		// An icon id of 0 means none was given and is replaced by the default download drawable
		// looked up by name.
		if (showNotificationIcon == 0) {
			showNotificationIcon = NotificationBarDownloader.getRDrawable(context, "mjkf_ic_stat_download");// R.drawable.mjkf_ic_stat_download;
		}
		if (tickerText == null || tickerText.trim().length() == 0) {
			tickerText = NotificationBarDownloader.getString(context, "start_download");
		}
		// A blank title is rejected synchronously, before any notification or thread exists.
		if (contentTitle == null || contentTitle.trim().length() == 0) {
			throw new RuntimeException("you must give the param[contentTitle], for notification bar.");
		}

		final Notification notification = generateNotification(context, showNotificationIcon, tickerText, contentTitle,
				clickBarIntent);
		// Shows the starting notification at once; every later update reuses the same id and
		// Notification object.
		getNotificationManager(context).notify(uniqueId, notification);

		// The Handler binds to the calling thread's Looper, so this overload must run on a thread
		// that has one, and all listener callbacks arrive on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_FOR_DOWNLOAD_ING:// 正在下载的报告
					// obj carries either a percentage such as 42% or a downloaded/total KB pair,
					// depending on showDetails.
					String msgObj = msg.obj + "";// 用于显示下载进度
					String contentText = getString(context, "downloading_done_per") + " " + msgObj;
					notification.setLatestEventInfo(context, contentTitle, contentText, notification.contentIntent);
					getNotificationManager(context).notify(uniqueId, notification);
					if (listener != null) {
						// arg1 and arg2 hold downloaded and total size in KB, not bytes.
						listener.onProgress(uniqueId, notification, msg.arg1, msg.arg2);
					}
					break;
				case WHAT_FOR_DOWNLOAD_ERROR:

					String msgErrorObj = (String) msg.obj;
					// A missing message becomes an empty string, so the text is just the error
					// label followed by a colon.
					msgErrorObj = msgErrorObj == null ? "" : msgErrorObj;
					String errNotifyText = getString(context, "error") + ":" + msgErrorObj;
					// Only the default download icon is swapped for a finished-state drawable; a
					// caller-supplied icon is kept.
					if (notification.icon == getRDrawable(context, "mjkf_ic_stat_download")) {

						notification.icon = getRDrawable(context, "mjkf_stat_sys_download_anim5");
					}
					notification.setLatestEventInfo(context, contentTitle, errNotifyText, notification.contentIntent);
					getNotificationManager(context).notify(uniqueId, notification);

					if (listener != null) {
						listener.onFailure(uniqueId, notification, url, msgErrorObj);
					}
					break;
				case WHAT_FOR_DOWNLOAD_DONE:
					if (notification.icon == getRDrawable(context, "mjkf_ic_stat_download")) {

						notification.icon = getRDrawable(context, "mjkf_stat_sys_download_anim0");
					}
					// clickBarIntent must not be null here; the saved file's absolute path is
					// stored as the outFile extra, and FLAG_UPDATE_CURRENT below makes the pending
					// intent carry it.
					clickBarIntent.putExtra("outFile", outFile.getAbsolutePath());// 下载完毕，记录下载的文件
					// 点击通知时要带上下载的文件
					notification.contentIntent = PendingIntent.getActivity(context, 0, clickBarIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// The bar now shows afterDoneText and, because of FLAG_AUTO_CANCEL, disappears
					// when tapped.
					notification.setLatestEventInfo(context, contentTitle, afterDoneText, notification.contentIntent);
					getNotificationManager(context).notify(uniqueId, notification);
					if (listener != null) {
						listener.onSuccess(uniqueId, notification, url, outFile);
					}
					break;
				default:
					break;
				}
			}

		};
		// Network and disk work stay off the calling thread; results reach the UI only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadFile(url, outFile, handler, showDetails);
				} catch (Exception e) {
					// Any exception from downloadFile, including the unchecked one thrown when the
					// rename fails, becomes a single error message carrying its text or an empty
					// string.
					Message msg = handler.obtainMessage();
					msg.what = NotificationBarDownloader.WHAT_FOR_DOWNLOAD_ERROR;

					String eMsg = e.getMessage() == null ? "" : e.getMessage();
					msg.obj = eMsg;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Streams the URL into a .tmp sibling of outFile, then renames it into place and returns the
	 * number of bytes written. Progress and completion go to handler when it is non-null; failures
	 * are thrown, not posted, so callers must report them.
	 */
	public static long downloadFile(URL url, File outFile, Handler handler, boolean showDetails) throws IOException {
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			// Connecting times out after 10 s and each read after 20 s, surfacing as IOException.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// -1 when the server sends no length; this value drives both the KB total and the
			// percentage.
			updateTotalSize = httpConnection.getContentLength();

			// Only 404 is checked here; other failures appear as exceptions from getInputStream or
			// read.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new IOException("fail!");
			}
			is = httpConnection.getInputStream();
			// outFile itself is untouched until the whole body is written, so an interrupted
			// download leaves only the .tmp file behind.
			File tempOutFile = new File(outFile.getParent(), outFile.getName() + ".tmp");
			if (tempOutFile.exists()) {
				tempOutFile.delete();
			}
			fos = new FileOutputStream(tempOutFile, false);

			byte[] buffer = new byte[1024 * 4];
			int readSize = 0;
			int downloadCount = 0;

			// Integer division: a length of 204800 gives 200, while an unknown length of -1 gives
			// 0.
			int totalKB = updateTotalSize / 1024;
			while ((readSize = is.read(buffer)) > 0) {

				fos.write(buffer, 0, readSize);
				totalSize += readSize;
				if (handler != null) {

					int downKB = (int) totalSize / 1024;
					if (showDetails) {

						// Sends on the first read, then whenever the KB count passes the last mark
						// by more than 50: the first message at 0 KB sets the mark to 50, the next
						// goes out above 100 KB, the next above 150 KB.
						if (downloadCount == 0 || (downKB - 50) > downloadCount) {
							downloadCount += 50;
							Message msg = handler.obtainMessage(WHAT_FOR_DOWNLOAD_ING, downKB + "/" + totalKB);
							msg.arg1 = downKB;
							msg.arg2 = totalKB;
							handler.sendMessage(msg);
						}
					} else {
						// 长度未知（-1）或为0时不算百分比
						int bfb = updateTotalSize > 0 ? (int) (totalSize * 100 / updateTotalSize) : 0;

						// Same throttle in percent steps: with a 204800-byte length and full
						// 4096-byte reads, the first read sends 2% and sets the counter to 1, and
						// the second read at 4% passes 4 - 1 > 1 and sends again; with an unknown
						// length bfb stays 0, so only the first message goes out.
						if (downloadCount == 0 || (bfb - 1) > downloadCount) {
							downloadCount++;

							Message msg = handler.obtainMessage(WHAT_FOR_DOWNLOAD_ING, bfb + "%");
							msg.arg1 = downKB;
							msg.arg2 = totalKB;
							handler.sendMessage(msg);
						}
					}
				}
			}
			// The old target is removed first so the rename can take its place.
			if (outFile.exists()) {
				outFile.delete();
			}
			if (!tempOutFile.renameTo(outFile)) {
				throw new RuntimeException("Can not rename to " + outFile.getAbsolutePath());
			}
			// Sent only after the rename succeeds, so the done message never precedes the final
			// file.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = WHAT_FOR_DOWNLOAD_DONE;
				handler.sendMessage(msg);
			}
		} finally {
			// Runs on success and failure alike, closing the connection and both streams.
			if (httpConnection != null) httpConnection.disconnect();
			if (is != null) is.close();
			if (fos != null) fos.close();
		}
		// Counts bytes actually read, not the advertised length.
		return totalSize;
	}

	/**
	 * @param context <br/>
	 * @param contentTitle<br/>
	 * @param intent<br/>
	 */
	public static Notification generateNotification(Context context, String contentTitle, Intent intent) {
		// Default icon and ticker text; tapping the bar fires the given intent.
		return generateNotification(context, 0, null, contentTitle, intent);
	}

	/**
	 * @param context <br/>
	 * @param contentTitle<br/>
	 */
	public static Notification generateNotification(Context context, String contentTitle) {
		// Same defaults, with an empty click intent.
		return generateNotification(context, 0, null, contentTitle, new Intent());
	}

	/**
	 * @param context <br/>
	 * @param showNotificationIcon<br/>
	 * @param tickerText<br/>
	 * @param contentTitle<br/>
	 * @param clickBarIntent<br/>
	 */
	public static Notification generateNotification(Context context, int showNotificationIcon, String tickerText,
			String contentTitle, Intent clickBarIntent) {
		return generateNotification(context, showNotificationIcon, tickerText, null, contentTitle, clickBarIntent);
	}

	public static Notification generateNotification(Context context, int showNotificationIcon, String tickerText,
			String contentText, String contentTitle, Intent clickBarIntent) {

		// Icon 0 and a null or blank ticker get defaults; contentText falls back only when null,
		// so an empty string is kept.
		if (showNotificationIcon == 0) {
			showNotificationIcon = NotificationBarDownloader.getRDrawable(context, "mjkf_ic_stat_download");
		}
		if (tickerText == null || tickerText.trim().length() == 0) {
			tickerText = NotificationBarDownloader.getString(context, "start_download");
		}
		if (contentText == null) {
			contentText = NotificationBarDownloader.getString(context, "perhaps_download_please_wait");
		}
		Notification mNotification = new Notification(showNotificationIcon, tickerText, System.currentTimeMillis());
		mNotification.contentIntent = PendingIntent.getActivity(context, 0, clickBarIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickBarIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// A defaults value of 0 turns off the default sound, vibration and lights.
		mNotification.defaults = 0;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击通知后自动取消通知栏
		return mNotification;
	}

	public static void notify(Context context,int uniqueId, Notification notification, String contentTitle, String showMsg) {
		// Changes only the text, keeping the notification's existing click intent and id.
		notification.setLatestEventInfo(context, contentTitle, showMsg, notification.contentIntent);
		getNotificationManager(context).notify(uniqueId, notification);
	}

	public static void cancelAfter(final Context context, final int uniqueId, final int millis) {
		// Sleeps on a background thread and cancels on the UI thread in onPostExecute, so
		// cancelAfter must be called where an AsyncTask may be started.
		class CancelNotificationThread extends AsyncTask<Integer, Void, Void> {

			@Override
			protected Void doInBackground(Integer... params) {
				try {
					// An interruption only shortens the wait; the notification is still cancelled
					// afterwards.
					Thread.sleep(millis);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				NotificationBarDownloader.getNotificationManager(context).cancel(uniqueId);
			}

		}
		// The 0 argument is not read by doInBackground.
		new CancelNotificationThread().execute(0);
	}

	/**
	 * Builds an HTML-style trace from the cause when present, else the exception itself:
	 * class:message, then each stack frame, each followed by <br/>.
	 */
	private static String getExceptionString(Exception ex) {
		Throwable throwable;
		if (ex.getCause() != null) {
			throwable = ex.getCause();
		} else {
			throwable = ex;
		}
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stes = throwable.getStackTrace();
		sb.append(throwable.getClass()).append(":").append(throwable.getMessage()).append("<br/>");
		for (StackTraceElement ste : stes) {
			sb.append(ste).append("<br/>");
		}
		return sb.toString();
	}

	public static NotificationManager getNotificationManager(Context context) {

		if (mNotificationManager != null) {
			return mNotificationManager;
		}
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return mNotificationManager;
	}

	public static String getString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		int idStr = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getString(idStr);
	}

	public static int getRDrawable(Context context, String name) {
		// Returns 0 when no drawable has that name; the download methods treat 0 as no icon and
		// look up the default.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Callbacks run on the thread that called the full download overload, through its Handler;
	 * progress sizes are in KB.
	 */
	public static interface DownloadListener {

		/**
		 * Notification bar download finished.
		 * 
		 * @param uniqueId
		 * @param notification
		 * @param url
		 * @param outFile
		 */
		void onSuccess(int uniqueId, Notification notification, URL url, File outFile);

		/**
		 * Notification bar download failed or unknown error,you can use this to
		 * rePost the message again,or display a nice msg to the user.
		 * 
		 * @param uniqueId
		 * @param notification
		 * @param url
		 * @param errorMsg
		 */
		void onFailure(int uniqueId, Notification notification, URL url, String errorMsg);

		/**
		 * Notification bar downloading,you can use this to change the
		 * notification's UI
		 * 
		 * @param uniqueId
		 * @param notification
		 * @param currentSize
		 * @param totalSize
		 */
		void onProgress(int uniqueId, Notification notification, int currentSize, int totalSize);
	}

	/**
	 * Simplified callbacks for downloadAndInstallApk; overriding progress is optional because
	 * onDownloadProgress has an empty body.
	 */
	public static abstract class ApkListener {
		public abstract void onSuccess();

		public abstract void onFailure(String errorMsg);

		/**
		 * Notification bar downloading,you can use this to change the
		 * notification's UI
		 * 
		 * @param uniqueId
		 * @param notification
		 * @param currentSize
		 * @param totalSize
		 */
		public void onDownloadProgress(int uniqueId, Notification notification, int currentSize, int totalSize) {

		}

	}

	/**
	 * DownloadListener that opens the finished file in the package installer using the stored
	 * Context; failure and progress are ignored.
	 */
	public static class SetupApkHandler implements DownloadListener {

		private Context context;

		public SetupApkHandler(Context context) {
			this.context = context;
		}

		@Override
		public void onSuccess(int uniqueId, Notification notification, URL url, File outFile) {
			// Does nothing if the file has vanished, leaving the done notification in place.
			if (outFile.exists()) {
				getNotificationManager(context).cancel(uniqueId);
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				if (!(context instanceof Activity)) {
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent2.setDataAndType(Uri.fromFile(outFile), "application/vnd.android.package-archive");
				context.startActivity(intent2);
			}
		}

		@Override
		public void onFailure(int uniqueId, Notification notification, URL url, String errorMsg) {

		}

		@Override
		public void onProgress(int uniqueId, Notification notification, int currentSize, int totalSize) {
		}
	}
}
