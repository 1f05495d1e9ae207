/*
 * Robolectric tests of account entry against the test server set up by AppTestCase: registering,
 * logging in, recovering a password, logging out and leaving with the back key. Each test drives
 * real activities through type and tap and waits for the background requests with waitUntil or
 * waitForToast. It then checks the next started or stopped intent, the saved preferences, the
 * server's user records and, where chat is involved, the login name of the chat connection.
 */
package com.landario.ouba;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountEntryTest extends AppTestCase {

	/**
	 * Fills name, email and password without submitting, so a test can set more fields first or
	 * submit to check validation.
	 */
	private RegistActivity registScreen(String name, String email, String password) {
		RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
		type(regist, R.id.regist_edit_name, name);
		type(regist, R.id.regist_edit_email, email);
		type(regist, R.id.regist_edit_password, password);
		return regist;
	}

	/**
	 * Submits at once; the caller waits for the outcome.
	 */
	private LoginActivity loginScreen(String email, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_edit_email, email);
		type(login, R.id.login_edit_password, password);
		tap(login, R.id.login_btn_submit);
		return login;
	}

	@Test
	public void registerTwoUsersAndLogInAsOneWithChat() throws Exception {
		final RegistActivity first = registScreen("Alice", "alice+ouba@example.com", "secret1");
		tap(first, R.id.regist_radio_sex_female);
		tap(first, R.id.regist_btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		assertEquals(IconActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals("com.landario.ouba.MainService", shadowOf(first).getNextStartedService().getAction());
		String aliceId = prefs().getString("id", "");
		assertEquals(aliceId, idOf("alice+ouba@example.com"));
		// The female choice is saved as 1.
		assertEquals("1", prefs().getString("sex", ""));
		// The chat user is the stored id plus @liao; the resource after the slash is dropped
		// before comparing.
		assertEquals(aliceId + "@liao", startChat().get().getXmppManager().getConnection().getUser().split("/")[0]);
		stopChat();

		final RegistActivity second = registScreen("Bob", "bob@example.com", "secret2");
		tap(second, R.id.regist_btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return second.isFinishing();
			}
		});
		assertEquals(IconActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// Both accounts now exist on the server.
		assertEquals(2, server.users().size());
		// Takes the second registration's service start off the queue, so the login's own start is
		// the one looked for below.
		shadowOf(second).getNextStartedService();

		// Clearing preferences makes the login start with no stored account, so the id and name
		// checked next come from the login reply.
		prefs().edit().clear().commit();
		final LoginActivity login = loginScreen("alice+ouba@example.com", "secret1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(aliceId, prefs().getString("id", ""));
		assertEquals("Alice", prefs().getString("name", ""));
		assertTrue(prefs().getBoolean("isLogin", false));
		// Polled because the service start can come after the activity finishes; each poll
		// consumes one queued start.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent service = shadowOf(login).getNextStartedService();
				return service != null && "com.landario.ouba.MainService".equals(service.getAction());
			}
		});
		assertEquals(aliceId + "@liao", startChat().get().getXmppManager().getConnection().getUser().split("/")[0]);
	}

	@Test
	public void chatLogsInOnceAnUnreachableChatServerIsBack() throws Exception {
		register("Alice", "alice@example.com", "secret1", 1);
		login("alice@example.com", "secret1");
		// The chat server is down while MainService is created, and the one-second sleep lets the
		// service first try while it is unreachable. The server comes back in finally, so a
		// failure here does not leave it down, and the test then waits for the connection to
		// authenticate.
		server.stopChat();
		final ServiceController<MainService> service;
		try {
			service = Robolectric.buildService(MainService.class).create();
			Thread.sleep(1000);
		} finally {
			server.restartChat();
		}
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return service.get().getXmppManager().getConnection().isAuthenticated();
				}
			});
		} finally {
			// Destroying the service in finally ends its connection even when the wait fails.
			service.destroy();
		}
	}

	@Test
	public void duplicateEmailAndNicknameAreToldApart() throws Exception {
		register("Alice", "alice@example.com", "secret1", 1);
		tap(registScreen("Other", "alice@example.com", "secret9"), R.id.regist_btn_submit);
		waitForToast("此邮箱已被注册!");
		tap(registScreen("Alice", "new@example.com", "secret9"), R.id.regist_btn_submit);
		waitForToast("此昵称已被注册!");
		assertEquals(1, server.users().size());
	}

	@Test
	public void missingFieldsAndShortPasswordAreRefusedBeforeAnyRequest() throws Exception {
		tap(registScreen("", "a@example.com", "secret1"), R.id.regist_btn_submit);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		tap(registScreen("A", "a@example.com", ""), R.id.regist_btn_submit);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		tap(registScreen("A", "a@example.com", "12345"), R.id.regist_btn_submit);
		assertEquals("密码不小于6-16位!", ShadowToast.getTextOfLatestToast());
		tap(registScreen("A", "", "secret1"), R.id.regist_btn_submit);
		assertEquals("邮箱不能为空!", ShadowToast.getTextOfLatestToast());
		tap(registScreen("A", "not-an-email", "secret1"), R.id.regist_btn_submit);
		assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		// The pause gives any stray request time to reach the server before the users are counted.
		Thread.sleep(300);
		assertEquals(0, server.users().size());
	}

	@Test
	public void wrongPasswordShowsTheFailureToast() throws Exception {
		register("Alice", "alice@example.com", "secret1", 1);
		LoginActivity login = loginScreen("alice@example.com", "wrong-password");
		waitForToast("对不起，登录失败，请查看邮箱及密码是否正确");
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("isLogin", false));
	}

	@Test
	public void forgottenPasswordForKnownAndUnknownEmail() throws Exception {
		register("Alice", "alice@example.com", "secret1", 1);
		ForgetActivity forget = Robolectric.setupActivity(ForgetActivity.class);
		// The same screen is reused: a known email gets the reset-link toast, an unknown one the
		// failure toast.
		type(forget, R.id.forget_edit_email, "alice@example.com");
		tap(forget, R.id.forget_btn_submit);
		waitForToast("已经将重置密码链接发送至您的邮箱，请查收");
		type(forget, R.id.forget_edit_email, "nobody@example.com");
		tap(forget, R.id.forget_btn_submit);
		waitForToast("操作失败，请查看邮箱是否正确");
	}

	@Test
	public void logoutStopsChatAndLeavesNoLogin() throws Exception {
		register("Alice", "alice@example.com", "secret1", 1);
		login("alice@example.com", "secret1");
		AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
		tap(account, R.id.account_btn_logout);
		// Logout stops MainService, opens NearActivity, finishes itself and clears every
		// preference. The server then marks the user offline with 0.
		assertEquals("com.landario.ouba.MainService", shadowOf(account).getNextStoppedService().getAction());
		assertEquals(NearActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		assertTrue(account.isFinishing());
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("0", server.users().values().iterator().next().get("online"));
	}

	@Test
	public void twoBackPressesWithinTwoSecondsExit() throws Exception {
		// LoginActivity is opened first so the test can show that exiting finishes other open
		// screens too.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		NearActivity near = Robolectric.setupActivity(NearActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Keys other than back are not handled.
		assertFalse(near.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		near.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次将退出【偶吧】", ShadowToast.getTextOfLatestToast());
		assertFalse(near.isFinishing());
		// The second press comes straight after the first, well within the two seconds.
		near.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(near.isFinishing());
		assertTrue(login.isFinishing());
	}
}
