package com.dalranix.core.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import com.dalranix.core.app.ExApplication;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	HttpServer server;
	String base;
	List<String> log = new ArrayList<>();

	@Before
	public void serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			if (p.startsWith("/go")) ex.getResponseHeaders().add("Location", base + "/app.apk");
			int n = p.contains("small") ? 50 : 20000;
			ex.sendResponseHeaders(p.startsWith("/go") ? 302 : p.contains("missing") ? 404 : 200, p.contains("chunk") ? 0 : n);
			try (OutputStream o = ex.getResponseBody()) {
				int h = Math.min(n, 1000);
				o.write(new byte[h]);
				o.flush();
				if (p.contains("slow")) Thread.sleep(800);
				o.write(new byte[n - h]);
			} catch (Exception e) {
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 150 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(log.toString(), c.getAsBoolean());
	}

	@Test
	public void notificationBarDownloads() throws Exception {
		Context c = ExApplication.Get();
		NotificationBarDownloader.DownloadListener l = new NotificationBarDownloader.DownloadListener() {
			public void onSuccess(int id, Notification n, URL url, File f) { log.add("ok " + f.length()); }
			public void onFailure(int id, Notification n, URL url, String m) { log.add("err " + m); }
			public void onProgress(int id, Notification n, int cur, int total) { log.add("p " + total); }
		};
		NotificationBarDownloader.download(c, 7, new URL(base + "/f.bin"), "T", "Done", l);
		waitFor(() -> log.contains("ok 20000"));
		assertTrue(log.contains("p 19"));
		ShadowNotificationManager nm = shadowOf(NotificationBarDownloader.getNotificationManager(c));
		Notification n = nm.getNotification(7);
		assertEquals("Done", n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(NotificationBarDownloader.getRDrawable(c, "mjkf_stat_sys_download_anim0"), n.icon);
		NotificationBarDownloader.download(c, 8, new URL(base + "/missing.bin"), "T", "Done", l);
		waitFor(() -> log.contains("err fail!"));
		assertEquals("Error:fail!", nm.getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT));
		NotificationBarDownloader.downloadAndInstallApk(c, base + "/app.apk", "App", 100, new NotificationBarDownloader.ApkListener() {
			public void onSuccess() { log.add("apk"); }
			public void onFailure(String m) { log.add(m); }
		});
		waitFor(() -> log.contains("apk"));
		Intent i = shadowOf((Application) c).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(20000, new File(i.getData().getPath()).length());
		assertNull(nm.getNotification(NotificationBarDownloader.unique_id));
	}

	@Test
	public void netUtilsApk() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		NetUtils.DownLoadListener l = new NetUtils.DownLoadListener() {
			public void onCancel() { log.add("cancel"); }
			public void onSuccess() { log.add("ok"); }
		};
		assertEquals(base + "/app.apk", NetUtils.loadRedirectURL(base + "/go"));
		assertEquals("", NetUtils.loadRedirectURL(base + "/f.bin"));
		NetUtils.downloadAndSetupApk(base + "/app.apk", true, a, l, 100);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		waitFor(() -> log.contains("ok"));
		assertEquals(20000, pd.getProgress());
		assertFalse(pd.isShowing());
		File dir = new File(Environment.getExternalStorageDirectory(), "apk");
		Uri apk = Uri.fromFile(new File(dir, "app.apk"));
		assertEquals(apk, shadowOf(a).getNextStartedActivity().getData());
		NetUtils.downloadAndSetupApk(base + "/app.apk", true, a, l, 100);
		assertEquals(apk, shadowOf(a).getNextStartedActivity().getData());
		NetUtils.downloadAndSetupApk(base + "/small.apk", false, a, l, 100);
		waitFor(() -> "download size small than minSize.".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		NetUtils.downloadAndSetupApk(base + "/slow.apk", true, a, l, 100);
		Thread.sleep(300);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> log.contains("cancel"));
		NetUtils.downloadAndSetupApk(base + "/missing.apk", false, a, l, 100);
		waitFor(() -> "HTTP/1.1 404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		for (String p : new String[] {"/chunk.apk", "/dl/plain"}) {
			NetUtils.downloadAndSetupApk(base + p, false, a, l, 100);
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertEquals(20000, new File(shadowOf(a).getNextStartedActivity().getData().getPath()).length());
		}
		assertArrayEquals(new String[] {"app.apk", "chunk.apk", "plain.apk", "small.apk"}, new TreeSet<>(Arrays.asList(dir.list())).toArray());
		NetUtils.downloadAndSetupApk("ftp://h/x.apk", false, a, l, 100);
		assertEquals("Invalid download address: ftp://h/x.apk", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyFile() throws Exception {
		File out = new File(ExApplication.Get().getFilesDir(), "x.bin");
		InputStreamUtil.CopyFile(out, new ByteArrayInputStream("hello".getBytes()));
		assertEquals("hello", com.dalranix.core.utils.apache.io.FileUtils.readFileToString(out));
		InputStreamUtil.CopyFile(out, new InputStream() {
			public int read() throws IOException { throw new IOException(); }
		});
		assertFalse(out.exists());
		InputStreamUtil.DownLoadListener l = new InputStreamUtil.DownLoadListener() {
			public void onProgress(long size, long cur) { log.add(cur + "/" + size); }
			public void onSuccess() { log.add("ok"); }
			public void onCancel(int code) { log.add("cancel" + code); }
		};
		ProgressDialog pd = new ProgressDialog(Robolectric.setupActivity(Activity.class));
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		InputStreamUtil.CopyFile(out, base + "/f.bin", pd, l, true);
		waitFor(() -> log.contains("ok"));
		assertTrue(log.contains("20000/20000"));
		assertEquals(20000, pd.getProgress());
		assertEquals(20000, out.length());
		InputStreamUtil.CopyFile(out, base + "/chunk.bin", null, l, false);
		waitFor(() -> log.contains("cancel2"));
		InputStreamUtil.CopyFile(out, base + "/missing.bin", null, l, false);
		waitFor(() -> log.contains("cancel4"));
		assertEquals(20000, out.length());
		assertFalse(new File(out + "_temp").exists());
		InputStreamUtil.CopyFile(out, "ftp://h/x", null, l, false);
		assertEquals("Invalid download address: ftp://h/x", ShadowToast.getTextOfLatestToast());
	}
}
