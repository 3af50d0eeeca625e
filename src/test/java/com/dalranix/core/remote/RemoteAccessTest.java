/*
 * Robolectric tests that run each client call to the remote service against a RemoteStubServer,
 * started fresh for every test and stopped afterwards. The stub is addressed with StubRun.KEY:
 * put() sets the reply for a named call, received() and hits() report what the client sent, and
 * putFile() serves bytes under /files. Background results are awaited with StubRun.until. Several
 * tests stop the stub partway to reach the network error paths. Messages are compared with string
 * resources through toast().
 */
package com.dalranix.core.remote;

import static com.dalranix.core.remote.StubRun.KEY;
import static com.dalranix.core.remote.StubRun.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.activity.ExitActivity;
import com.dalranix.core.activity.FaqActivity;
import com.dalranix.core.activity.SendErrorActivity;
import com.dalranix.core.agent.PubUserToKnow;
import com.dalranix.core.agent.VersionChecker;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.excatch.ExceptionHandler;
import com.dalranix.core.utils.EmailUtils;
import com.dalranix.core.utils.MobileInfoUtil;
import com.dalranix.core.utils.NetUtils;
import com.dalranix.core.utils.RUtils;
import com.dalranix.stub.RemoteStubServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each call to the remote service from its start to its result against RemoteStubServer. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {
	/**
	 * Replaced in updateCheck after being stopped, so tearDown always stops the latest instance.
	 */
	private RemoteStubServer stub;

	public static class NoticeActivity extends ExActivity {
		/**
		 * Records that toFeedback ran, which the notice's feedback button is expected to trigger.
		 */
		boolean feedback;
		public void toFeedback() { feedback = true; }
	}

	@Before
	public void setUp() throws Exception { stub = StubRun.start(); }

	@After
	public void tearDown() { stub.stop(); }

	/**
	 * True when the latest toast matches the named string resource.
	 */
	private static boolean toast(String name) {
		return RUtils.getRString(name).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faqScreenShowsFaqsOrTheError() throws Exception {
		// With a null reply for faqs, the screen reports the 404 error through a toast.
		stub.put(KEY, "faqs", null);
		Robolectric.buildActivity(FaqActivity.class).setup();
		until(() -> toast("fm_net_err_404"));
		// The answer contains HTML, which is expected to show with its tags removed.
		stub.put(KEY, "faqs", "[{question:'How do I record?',answer:'Tap <b>Start</b>.'}]");
		FaqActivity a = Robolectric.buildActivity(FaqActivity.class).setup().get();
		// A progress dialog is showing while the list loads, and the screen has no top bar title.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(a.findViewById(RUtils.getRID("mjkf_top_bar_title")));
		ListView list = a.findViewById(RUtils.getRID("faq_list"));
		until(() -> list.getAdapter().getCount() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("How do I record?", ((TextView) row.findViewById(RUtils.getRID("question"))).getText().toString());
		assertEquals("Tap Start.", ((TextView) row.findViewById(RUtils.getRID("answer"))).getText().toString().trim());

		stub.stop();
		Robolectric.buildActivity(FaqActivity.class).setup();
		// With the stub down, the screen shows the 60006 error and dismisses its progress dialog.
		until(() -> toast("fm_net_err_60006") && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void errorReportsFromCrashAndSendErrorActivity() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// This handler is installed before the ExceptionHandler is created. The assertSame below
		// then shows that the crash is passed on to it unchanged.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		RuntimeException crash = new RuntimeException(new IllegalStateException("boom"));
		new ExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		until(() -> stub.received(KEY, "error").size() == 1);
		Map<String, String> r = stub.received(KEY, "error").get(0);
		String info = MobileInfoUtil.GetMobileInfo().toString();
		assertEquals(info, r.get("title"));
		// The report starts with the device info in a paragraph, with CRLF turned into <br/>. It
		// then names the root cause, not the wrapping exception.
		assertTrue(r.get("content").startsWith("<p>" + info.replace("\r\n", "<br/>") + "</p>class java.lang.IllegalStateException:boom<br/>"));

		Intent in = new Intent(ExApplication.Get(), SendErrorActivity.class).putExtra("excMsg", "the trace");
		SendErrorActivity s = Robolectric.buildActivity(SendErrorActivity.class, in).setup().get();
		// After sending its report, the screen launches ExitActivity. The second report ends with
		// the excMsg extra.
		until(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(ExitActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stub.received(KEY, "error").get(1).get("content").endsWith("</p>the trace"));
		stub.stop();
		// With the stub down, sending fails and a failure toast is shown.
		Robolectric.buildActivity(SendErrorActivity.class, in).setup();
		until(() -> toast("fm_send_error_report_failure"));
	}

	@Test
	public void updateCheck() throws Exception {
		ExActivity a = Robolectric.buildActivity(ExActivity.class).setup().get();
		stub.put(KEY, "version", "{versionCode:1,versionInfo:'same'}");
		// A silent check, false, shows no toast for a non-newer version. settle gives any late
		// toast time to appear before asserting none did.
		VersionChecker.checkAndUpdate(a, false);
		until(() -> stub.hits(KEY, "version") == 1);
		StubRun.settle(300);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A visible check, true, shows a progress dialog and then the up-to-date toast.
		VersionChecker.checkAndUpdate(a, true);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		until(() -> toast("fm_version_your_is_new"));
		stub.stop();
		VersionChecker.checkAndUpdate(a, true);
		// With no server listening, the cannot-connect toast appears.
		until(() -> toast("fm_cannot_collect_to_server"));
		// A socket that accepts and closes each connection at once. The connection succeeds but no
		// reply comes, which yields the 60007 error and a dismissed dialog.
		try (ServerSocket cut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> { try { while (true) cut.accept().close(); } catch (IOException e) { } }).start();
			RemoteAccess.server = "http://127.0.0.1:" + cut.getLocalPort();
			VersionChecker.checkAndUpdate(a, true);
			until(() -> toast("fm_net_err_60007"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// The test's server URL is left on the closed socket's port; only the stub reference is
		// replaced.
		stub = StubRun.start();

		stub.putFile("app.apk", new byte[3000]);
		// The primary download URL has no file behind it and the backup serves 3000 bytes. The
		// download is expected to fall back to the backup and hand the whole file to the
		// installer.
		stub.put(KEY, "version", "{versionCode:2,versionInfo:'<b>Faster</b> saving',requiredUpdate:true,"
				+ "downloadUrl:'" + stub.getUrl() + "/files/gone.apk',downloadUrlBak:'" + stub.getUrl() + "/files/app.apk'}");
		VersionChecker.checkAndUpdate(a, false);
		until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster saving", shadowOf(d).getMessage().toString());
		// requiredUpdate hides the negative button. Cancelling shows the must-update toast and a
		// new dialog.
		assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		d.cancel();
		until(() -> toast("fm_version_you_must_update") && ShadowAlertDialog.getLatestAlertDialog() != d);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the saved file under an /apk/ path, with the
		// package-archive MIME type.
		assertTrue(install.getData().getPath().contains("/apk/"));
		assertEquals(3000, new File(install.getData().getPath()).length());

		// Offline, the network-unavailable dialog appears at once, with no wait.
		StubRun.offline();
		VersionChecker.checkAndUpdate(a, true);
		assertEquals(RUtils.getRString("fm_your_network_unavailable"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void userNoticeButtons() throws Exception {
		// Three buttons: a toAction link whose query pairs become extras, a feedback link, and a
		// web link.
		stub.put(KEY, "notice", "{id:3,showCount:1,title:'News',content:'<i>Hi</i>',btnOneText:'Go',"
				+ "btnOneUri:'toAction://com.example.SHOW?k=v&x=y',btnTwoText:'Tell us',btnTwoUri:'toAction://feedback',"
				+ "btnThreeText:'Web',btnThreeUri:'http://127.0.0.1/news'}");
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		PubUserToKnow.execute(a);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News", shadowOf(d).getTitle().toString());
		// After all three clicks, the web intent is read out first and the action intent second,
		// while feedback is recorded on the activity.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> a.feedback);
		assertEquals("http://127.0.0.1/news", shadowOf(a).getNextStartedActivity().getDataString());
		Intent action = shadowOf(a).getNextStartedActivity();
		assertEquals("com.example.SHOW", action.getAction());
		assertEquals("v", action.getStringExtra("k"));
		assertEquals("y", action.getStringExtra("x"));
	}

	@Test
	public void emailAndPage() throws Exception {
		// The send runs on a new thread. The stub receives the title, content, receiver and a
		// sender that defaults to "unknow".
		EmailUtils.sendInNewThread("user@mail.example", "Hello", "Body");
		until(() -> stub.received(KEY, "email").size() == 1);
		assertEquals("{title=Hello, content=Body, receiver=user@mail.example, sender=unknow}",
				stub.received(KEY, "email").get(0).toString());
		// Non-ASCII UTF-8 text must come back unchanged from GetHtml.
		stub.putFile("page.html", "<p>Grüße</p>".getBytes(StandardCharsets.UTF_8));
		assertEquals("<p>Grüße</p>", NetUtils.GetHtml(stub.getUrl() + "/files/page.html"));
	}
}
