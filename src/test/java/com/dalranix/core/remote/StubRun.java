package com.dalranix.core.remote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.utils.AppConfigUtils;
import com.dalranix.stub.RemoteStubServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helpers: the stub service in-process, waiting on the main looper, app-config cache reset. */
class StubRun {
	static final String KEY = "iscreenrecorder";

	static RemoteStubServer start() throws Exception {
		RemoteStubServer stub = new RemoteStubServer(0).start();
		RemoteAccess.server = stub.getUrl();
		resetAppConfig();
		return stub;
	}

	/** Runs the main looper until cond holds (10 s at most). */
	static void until(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for ms, for background work that must show nothing. */
	static void settle(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}

	static void resetAppConfig() throws Exception {
		Field f = AppConfigUtils.class.getDeclaredField("ac");
		f.setAccessible(true);
		f.set(null, null);
	}

	static void offline() {
		shadowOf((ConnectivityManager) ExApplication.Get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}
}
