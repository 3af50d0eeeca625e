/*
 * Writes an InputStream to a file, or downloads a URL to a file. The stream copy runs on the
 * calling thread. The URL download checks the URL, can set up a ProgressDialog whose cancel sets a
 * shared flag, and then reads the response on a new thread into a file named out plus "_temp". A
 * Handler passes progress, success, cancel and message events to the DownLoadListener on the
 * thread that created the Handler. The temp file replaces out only when the bytes read match the
 * content length.
 */
package com.dalranix.core.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.apache.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InputStreamUtil {

    /**
     * Deletes out first so old content is never kept. Any failure during the copy deletes out and
     * is swallowed, so the caller learns of nothing except errors from flush or close.
     */
    public static void CopyFile(File out, InputStream is) throws IOException {
        FileOutputStream fos = null;
        if (out != null)
            out.delete();
        try {
            out.createNewFile();
            fos = new FileOutputStream(out);
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            if (out != null)
                out.delete();
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
    }

    /**
     * Shows progress and has no listener; it declares IOException but the method it calls throws
     * none.
     */
    public static void CopyFile(File out, String url, final ProgressDialog pd)
            throws IOException {
        CopyFile(out, url, pd, null, true);
    }

    public static void CopyFile(final File out, String url,
                                final ProgressDialog pd, final DownLoadListener listener,
                                final boolean showProgress) {
        // With showProgress false the dialog is hidden and never updated.
        if (pd != null && !showProgress)
            pd.hide();
        if (!URLUtil.isNetworkUrl(url)) {
            // A URL that is not http or https shows a toast with #download_url# replaced by the
            // URL and returns without calling the listener.
            String msg = RUtils.getRString("fm_download_url_error");
            Toast.makeText(ExApplication.Get(),
                    msg.replace("#download_url#", url), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        final HttpGet httpGet = new HttpGet(url.trim());
        // A one-element array lets the anonymous cancel listener set a flag that the download
        // thread reads.
        final boolean[] isBreak = new boolean[]{false};
        if (pd != null && showProgress) {
            pd.setButton(RUtils.getRString("fm_cancel"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the dialog triggers the OnCancelListener below, which
                            // stops the download.
                            pd.cancel();
                        }
                    });

            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    isBreak[0] = true;
                }
            });
            try {
                // Errors from showing the dialog are ignored and the download still runs.
                pd.show();
            } catch (Exception ex) {
            }
        }
        // what: 4 = show message, 5 = download canceled, 6 = download success, 99 = progress
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (4 == msg.what) {
                    Toast.makeText(ExApplication.Get(), (String) msg.obj,
                            Toast.LENGTH_LONG).show();
                } else if (5 == msg.what) {
                    if (listener != null)
                        listener.onCancel((Integer) msg.obj);
                } else if (6 == msg.what) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else if (99 == msg.what) {
                    if (listener != null) {
                        // The progress payload is {content length, bytes written so far}.
                        Long[] obj = (Long[]) msg.obj;
                        long max = obj[0];
                        long current = obj[1];
                        listener.onProgress(max, current);
                    }
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                File saveFile = null;
                HttpResponse response = null;
                try {
                    FileUtils.MakeFiledirs(out);
                    // Data goes to a sibling temp file so that a partial download never overwrites
                    // out.
                    saveFile = new File(out.getAbsolutePath() + "_temp");
                    if (saveFile.exists())
                        saveFile.delete();
                    HttpClient client = new DefaultHttpClient();
                    response = client.execute(httpGet);
                    int code = response.getStatusLine().getStatusCode();
                    if (HttpURLConnection.HTTP_OK == code) {
                        HttpEntity entity = response.getEntity();
                        // When the server sends no length this is -1, so the count check below
                        // never matches and the file is discarded as cancelled.
                        long length = entity.getContentLength();
                        if (pd != null && showProgress)
                            pd.setMax((int) length);
                        is = entity.getContent();
                        if (is != null) {
                            fos = new FileOutputStream(saveFile);
                            byte[] buf = new byte[1024];
                            int ch = -1, count = 0;
                            // per10 is a tenth of the length, and the secondary progress runs one
                            // tenth ahead; e.g. with length 10000 the first 1024-byte read makes
                            // next 2024.
                            int per10 = (int) length / 10, next = count;
                            while ((ch = is.read(buf)) != -1) {
                                // The flag is checked before each write, so a cancel stops within
                                // one buffer.
                                if (isBreak[0]) {
                                    break;
                                }
                                fos.write(buf, 0, ch);
                                count += ch;
                                if (pd != null && showProgress)
                                    pd.setProgress(count);
                                if (count > next) {
                                    next = count + per10;
                                    if (pd != null && showProgress)
                                        pd.setSecondaryProgress(next);
                                }
                                // One progress message is sent per buffer of up to 1024 bytes.
                                HandlerUtil.send(handler, 99,
                                        new Long[]{length, (long) count});
                            }
                            // Both a user cancel and a stream that ended early lead here: the
                            // request is aborted, the temp file deleted, and cancel code 2
                            // reported.
                            if (count != length) {
                                try {
                                    httpGet.abort();
                                } catch (Exception ex) {
                                }
                                saveFile.delete();
                                LogUtils.log("download file canceled..");
                                HandlerUtil.send(handler, 5, 2);
                            } else {
                                if (saveFile.exists()) {
                                    // out is removed first so the rename is not blocked by an
                                    // existing file.
                                    if (out.exists())
                                        out.delete();
                                    if (saveFile.renameTo(out)) {
                                        saveFile.delete();
                                        LogUtils.log("download file success..");
                                        HandlerUtil.send(handler, 6);
                                    } else {
                                        HandlerUtil.send(handler, 4, "download temp file rename failure.");
                                    }
                                }
                            }
                        }
                    } else {
                        // On a status other than 200 a message with the code is shown and cancel
                        // code 4 is reported.
                        saveFile.delete();
                        HandlerUtil.send(handler, 4, "the server return code[" + code + "] is not success!");
                        HandlerUtil.send(handler, 5, 4);
                    }
                } catch (IOException e) {
                    if (saveFile != null)
                        saveFile.delete();
                    LogUtils.log("download file exception ["+e.getMessage()+"]");
                    // This exact message marks a full disk and is swapped for a localized string.
                    if ("No space left on device".equals(e.getMessage())) {
                        HandlerUtil.send(handler, 4, RUtils.getRString("fm_no_space_left_on_device"));
                    } else {
                        HandlerUtil.send(handler, 4, e.getMessage());
                    }
                    if (pd != null && showProgress)
                        pd.cancel();
                    HandlerUtil.send(handler, 5, 4);
                } finally {
                    StreamUtil.CloseInputStream(is);
                    StreamUtil.FlushOutputStream(fos);
                    StreamUtil.CloseOutputStream(fos);
                    try {
                        // response is null when execute threw, and the resulting exception is
                        // swallowed here.
                        StreamUtil.CloseInputStream(response.getEntity()
                                .getContent());
                    } catch (Exception ex) {
                    }
                }
            }

        }).start();
    }

    /**
     * Callbacks arrive on the Handler's thread; size is the server's content length and current is
     * the bytes written.
     */
    public interface DownLoadListener {
        void onProgress(long size, long current);

        void onSuccess();

        void onCancel(int code);
    }
}
