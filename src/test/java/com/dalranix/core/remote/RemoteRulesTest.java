package com.dalranix.core.remote;

import static com.dalranix.core.remote.StubRun.KEY;
import static com.dalranix.core.remote.StubRun.until;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.agent.PubUserToKnow;
import com.dalranix.core.app.ExApplication;
import com.dalranix.core.dto.UserToKnow;
import com.dalranix.core.excatch.ExceptionHandler;
import com.dalranix.core.utils.AppConfigUtils;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.dalranix.stub.RemoteStubServer;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the remote calls rest on: crash-report tactics, notice show counts, app-config refresh, error texts. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {
	private RemoteStubServer stub;
	private final ExApplication app = ExApplication.Get();

	public static class CountingActivity extends ExActivity {
		int shown;
		public boolean onShowUserToKnow(UserToKnow utk) { shown++; return true; }
	}

	@Before
	public void setUp() throws Exception { stub = StubRun.start(); }

	@After
	public void tearDown() { stub.stop(); }

	private boolean sends(String tactics, Throwable ex) throws Exception {
		stub.put(KEY, "appconfig", tactics == null ? null : "{errorRecTactics:" + tactics + "}");
		AppConfigUtils.removeAppConfig(app);
		StubRun.resetAppConfig();
		Method m = ExceptionHandler.class.getDeclaredMethod("isSendError", Throwable.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(null, ex);
	}

	@Test
	public void crashReportTactics() throws Exception {
		Throwable ise = new IllegalStateException(), npe = new NullPointerException();
		assertTrue(sends(null, ise));
		assertTrue(sends("''", ise));
		assertTrue(sends("'none'", ise));
		assertFalse(sends("'refuse'", ise));
		String list = "[java.lang.IllegalStateException,no.Such]'";
		assertFalse(sends("'ex" + list, ise));
		assertTrue(sends("'ex" + list, npe));
		assertTrue(sends("'in" + list, ise));
		assertFalse(sends("'in" + list, npe));
		assertTrue(sends("{vConfig:'v>=1'}", npe));
		assertFalse(sends("{vConfig:'v>1'}", npe));
		assertFalse(sends("{vConfig:'v>=1',sendConfig:'in[java.lang.IllegalStateException]'}", npe));
		assertTrue(sends("{sendConfig:'in[x]'}", npe));
		ExApplication.configRb.put("proguard", "true");
		assertFalse(sends(null, ise));
	}

	private void run(CountingActivity a, int after, int hits) throws Exception {
		PubUserToKnow.execute(a, after);
		until(() -> stub.hits(KEY, "notice") == hits);
		StubRun.settle(300);
	}

	@Test
	public void noticeShowCounts() throws Exception {
		CountingActivity a = Robolectric.buildActivity(CountingActivity.class).setup().get();
		SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(app);
		run(a, 5, 0);
		assertEquals(2, sp.getInt("app_run_count", 0));
		stub.put(KEY, "notice", "{id:2,showCount:2,title:'t',content:'c',btnOneText:'OK'}");
		run(a, 0, 1);
		run(a, 0, 2);
		run(a, 0, 3);
		assertEquals(2, a.shown);
		assertEquals("2|2", sp.getString("PubUserToKnow", null));
		stub.put(KEY, "notice", "{id:1,showCount:9,title:'t',content:'c',btnOneText:'OK'}");
		run(a, 0, 4);
		assertEquals(2, a.shown);
		stub.put(KEY, "notice", "{id:5,showCount:1,title:'t',content:'c',btnOneText:'OK'}");
		run(a, 0, 5);
		assertEquals(3, a.shown);
		assertEquals("5|1", sp.getString("PubUserToKnow", null));
	}

	@Test
	public void appConfigFetchRefreshAndOffline() throws Exception {
		SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(app);
		stub.put(KEY, "appconfig", "{errorRecTactics:'refuse'}");
		assertEquals("refuse", AppConfigUtils.Get(app).getErrorRecTactics());
		String stored = sp.getString("app_config", "");
		assertTrue(stored.matches("\\d{13}\\{.*refuse.*"));
		StubRun.resetAppConfig();
		AppConfigUtils.Get(app);
		assertEquals(1, stub.hits(KEY, "appconfig"));
		long old = System.currentTimeMillis() - 11 * 60 * 1000;
		sp.edit().putString("app_config", old + stored.substring(13)).commit();
		StubRun.resetAppConfig();
		AppConfigUtils.Get(app);
		assertEquals(2, stub.hits(KEY, "appconfig"));
		sp.edit().putInt("app_config_version_code", 0).commit();
		stub.put(KEY, "appconfig", "{errorRecTactics:'none'}");
		StubRun.resetAppConfig();
		assertEquals("none", AppConfigUtils.Get(app).getErrorRecTactics());
		assertEquals(3, stub.hits(KEY, "appconfig"));
		sp.edit().putString("app_config", old + sp.getString("app_config", "").substring(13)).commit();
		stub.put(KEY, "appconfig", null);
		StubRun.resetAppConfig();
		assertEquals("none", AppConfigUtils.Get(app).getErrorRecTactics());
		assertEquals(4, stub.hits(KEY, "appconfig"));

		StubRun.offline();
		StubRun.resetAppConfig();
		assertEquals("none", AppConfigUtils.Get(app).getErrorRecTactics());
		AppConfigUtils.removeAppConfig(app);
		StubRun.resetAppConfig();
		assertNull(AppConfigUtils.Get(app));
		assertEquals(4, stub.hits(KEY, "appconfig"));
	}

	@Test
	public void errorTexts() {
		assertEquals("The server can't be reached.", NetResult.getErrString(app, 60006));
		assertEquals("The server has nothing stored for this app.", NetResult.getErrString(app, 404));
		assertEquals("The server reported an error (500).", NetResult.getErrString(app, 500));
	}
}
