/*
 * Base class for the app's Robolectric tests. It starts a BackendServer once per JVM, resets it
 * before each test, and gives tests helpers to register users, log in, tap, type and wait.
 * Registration and login hash the password with Md5Tool as the app does, and login leaves the
 * email and hash in the same SharedPreferences the app reads. Asynchronous work is awaited with
 * waitUntil, which keeps running the main looper between checks. Chat services started with
 * startChat are collected and destroyed after each test.
 */
package com.landario.ouba;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.landario.ouba.dao.impl.ServerDaoImpl;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.tool.Md5Tool;
import com.landario.ouba.xmpp.receiver.ReceiveMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the in-process back-end stand-in, started once and emptied before each test.
 * TLS runs on the JVM's own provider: with Robolectric's Conscrypt the chat server's TLS handshake
 * stalls.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, RealTabShadows.RealActivityGroup.class,
		RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class })
public abstract class AppTestCase {
	// Static, so one server lives across all tests and test classes; it is null only before the
	// first test starts it.
	protected static BackendServer server;
	// Every chat service a test starts, so that stopChat can destroy each one even when the test
	// fails.
	private final List<ServiceController<MainService>> chatServices = new ArrayList<ServiceController<MainService>>();

	@Before
	public void startBackend() throws Exception {
		if (server == null)
			server = BackendServer.start();
		// Clears the server's data so that each test starts with no users.
		server.reset();
		// The chat database helper is shared statically; each test has a new application.
		Field helper = ChatDaoImpl.class.getDeclaredField("databaseOpenHelper");
		helper.setAccessible(true);
		// The field is static, so set is called with a null target; this drops the helper left by
		// the previous test's application.
		helper.set(null, null);
		// Robolectric registers the manifest's receivers without the priority the manifest gives.
		for (ShadowApplication.Wrapper wrapper : new ArrayList<ShadowApplication.Wrapper>(
				shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())) {
			if (wrapper.broadcastReceiver instanceof ReceiveMessageReceiver) {
				context().unregisterReceiver(wrapper.broadcastReceiver);
				IntentFilter filter = new IntentFilter("com.landario.ouba.receiveMessage");
				// Ordered broadcasts reach receivers in descending priority, so at -1 this
				// receiver runs after any receiver at the default priority of 0.
				filter.setPriority(-1);
				context().registerReceiver(wrapper.broadcastReceiver, filter);
			}
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context().getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
	}

	/** Registers a user at the stand-in as the app does, with the MD5 of the password. */
	protected void register(String name, String email, String password, int sex) throws Exception {
		// The server must answer 1 for a successful registration; the location is fixed at the
		// same coordinates for every user.
		assertEquals(1, server.register(name, email, new Md5Tool().getMD5Str(password), String.valueOf(sex),
				"39.9", "116.4"));
	}

	/** Registers name@example.com with password "secret1" and returns the new id. */
	protected String registered(String name, int sex) throws Exception {
		register(name, name + "@example.com", "secret1", sex);
		// idOf returns null if the server holds no user with this email.
		return idOf(name + "@example.com");
	}

	protected String idOf(String email) {
		// Linear search of all users; the first user with a matching email wins.
		for (Map<String, String> user : server.users().values())
			if (user.get("email").equals(email))
				return user.get("id");
		return null;
	}

	/** The stand-in's live profile of a user. */
	protected Map<String, String> profile(String id) {
		// The returned map is the server's own, so a put here changes what the app reads on its
		// next request.
		return server.users().get(id);
	}

	/** Waits until the list shows this many rows, footers included. */
	protected void waitForRows(final ListView list, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A list without an adapter counts as not ready; the count includes footer rows.
				return list.getAdapter() != null && list.getCount() == rows;
			}
		});
	}

	/** Logs in through the app's own server access, storing what LoginActivity stores. */
	protected void login(String email, String password) {
		String md5 = new Md5Tool().getMD5Str(password);
		// A result of 1 means the server accepted the hash; the same email and hash are then
		// stored as the app's login screen stores them.
		assertEquals(1, new ServerDaoImpl(prefs()).login(context(), email, md5));
		prefs().edit().putString("email", email).putString("password", md5).commit();
	}

	/** Types into a text field of the screen. */
	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps a view of the screen. */
	protected void tap(Activity activity, int id) {
		// performClick runs the click listener on the spot; any work the listener posts still
		// needs the looper run by idle or waitUntil.
		activity.findViewById(id).performClick();
	}

	/** Waits for the latest toast to read the given text. */
	protected void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Does the host's part for the chat service: creates it and waits for its chat login. */
	protected ServiceController<MainService> startChat() throws Exception {
		final ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		chatServices.add(service);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The service counts as started only once its XMPP connection has logged in.
				return service.get().getXmppManager().getConnection().isAuthenticated();
			}
		});
		return service;
	}

	@After
	public void stopChat() {
		// Destroying each service ends its chat connection before the next test resets the server.
		for (ServiceController<MainService> service : chatServices)
			service.destroy();
		chatServices.clear();
	}

	/**
	 * Runs the main looper once. The app sends ordered broadcasts from its chat threads; when two
	 * come at once, Robolectric's bookkeeping can finish one twice after its receiver has run.
	 */
	protected static void idle() {
		try {
			// Any IllegalStateException other than this exact message is thrown again.
			ShadowLooper.idleMainLooper();
		} catch (IllegalStateException e) {
			if (!"Broadcast already finished".equals(e.getMessage()))
				throw e;
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds, with a 20 ms sleep between rounds, so the condition is
		// checked about 500 times at most. Each round runs the looper first, so posted results are
		// seen before the check.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		// The test fails here once the deadline passes.
		fail("condition not reached in time");
	}
}
