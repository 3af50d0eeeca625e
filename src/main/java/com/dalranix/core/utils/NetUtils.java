/*
 * Downloads an APK into a folder on external storage under a horizontal progress dialog, then
 * opens the system package installer on it; it also resolves a temporary redirect target and
 * fetches page HTML. The shorter download overloads pass a 100-byte minimum to the five-argument
 * method. A worker thread writes a "_temp" file and renames it to the final name once the byte
 * count checks out. It reports back through a Handler built on the calling thread, which toasts
 * errors and calls the optional DownLoadListener. A one-element flag array shared with the
 * dialog's cancel listener stops the read loop.
 */
package com.dalranix.core.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dalranix.core.remote.RemoteAccessImpl;
import com.dalranix.core.utils.apache.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网络工具类 下载网页内容，下载并安装新版本apk
 */
public class NetUtils {

	/**
	 * 根据指定URL下载并安装后面的软件，如果已经下载过了就直接弹出提示安装（假设下载大于100字节的文件）。
	 * 
	 * @param apkUrl
	 *            下载路径
	 * @param showCancelBtn
	 *            是否显示取消下载按钮
	 * @param activity
	 *            Context
	 */
	public static void downloadAndSetupApk(final String apkUrl,
			final boolean showCancelBtn, final Context activity) {
		// No listener here, so only toasts report errors; a cached file of 100 bytes or fewer is
		// downloaded again.
		downloadAndSetupApk(apkUrl, showCancelBtn, activity, null, 100L);
	}

	/**
	 * 获取重定向的地址
	 * @param path 重定向之前的地址 
	 * @return 重定向得之后的地址
	 */
	public static String loadRedirectURL(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Redirects are not followed, so the 302 response and its Location header stay visible
		// here.
		conn.setInstanceFollowRedirects(false);
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

		conn.connect();
		String rstUrl = "";

		// Only HTTP 302 fills the result; any other code, including 301, returns the empty string.
		int returnCode = conn.getResponseCode();

		if (returnCode == HttpURLConnection.HTTP_MOVED_TEMP) {
			String location = conn.getHeaderField("Location");
			rstUrl = location;
		}
		conn.disconnect();

		return rstUrl;
	}
	
	/**
	 * 根据指定URL下载并安装后面的软件，如果已经下载过了就直接弹出提示安装（假设下载大于100字节的文件）。
	 * 
	 * @param apkUrl
	 *            下载路径
	 * @param showCancelBtn
	 *            是否显示取消下载按钮
	 * @param activity
	 *            Context
	 * @param listener
	 *            DownLoadListener 下载结果监听器
	 */
	public static void downloadAndSetupApk(final String apkUrl,
			final boolean showCancelBtn, final Context activity, final DownLoadListener listener) {
		// Same 100-byte minimum as the two-argument form, but results reach the listener.
		downloadAndSetupApk(apkUrl, showCancelBtn, activity, listener, 100L);
	}
	
