package com.landario.ouba;

import android.content.Context;
import android.content.SharedPreferences;

import backend.BackendServer;

import com.landario.ouba.dao.impl.ServerDaoImpl;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.tool.Md5Tool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs the app against the in-process back-end stand-in, started once and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, RealTabShadows.RealActivityGroup.class,
		RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class })
public abstract class AppTestCase {
	protected static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		if (server == null)
			server = BackendServer.start();
		server.reset();
		// The chat database helper is shared statically; each test has a new application.
		Field helper = ChatDaoImpl.class.getDeclaredField("databaseOpenHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
	}

	/** Registers a user at the stand-in as the app does, with the MD5 of the password. */
	protected void register(String name, String email, String password, int sex) throws Exception {
		assertEquals(1, server.register(name, email, new Md5Tool().getMD5Str(password), String.valueOf(sex),
				"39.9", "116.4"));
	}

	/** Logs in through the app's own server access, storing what LoginActivity stores. */
	protected void login(String email, String password) {
		String md5 = new Md5Tool().getMD5Str(password);
		assertEquals(1, new ServerDaoImpl(prefs()).login(context(), email, md5));
		prefs().edit().putString("email", email).putString("password", md5).commit();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}
}
