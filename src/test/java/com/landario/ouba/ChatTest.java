/*
 * Tests chat between Alice, logged into the app with its MainService running, and Bob, a plain
 * Smack XMPPConnection that the test drives itself. Messages Alice sends are collected from Bob's
 * packet listener into toBob and taken with nextToBob, while fromBob builds packets with the
 * properties the app reads. The app's side is checked in its list views, in the log stored by
 * ChatDaoImpl and in the server's user maps. The coin figures rest on each user starting with 100
 * coins and chat() pricing a message at 10. The first message to Bob is free unless a test turns
 * off is_free_send, so one charge leaves 90.
 */
package com.landario.ouba;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.view.VoiceDialog;
import com.landario.ouba.xmpp.listener.MessagePacketListener;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice uses the app; Bob is a chat client played by the test. */
public class ChatTest extends AppTestCase {
	private String alice, bob;
	private MainService aliceService;
	private XMPPConnection bobChat;
	/**
	 * Filled on Smack's listener thread and drained on the test thread, so a blocking queue hands
	 * the messages across.
	 */
	private final LinkedBlockingQueue<Message> toBob = new LinkedBlockingQueue<Message>();

	@Before
	public void aliceAndBob() throws Exception {
		alice = registered("Alice", 1);
		bob = registered("Bob", 0);
		login("Alice@example.com", "secret1");
		aliceService = startChat().get();
		// The stand-in chat server (Vysper) now and then leaves a login unanswered; Bob tries again.
		for (int attempt = 1; bobChat == null || !bobChat.isAuthenticated(); attempt++) {
			ConnectionConfiguration config = new ConnectionConfiguration("chat-server.example", 5222);
			// TLS is enabled, which relies on the JVM's own provider that AppTestCase selects.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			bobChat = new XMPPConnection(config);
			try {
				bobChat.connect();
				// Bob logs in with the MD5 hash the server stores as his password.
				bobChat.login(bob, profile(bob).get("password"));
			} catch (XMPPException e) {
				bobChat.disconnect();
				if (attempt == 3)
					throw e;
			}
		}
		// The listener is added only after a login has succeeded, so messages are collected from
		// one connection only.
		bobChat.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				toBob.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
	}

	@After
	public void closeBob() {
		// Disconnects Bob's client; Alice's service is destroyed by the base class.
		bobChat.disconnect();
	}

	private ActivityController<ChatActivity> chat() {
		Intent intent = new Intent(context(), ChatActivity.class);
		intent.putExtra("friendId", bob);
		intent.putExtra("friendName", "Bob");
		intent.putExtra("friendIcon", bob + ".jpg");
		intent.putExtra("friendSex", "男");
		// singleCoin is the price of 10 that the coin assertions count with.
		intent.putExtra("singleCoin", "10");
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	/** The next message Bob's client gets, while the app's main looper keeps running. */
	private Message nextToBob() throws Exception {
		// Runs the looper, then waits 20 ms on the queue, until a message arrives or ten seconds
		// pass.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			Message message = toBob.poll(20, TimeUnit.MILLISECONDS);
			if (message != null)
				return message;
		}
		throw new AssertionError("no message reached Bob");
	}

	private void send(Activity chat, String text) {
		type(chat, R.id.chat_text_input, text);
		tap(chat, R.id.chat_btn_text_send);
	}

	/** Bob's client sends to Alice the way the app does. */
	private void fromBob(String content, int type) {
		// Addressed to Alice's id at the liao domain, the form in which the app's messages are
		// received.
		Message message = new Message(alice + "@liao", Message.Type.chat);
		message.setBody(content);
		message.setProperty("CHAT_FRIEND_ID", bob);
		message.setProperty("CHAT_FRIEND_NAME", "Bob");
		message.setProperty("CHAT_FRIEND_ICON", bob + ".jpg");
		message.setProperty("CHAT_USER_ID", alice);
		message.setProperty("CHAT_FILE_NAME", "");
		message.setProperty("CHAT_FILE_INFO", "");
		message.setProperty("CHAT_ADDTIME", "12-15 10:00");
		// Type 2 is a plain text here; the pursue tests send type 4.
		message.setProperty("CHAT_TYPE", type);
		bobChat.sendPacket(message);
	}