	/**
	 * 根据指定URL下载文件并且安装， 如果已经下载过了就直接弹出提示安装
	 * 
	 * @param apkUrl
	 *            下载路径
	 * @param showCancelBtn
	 *            是否显示取消下载按钮
	 * @param activity
	 *            Context
	 * @param listener
	 *            DownLoadListener 下载结果监听器
	 * @param minSize
	 *            下载文件至少多大才算有效
	 */
	public static void downloadAndSetupApk(final String apkUrl,
			final boolean showCancelBtn, final Context activity, final DownLoadListener listener,
			final long minSize) {
		
		// 验证url是否合法
		if (URLUtil.isNetworkUrl(apkUrl) == false) {
			// Bad URLs get a toast with the URL filled in and return before any dialog or listener
			// callback.
			String errMsg = RUtils.getRString("fm_download_url_error");
			Toast.makeText(activity, errMsg.replace("#download_url#", apkUrl), Toast.LENGTH_LONG).show();
			return;
		}
		// 最后一段没有“.”时整段都是文件名
		int nameStart = apkUrl.lastIndexOf("/") + 1;
		int nameEnd = apkUrl.lastIndexOf(".");
		final String fileName = apkUrl.substring(nameStart, nameEnd < nameStart ? apkUrl.length() : nameEnd) + ".apk";

		// If "apk" exists as a plain file the next name is tried; the last candidate is used
		// without this check.
		String apk = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk";
        File apkDirFile = new File(apk);
        if(apkDirFile.exists() && !apkDirFile.isDirectory()){//判断文件夹占用情况
        	apk = apk.replace("/apk", "/install_apk");
        	apkDirFile = new File(apk);
        	
        	if(apkDirFile.exists() && !apkDirFile.isDirectory()){//判断文件夹占用情况
            	apk = apk.replace("/install_apk", "/install_apk123_in1");
            	apkDirFile = new File(apk);
            	
            	if(apkDirFile.exists() && !apkDirFile.isDirectory()){//判断文件夹占用情况
                	apk = apk.replace("/install_apk123_in1", "/install_apk125_in2");
                }
            }
        }
        
		final String apkDir = apk;
		new File(apkDir).mkdirs();
		// For "app-1.2.apk" the partial download is "app-1.2.apk_temp", so a half-written file
		// never has the final name.
		final File apkTempFile = new File(apkDir, fileName + "_temp");

		// 文件已存在则直接从那里安装apk
		final File apkFile = new File(apkDir, fileName);
		// A cached file above minSize opens the installer at once, with no dialog and no listener
		// callback.
		if (apkFile != null && apkFile.exists()
				&& getFileSize(apkFile) > minSize) {
			done(null, activity, apkFile);
			return;
		}

		// 创建一个http请求对像,传入要请求的url
		final HttpGet httpGet = new HttpGet(apkUrl);
		// Back cannot dismiss the dialog; only the optional button or the code's cancel() calls
		// close it.
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(RUtils.getRString("fm_update_dialog_progress_message"));
		// 设置进度条的形式为水平
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		if (showCancelBtn) {
			progressDialog.setButton(RUtils.getRString("fm_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.cancel();
				}
			});
		}
		// The array lets the cancel listener set a flag that the worker thread reads between
		// chunks.
		final boolean[] isBreak = new boolean[1];
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isBreak[0] = true;
			}
		});
		progressDialog.show();

		// 消息提示：4 错误，5 取消，6 成功
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 4 only shows a toast, so the listener learns of a failure only if code 5
				// follows.
				if (4 == msg.what) {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				} else if (5 == msg.what) {
					if(listener != null){
						listener.onCancel();
					}
				} else if (6 == msg.what) {
					if(listener != null){
						listener.onSuccess();
					}
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				FileOutputStream out = null;
				InputStream in = null;
				try {
					// Clears a partial file left by an earlier interrupted attempt.
					if (apkTempFile.exists()) {
						apkTempFile.delete();
					}
					// 取得HttpResponse
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpGet);
					// 出错的应答（比如错误页）不当作安装包保存
					if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
						// A non-200 status goes to the catch block like any I/O error.
						throw new IOException(httpResponse.getStatusLine().toString());
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					// 读取内容的长度
					long length = httpEntity.getContentLength();
					// 设置ProgressDialog 的进度条的最大值
					progressDialog.setMax((int) length);
					in = httpEntity.getContent();// inputSream 接受流
					if (in != null) {
						out = new FileOutputStream(apkTempFile);// 创建一个文件对像用来存数据
						byte[] buffer = new byte[1024];// 每次存1K
						int n = 0;
						int downloadCount = 0;
						// The secondary bar runs about a tenth ahead: with length 10000, the first
						// 1024 bytes set it to 2024, and 2048 bytes then push it to 3048.
						int secondaryProress = (int) length / 10;
						int tmp = downloadCount;
						// The flag is checked after each read, so a cancel drops that chunk and
						// leaves downloadCount short.
						while ((n = in.read(buffer)) != -1 && !isBreak[0]) {
							out.write(buffer, 0, n);
							downloadCount += n;
							progressDialog.setProgress(downloadCount);
							if (downloadCount > tmp) {
								tmp = downloadCount + secondaryProress;
								progressDialog.setSecondaryProgress(tmp);
							}
						}
						// 下载大小不一致，中断了；长度未知（-1）时只看是否取消
						if(length < 0 ? isBreak[0] : downloadCount != length){
							// Here the count fell short of a known length, or the user cancelled
							// with length unknown; the partial file is removed and code 5 fires
							// onCancel.
							try{
								httpGet.abort();
							}catch (Exception e) {
							}
							apkTempFile.delete();
							LogUtils.log("download file canceled..");
							HandlerUtil.send(handler, 5);
							return ;
						}else if (apkTempFile.exists()) {
							// An older or too-small final file is deleted so the rename can take
							// its name.
							final File apkFile = new File(apkDir, fileName);
							if (apkFile != null && apkFile.exists()) {
								apkFile.delete();
							}
							if (apkTempFile.renameTo(apkFile)) {
								apkTempFile.delete();
								LogUtils.log("download file success..");
								// With the default minimum, an 80-byte body is kept on disk but
								// reported as code 4 and never installed.
								if(getFileSize(apkFile) > minSize){ //下载的文件大于最小长度则认为安装包有效
									done(progressDialog, activity, apkFile);
									HandlerUtil.send(handler, 6);
								}else{
									HandlerUtil.send(handler, 4, "download size small than minSize.");
								}
							}else{
								HandlerUtil.send(handler, 4, "download temp file rename failure.");
							}
							
						}
					}
				} catch (IOException e) {
					// The "No space left on device" text is swapped for a localized message; code
					// 5 then follows code 4.
					if (apkTempFile != null) {
						apkTempFile.delete();
					}
					LogUtils.log("download file exception [" + e.getMessage() +"]");
					if ("No space left on device".equals(e.getMessage())) {
						HandlerUtil.send(handler, 4, RUtils.getRString("fm_no_space_left_on_device"));
					} else {
						HandlerUtil.send(handler, 4, e.getMessage());
					}
					progressDialog.cancel();
					HandlerUtil.send(handler, 5);
				} finally {
					// Streams close and the dialog is dismissed on every outcome, including the
					// early return after a cancel.
					StreamUtil.CloseInputStream(in);
					StreamUtil.FlushOutputStream(out);
					StreamUtil.CloseOutputStream(out);
					// 下载结束（成功、失败或取消）都关掉不能取消的进度框
					progressDialog.cancel();
				}
			}

		}).start();
	}

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type; a null dialog is allowed for the
	 * cached-file path.
	 */
	private static void done(ProgressDialog progressDialog, Context activity, File apkFile) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	private static long getFileSize(File file) {
		return FileUtils.getFileSize(file);
	}

	/**
	 * 根据URL获取网页内容
	 */
	public static String GetHtml(String urlString) throws Exception {
		// Delegates to RemoteAccessImpl.loadHtml, passing null as its second argument.
		return RemoteAccessImpl.loadHtml(urlString, null);
	}

	/**
	 * Turns the checked MalformedURLException into a RuntimeException, so callers need no try
	 * block.
	 */
	public static URL fromString(String urlStr) {
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		return url;
	}

	/**
	 * Only the dialog cancel and I/O error paths call onCancel; size-check and rename failures
	 * call neither method.
	 */
	public interface DownLoadListener {
		
		public void onCancel(); // 取消下载
		public void onSuccess();  // 下载成功
		
	}
}