	private List<ChatItem> log() {
		// Alice's side of the conversation with Bob, first 100 stored messages.
		return new ChatDaoImpl(context()).read(alice, bob, 0, 100);
	}

	/** Waits for the list to show a message of this type, and of this state unless it is -1. */
	private int rowOf(final ListView list, final int type, final int state) throws Exception {
		// A one-element array so the anonymous Callable can write the row. Rows without a sender
		// id are skipped, the last matching row wins, and a state of -1 matches any state.
		final int[] row = { -1 };
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					ChatItem item = (ChatItem) list.getItemAtPosition(i);
					if (item.getSenderId() != null && item.getmType() == type && (state < 0 || item.getmState() == state))
						row[0] = i;
				}
				return row[0] >= 0;
			}
		});
		return row[0];
	}

	@Test
	public void textReachesBobWithItsPropertiesAndTheSecondIsCharged() throws Exception {
		ChatActivity chat = chat().get();
		send(chat, "你好");
		Message first = nextToBob();
		// The body travels as HTML, so it is converted back to plain text before comparing.
		assertEquals("你好", Html.fromHtml(first.getBody()).toString());
		// The properties are from Bob's side: his friend is Alice and his user is himself.
		assertEquals(alice, first.getProperty("CHAT_FRIEND_ID"));
		assertEquals(bob, first.getProperty("CHAT_USER_ID"));
		assertEquals("Alice", first.getProperty("CHAT_FRIEND_NAME"));
		assertEquals(2, first.getProperty("CHAT_TYPE"));
		send(chat, "再见");
		assertEquals("再见", Html.fromHtml(nextToBob().getBody()).toString());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The first send is free, so only the second costs 10: 100 − 10 = 90, and the
				// second stored message (index 1) must reach state 3.
				return "90".equals(profile(alice).get("goldCoin")) && log().get(1).getmState() == 3;
			}
		});
		assertEquals("90", prefs().getString("goldCoin", ""));
		// Bob earns the full 10 that Alice paid.
		assertEquals("10", profile(bob).get("incomeValue"));
		// A network-broken broadcast must bring up the warning bar of the open chat.
		context().sendBroadcast(new Intent("com.landario.ouba.netBreaked"));
		idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_layout_net_warn).getVisibility());
	}

	@Test
	public void tooFewCoinsIsRefusedBeforeSending() throws Exception {
		// Five coins are below the price of 10, and the free first message is turned off, so even
		// this first send costs too much.
		prefs().edit().putString("goldCoin", "5").putBoolean(bob + "is_free_send", false).commit();
		ChatActivity chat = chat().get();
		send(chat, "你好");
		assertEquals("金币不足，请到您的账户充值", ShadowToast.getTextOfLatestToast());
		// The sleep and an extra looper run give any background send a chance to happen before the
		// test checks that none did.
		Thread.sleep(300);
		idle();
		assertTrue(log().isEmpty());
		assertNull(toBob.poll());
	}

	@Test
	public void aMessageLandsInTheOpenChatAndNotifiesWhenClosed() throws Exception {
		ActivityController<ChatActivity> controller = chat();
		final ListView list = (ListView) controller.get().findViewById(R.id.chat_list);
		fromBob("在吗", 2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The message from Bob must appear as the second row of the open chat.
				return list.getCount() == 2 && "在吗".equals(((ChatItem) list.getItemAtPosition(1)).getmContent());
			}
		});
		final NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// A chat open with Bob gets no notification for his message.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		controller.pause().stop().destroy();
		fromBob("人呢", 2);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The notification is keyed by Bob's numeric id; parseInt fails if the id is not a
				// number.
				return shadowOf(notifications).getNotification(Integer.parseInt(bob)) != null;
			}
		});
		Notification notification = shadowOf(notifications).getNotification(Integer.parseInt(bob));
		assertEquals("Bob发来新消息", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(bob, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("friendId"));
		// Both messages are stored, including the one that arrived after the chat was closed.
		assertEquals(2, log().size());
		MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
		// Destroying the chat must have released its media player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aMessageWithoutTypeOrSenderIdIsStoredAndNotifiedInThisAppAlone() throws Exception {
		// Sent without CHAT_TYPE, CHAT_FRIEND_ICON and the file and time properties that fromBob
		// sets.
		Message message = new Message(alice + "@liao", Message.Type.chat);
		message.setBody("hi");
		message.setProperty("CHAT_FRIEND_ID", bob);
		message.setProperty("CHAT_FRIEND_NAME", "Bob");
		message.setProperty("CHAT_USER_ID", alice);
		bobChat.sendPacket(message);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return log().size() == 1;
			}
		});
		// A message with no type is stored as a text, type 2.
		assertEquals(2, log().get(0).getmType());
		// Every receive-message broadcast sent so far must be limited to the app's own package.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.landario.ouba.receiveMessage".equals(sent.getAction()))
				assertEquals(context().getPackageName(), sent.getPackage());

		// An ordered broadcast carrying only friendName still leads to a notification, here with
		// id 0.
		context().sendOrderedBroadcast(new Intent("com.landario.ouba.receiveMessage").putExtra("friendName", "Bob"), null);
		idle();
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Bob发来新消息", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/** Waits until the stored message with this id has this state. */
	private void waitForState(final String id, final int state) throws Exception {
		// Returns false while the message is not stored yet or has another state, so polling goes
		// on until the deadline.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (ChatItem item : log())
					if (item.getId().equals(id))
						return item.getmState() == state;
				return false;
			}
		});
	}

	@Test
	public void aTextSentWhileTheChatIsDisconnectedIsSentByTheTimer() throws Exception {
		ChatActivity chat = chat().get();
		// Alice's connection is dropped before the send, so the message can reach Bob only through
		// the timer's resend, and it must end in state 3.
		aliceService.getXmppManager().getConnection().disconnect();
		send(chat, "你好");
		assertEquals("你好", Html.fromHtml(nextToBob().getBody()).toString());
		waitForState(log().get(0).getId(), 3);
	}

	/** Stores a text to Bob as still being sent, as a send that did not go out leaves it. */
	private ChatItem pendingToBob(String content) {
		ChatItem pending = new ChatItem();
		// A fixed id; each test stores at most one pending message, so ids never collide.
		pending.setId("20261215100000000");
		pending.setAddTime("12-15 10:00");
		pending.setUserId(alice);
		pending.setFriendId(bob);
		pending.setSenderId(alice);
		pending.setmContent(content);
		pending.setmFileName("");
		pending.setmFileSize("");
		pending.setmType(2);
		// State 2 marks it as still being sent; pValue 10 with pId Bob is the charge that applies
		// when it goes out.
		pending.setmState(2);
		pending.setpValue(10);
		pending.setpId(bob);
		new ChatDaoImpl(context()).sending(pending);
		return pending;
	}

	@Test
	public void aChargeTheServerRefusesMarksTheMessageFailedInsteadOfResendingIt() throws Exception {
		// Only the server's balance is zeroed, not prefs, so the refusal must come from the
		// server's charge.
		profile(alice).put("goldCoin", "0");
		prefs().edit().putBoolean(bob + "is_free_send", false).commit();
		ChatActivity chat = chat().get();
		send(chat, "再见");
		// The refused message ends in state 5 instead of being resent.
		waitForState(log().get(0).getId(), 5);

		// A pending message whose charge is refused also ends in state 5.
		waitForState(pendingToBob("还在吗").getId(), 5);
	}

	@Test
	public void aPictureUploadsArrivesAndATapShowsItFullScreen() throws Exception {
		ChatActivity chat = chat().get();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/1");
		// The content Uri returns a 60 by 40 JPEG when the app reads the picked image.
		shadowOf(context().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		tap(chat, R.id.chat_menu_photo);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Returns the picked Uri to the chat, which starts the upload and send.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		Message message = nextToBob();
		// A picture travels as type 1 and names its uploaded file.
		assertEquals(1, message.getProperty("CHAT_TYPE"));
		String name = (String) message.getProperty("CHAT_FILE_NAME");
		assertTrue(server.file("file/" + name).isFile());
		// The server must hold both the file and a second copy named with "_" before ".jpg", for
		// example a.jpg and a_.jpg.
		assertTrue(server.file("file/" + name.replace(".jpg", "_.jpg")).isFile());

		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The picture's row is found in any state.
		list.performItemClick(null, rowOf(list, 1, -1), 0);
		Intent shown = null;
		long end = System.currentTimeMillis() + 10000;
		// Started intents without a component are skipped until the full-screen viewer starts.
		while ((shown == null || shown.getComponent() == null) && System.currentTimeMillis() < end) {
			idle();
			shown = shadowOf(chat).getNextStartedActivity();
		}
		assertEquals(ChatImageActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(name, shown.getStringExtra("file_name"));
		ChatImageActivity image = Robolectric.buildActivity(ChatImageActivity.class, shown).setup().get();
		assertTrue(((android.widget.ImageView) image.findViewById(R.id.imgChatPicture)).getDrawable() != null);
	}

	@Test
	public void aVoiceNoteIsRecordedRetriedAfterAFailureSentAndPlayed() throws Exception {
		final ChatActivity chat = chat().get();
		tap(chat, R.id.chat_btn_switch_voice);
		android.view.View talk = chat.findViewById(R.id.chat_btn_voice_send);
		// ACTION_DOWN starts recording; the file is read from the dialog before ACTION_UP ends the
		// recording.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		VoiceDialog voice = ReflectionHelpers.getField(chat, "mVoiceDialog");
		File recording = ReflectionHelpers.getField(voice, "voice");
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The recorder wrote nothing, so the upload fails and the note waits for a retry.
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// With an empty recording the upload fails, so a voice row (type 3) in failed state 5
		// appears.
		int failed = rowOf(list, 3, 5);
		FileOutputStream out = new FileOutputStream(recording);
		// Four bytes give the retried upload something to send.
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		list.performItemClick(null, failed, 0);
		// Tapping a failed row resends it and confirms with a toast.
		assertEquals("重新发送", ShadowToast.getTextOfLatestToast());
		Message message = nextToBob();
		assertEquals(3, message.getProperty("CHAT_TYPE"));
		assertEquals(recording.getName(), message.getProperty("CHAT_FILE_NAME"));
		assertTrue(server.file("file/" + recording.getName()).isFile());

		String path = recording.getPath();
		// Robolectric's player gets a duration of 1000 ms and no preparation delay for this file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		list.performItemClick(null, rowOf(list, 3, 3), 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Playback counts as begun once the chat sets mIsPlaying.
				return ReflectionHelpers.<Boolean>getField(chat, "mIsPlaying");
			}
		});
		MediaPlayer player = ReflectionHelpers.getField(chat, "mMediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
	}

	@Test
	public void anEmojiInsertsItsImageTag() throws Exception {
		ChatActivity chat = chat().get();
		tap(chat, R.id.chat_menu_face);
		GridView faces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.face_grid);
		// The grid's first item is the face's integer value, which the sent tag must carry.
		int face = (Integer) faces.getAdapter().getItem(0);
		faces.performItemClick(null, 0, 0);
		tap(chat, R.id.chat_btn_text_send);
		// The face is sent as an img tag whose src is that integer.
		assertTrue(nextToBob().getBody().contains("<img src=\"" + face + "\">"));
	}

	@Test
	public void aGiftIsChargedAndArrives() throws Exception {
		ChatActivity chat = chat().get();
		tap(chat, R.id.chat_menu_gift);
		final GridView gifts = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gift_grid);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The gift list loads asynchronously; three gifts are expected.
				return gifts.getCount() == 3;
			}
		});
		gifts.performItemClick(null, 0, 0);
		// The first tap only shows the name and price of 10 and asks for a second tap; the second
		// tap sends.
		assertEquals("玫瑰 10金币，确认发送请再点击一次", ShadowToast.getTextOfLatestToast());
		gifts.performItemClick(null, 0, 0);
		Message message = nextToBob();
		assertEquals(1, message.getProperty("CHAT_TYPE"));
		assertEquals("rose.png", message.getProperty("CHAT_FILE_NAME"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The gift costs 10: 100 − 10 = 90, both on the server and in prefs.
				return "90".equals(profile(alice).get("goldCoin")) && "90".equals(prefs().getString("goldCoin", ""));
			}
		});
		assertEquals("1", profile(bob).get("reciveGiftNumber"));
	}

	/**
	 * Has Bob send a pursue (type 4) to the open chat, finds its row and taps the given button on
	 * it. It then checks the reply Bob receives and waits until no type-4 message is left in the
	 * log.
	 */
	private void answerPursue(ChatActivity chat, int button, final String reply) throws Exception {
		fromBob("交个朋友呗?", 4);
		final ListView list = (ListView) chat.findViewById(R.id.chat_list);
		final int[] row = { -1 };
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A list row counts only if its id matches a stored type-4 message; the last such
				// row wins.
				for (ChatItem stored : log())
					for (int i = 0; i < list.getCount(); i++)
						if (stored.getmType() == 4 && stored.getId().equals(((ChatItem) list.getItemAtPosition(i)).getId()))
							row[0] = i;
				return row[0] >= 0;
			}
		});
		// getView builds a fresh view for that row without attaching it, and the button's listener
		// is fired on that view.
		list.getAdapter().getView(row[0], null, list).findViewById(button).performClick();
		// The reply is compared as the raw body, not converted from HTML.
		assertEquals(reply, nextToBob().getBody());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rowsOfType(4) == 0;
			}
		});
	}

	private int rowsOfType(int type) {
		int rows = 0;
		for (ChatItem item : log())
			if (item.getmType() == type)
				rows++;
		return rows;
	}

	@Test
	public void aPursueIsAgreedWithAFriendshipAndRefusedWithout() throws Exception {
		ChatActivity chat = chat().get();
		tap(chat, R.id.chat_menu_pursue);
		ShadowDialog.getLatestDialog().findViewById(R.id.pursue_item_friend).performClick();
		Message pursue = nextToBob();
		assertEquals("交个朋友呗?", pursue.getBody());
		assertEquals(4, pursue.getProperty("CHAT_TYPE"));

		// Refusing first and then agreeing runs the same pursue flow twice, and the friend list is
		// checked after each answer.
		answerPursue(chat, R.id.chat_item_btn_cancel, "对方已经拒绝");
		// A refusal must leave Alice with no friends.
		assertTrue(new com.landario.ouba.dao.impl.ServerDaoImpl(prefs()).getFriendList().isEmpty());
		answerPursue(chat, R.id.chat_item_btn_agree, "对方已经同意");
		// An agreement makes Bob Alice's first friend.
		assertEquals(bob, new com.landario.ouba.dao.impl.ServerDaoImpl(prefs()).getFriendList().get(0).getId());
	}

	@Test
	public void clearingEmptiesTheLog() throws Exception {
		ChatActivity chat = chat().get();
		send(chat, "你好");
		nextToBob();
		tap(chat, R.id.chat_btn_menu);
		// The menu popup is read from the activity's field, since it is not found through the
		// activity's views.
		PopupWindow popup = ReflectionHelpers.getField(chat, "mPopupWindow");
		popup.getContentView().findViewById(R.id.chat_btn_menu_clear).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.chat_list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 0;
			}
		});
		// Clearing removes the stored log as well as the rows on screen.
		assertTrue(log().isEmpty());
	}

	@Test
	public void aPendingMessageIsResentByTheTimerAndShowsForTheReceiver() throws Exception {
		// The app's own MessagePacketListener on Bob's connection stores what Bob receives in the
		// same database, under Bob as the user.
		bobChat.addPacketListener(new MessagePacketListener(context()), new PacketTypeFilter(Message.class));
		pendingToBob("还在吗");
		assertEquals("还在吗", nextToBob().getBody());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Bob's side of the conversation must hold exactly the resent text, while Alice's
				// copy reaches state 3.
				List<ChatItem> received = new ChatDaoImpl(context()).read(bob, alice, 0, 10);
				return received.size() == 1 && "还在吗".equals(received.get(0).getmContent())
						&& log().get(0).getmState() == 3;
			}
		});
		// The resend charged the pending message's pValue of 10: 100 − 10 = 90.
		assertEquals("90", profile(alice).get("goldCoin"));
	}
}
