/*
 * Exercises the people screens end to end: the near list with its paging, sort modes and filters,
 * keyword search, a member's profile with its friend, block and report actions, the friends and
 * blacklist screens, and the recent-chats tab. Users are created through the base case, and the
 * session is switched with login before each screen is built. Each screen is driven by taps on its
 * views. Before anything is asserted, the test waits for the asynchronous loads through row
 * counts, toasts or view state. Server-side effects are then checked through ServerDaoImpl or the
 * base case's server object.
 */
package com.landario.ouba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.RecentItem;
import com.landario.ouba.dao.impl.ServerDaoImpl;
import com.landario.ouba.sqlite.ChatDaoImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTestCase {

	/**
	 * Collects usernames of the data rows only: footer views also count in getCount, so they are
	 * cut off the end. Any row that is not a NearItem is cast to FriendItem.
	 */
	private List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getItemAtPosition(i);
			names.add(item instanceof NearItem ? ((NearItem) item).getUsername() : ((FriendItem) item).getUsername());
		}
		return names;
	}

	/**
	 * The popup's entries live in the private mPopupWindow's own content view, not in the
	 * activity's view tree, so the window is read by reflection and the entry is clicked there.
	 */
	private void popupMenu(NearActivity near, int button) {
		tap(near, R.id.near_btn_menu);
		PopupWindow popup = ReflectionHelpers.getField(near, "mPopupWindow");
		popup.getContentView().findViewById(button).performClick();
	}

	/**
	 * Presses the positive button of the most recently shown dialog, so it must follow the tap
	 * that opens that dialog.
	 */
	private void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_positiveButton).performClick();
	}

	private Intent nextStarted(Activity activity) throws Exception {
		final Activity from = activity;
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	@Test
	public void nearListsPageByTypeAndATapOpensTheProfile() throws Exception {
		// Users alternate the last registration argument by parity. Each gets a latitude offset of
		// (i*5 % 13) hundredths and an incomeValue of i*7 % 12, which fixes both orders below: u8,
		// u3 and u11 get offsets 1, 2 and 3, while u5, u10 and u3 get incomes 11, 10 and 9.
		for (int i = 1; i <= 12; i++) {
			String id = registered("u" + i, i % 2);
			profile(id).put("lat", String.valueOf(39.9096 + (i * 5 % 13) * 0.01));
			profile(id).put("incomeValue", String.valueOf((i * 7) % 12));
		}
		NearActivity near = Robolectric.setupActivity(NearActivity.class);
		ListView list = (ListView) near.findViewById(R.id.near_list);
		// Eleven rows are a first page of ten users plus the footer. The recommended order puts
		// u12, the last registered, first.
		waitForRows(list, 11);
		assertEquals("u12", names(list).get(0));
		((View) ReflectionHelpers.getField(near, "footLoadingView")).findViewById(R.id.list_foot_next_btn).performClick();
		// The footer's next button loads the second page, so all twelve users plus the footer make
		// 13 rows, with u1, the first registered, last. A further press has nothing left and only
		// shows the no-more-data toast.
		waitForRows(list, 13);
		assertEquals("u1", names(list).get(11));
		((View) ReflectionHelpers.getField(near, "footLoadingView")).findViewById(R.id.list_foot_next_btn).performClick();
		waitForToast("对不起，没有更多的数据了");

		// The location sort lists the smallest latitude offsets first: u8 (1), u3 (2), u11 (3).
		popupMenu(near, R.id.near_btn_menu_location);
		waitForRows(list, 11);
		assertEquals("位置", ((TextView) near.findViewById(R.id.near_title)).getText().toString());
		assertEquals("[u8, u3, u11]", names(list).subList(0, 3).toString());
		// A GPS broadcast moves the position to latitude 40.2, which is 29 hundredths above the
		// base and beyond every offset. The largest offsets now come first: u5 (12), u10 (11), u2
		// (10).
		context().sendBroadcast(new Intent("gps").putExtra("lat", "40.2").putExtra("lng", "116.4"));
		waitForRows(list, 11);
		assertEquals("[u5, u10, u2]", names(list).subList(0, 3).toString());

		// The hot sort follows incomeValue from high to low: u5 (11), u10 (10), u3 (9). Its paging
		// through the footer works the same way.
		popupMenu(near, R.id.near_btn_menu_hot);
		waitForRows(list, 11);
		assertEquals("[u5, u10, u3]", names(list).subList(0, 3).toString());
		((View) ReflectionHelpers.getField(near, "footLoadingView")).findViewById(R.id.list_foot_next_btn).performClick();
		waitForRows(list, 13);

		// Refresh drops back to a first page of ten but keeps the hot order, so row 0 is still u5.
		tap(near, R.id.near_btn_refresh);
		waitForRows(list, 11);

		// The click listener sits on the row's llNearItem view, so a row view is built through the
		// adapter and that view is clicked. u5 has an odd index, was registered with 1, and the
		// profile intent carries sex 女.
		list.getAdapter().getView(0, null, list).findViewById(R.id.llNearItem).performClick();
		Intent member = shadowOf(near).getNextStartedActivity();
		assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
		assertEquals(idOf("u5@example.com"), member.getStringExtra("id"));
		assertEquals("女", member.getStringExtra("sex"));
	}

	/**
	 * Opens the filter dialog from the popup menu and clicks one option in it.
	 */
	private void filter(NearActivity near, int button) {
		popupMenu(near, R.id.near_btn_menu_filter);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void filterByAgeProfessionAndStarSign() throws Exception {
		// Birthdays are set relative to the current year, so the three users stay about 20, 30 and
		// 40 years old whenever the test runs.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		profile(registered("young", 0)).put("birthday", (year - 20) + "-04-01");
		String middle = registered("middle", 1);
		profile(middle).put("birthday", (year - 30) + "-08-01");
		profile(middle).put("profession", "程序员");
		profile(registered("older", 0)).put("birthday", (year - 40) + "-01-01");
		NearActivity near = Robolectric.setupActivity(NearActivity.class);
		ListView list = (ListView) near.findViewById(R.id.near_list);
		// Four rows are the three users plus the footer; after each filter below, two rows mean
		// one match plus the footer.
		waitForRows(list, 4);

		// The second age band keeps only the 30-year-old.
		filter(near, R.id.near_filter_age_2);
		waitForRows(list, 2);
		assertEquals("[middle]", names(list).toString());
		assertEquals("筛选", ((TextView) near.findViewById(R.id.near_title)).getText().toString());
		// The profession filter also matches only middle, the one user given 程序员.
		filter(near, R.id.near_filter_profession_1);
		waitForRows(list, 2);
		assertEquals("[middle]", names(list).toString());
		// A filter replaces the previous one instead of narrowing it. The single match here is
		// young, who has no profession, born April 1; middle was born August 1 and older January
		// 1.
		filter(near, R.id.near_filter_star_1);
		waitForRows(list, 2);
		assertEquals("[young]", names(list).toString());
		// The third age band keeps only the 40-year-old.
		filter(near, R.id.near_filter_age_3);
		waitForRows(list, 2);
		assertEquals("[older]", names(list).toString());
	}

	@Test
	public void findByKeywordOpensTheProfileAndNoMatchIsTold() throws Exception {
		registered("Alice", 1);
		registered("Bob", 0);
		FindActivity find = Robolectric.setupActivity(FindActivity.class);
		// The keyword is a prefix of Alice only, so one row is expected, and this list has no
		// footer.
		type(find, R.id.find_edit, "Ali");
		tap(find, R.id.find_btn_submit);
		ListView list = (ListView) find.findViewById(R.id.find_list);
		waitForRows(list, 1);
		assertEquals("[Alice]", names(list).toString());
		// performItemClick with no view still reaches the list's item-click listener, which opens
		// the profile with the matched user's id.
		list.performItemClick(null, 0, 0);
		Intent member = shadowOf(find).getNextStartedActivity();
		assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
		assertEquals(idOf("Alice@example.com"), member.getStringExtra("id"));

		// A search with no match shows a toast and also empties the list, so the earlier result
		// does not linger.
		type(find, R.id.find_edit, "nobody");
		tap(find, R.id.find_btn_submit);
		waitForToast("对不起，没有找到");
		waitForRows(list, 0);
	}

	/**
	 * Starts a member profile with the id and sex extras the near list puts on its profile intent,
	 * plus a name and an icon file named after the id.
	 */
	private MemberActivity member(String id, String name, String sex) {
		Intent intent = new Intent(context(), MemberActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("icon", id + ".jpg");
		intent.putExtra("sex", sex);
		return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void memberProfileShowsFieldsPhotosAndGifts() throws Exception {
		// Alice uploads a photo and is approved, then Bob sends her a gift, so every section of
		// her profile has data before it opens.
		String alice = registered("Alice", 1);
		registered("Bob", 0);
		profile(alice).put("college", "北京大学");
		profile(alice).put("signature", "你好");
		login("Alice@example.com", "secret1");
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		assertEquals(1, new ServerDaoImpl(prefs()).uploadPhoto(photo, "p1.jpg", 0));
		server.approveMaster(alice);
		login("Bob@example.com", "secret1");
		assertTrue(new ServerDaoImpl(prefs()).sendGift(alice, 10, "1"));

		final MemberActivity member = member(alice, "Alice", "女");
		// The gift title becoming visible is taken as the sign that the profile's gifts have
		// loaded.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) member.findViewById(R.id.member_gift_title)).getVisibility() == View.VISIBLE;
			}
		});
		// After approveMaster the profile's title reads 吧主资料, and the id field shows Alice's id.
		assertEquals("北京大学", text(member, R.id.member_college));
		assertEquals("你好", text(member, R.id.member_signature));
		assertEquals("吧主资料", text(member, R.id.member_title));
		assertEquals(alice, text(member, R.id.member_id));
		TextView gift = (TextView) ((android.view.ViewGroup) member.findViewById(R.id.member_gift)).getChildAt(0)
				.findViewById(R.id.member_gift_item_count);
		// One gift of 10 coins is shown as 10金币*1.
		assertEquals("10金币*1", gift.getText().toString());
		// Adding a friend reloads the gifts, which shows as giftList holding a new object. The
		// sleep and idle() then let the background work and its UI update finish, and exactly one
		// gift view must remain, so a reload replaces the gift rows rather than appending to them.
		final Object gifts = ReflectionHelpers.getField(member, "giftList");
		tap(member, R.id.member_menu_add_friend);
		confirm();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(member, "giftList") != gifts;
			}
		});
		Thread.sleep(100);
		idle();
		assertEquals(1, ((android.view.ViewGroup) member.findViewById(R.id.member_gift)).getChildCount());
		// The photo slot gets its click listener once the photos have loaded. Opening it starts
		// MemberPhotosActivity, built here from that intent, whose flipper should hold the single
		// uploaded photo.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return member.findViewById(R.id.member_photo_open_1).hasOnClickListeners();
			}
		});
		tap(member, R.id.member_photo_open_1);
		Intent photos = shadowOf(member).getNextStartedActivity();
		assertEquals(MemberPhotosActivity.class.getName(), photos.getComponent().getClassName());
		final MemberPhotosActivity shown = Robolectric.buildActivity(MemberPhotosActivity.class, photos).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) shown.findViewById(R.id.member_photos_flipper)).getChildCount() == 1;
			}
		});
	}

	@Test
	public void addThenRemoveAFriend() throws Exception {
		String alice = registered("Alice", 1);
		registered("Bob", 0);
		login("Bob@example.com", "secret1");
		final MemberActivity member = member(alice, "Alice", "女");
		// Start chatting launches ChatActivity while the profile stays open for the friend steps
		// below.
		tap(member, R.id.member_menu_start_chatting);
		assertEquals(ChatActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return member.findViewById(R.id.member_menu_add_friend).isEnabled();
			}
		});
		tap(member, R.id.member_menu_add_friend);
		confirm();
		waitForToast("添加好友成功");
		// On the server the new friend entry has state 1. The same button then turns into 解除好友
		// and, through the same confirm dialog, removes the friend again.
		assertEquals(1, new ServerDaoImpl(prefs()).getFriendList().get(0).getState());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "解除好友".equals(text(member, R.id.member_menu_add_friend));
			}
		});
		tap(member, R.id.member_menu_add_friend);
		confirm();
		waitForToast("删除好友成功");
		assertTrue(new ServerDaoImpl(prefs()).getFriendList().isEmpty());
	}

	@Test
	public void blockWithAComplaintThenRemoveFromTheBlacklist() throws Exception {
		String alice = registered("Alice", 1);
		registered("Bob", 0);
		login("Bob@example.com", "secret1");
		final MemberActivity member = member(alice, "Alice", "女");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return member.findViewById(R.id.member_menu_add_black).isEnabled();
			}
		});
		tap(member, R.id.member_menu_add_black);
		// Blocking asks for a complaint in a dialog. Its content mixes %, & and +, and the server
		// must store it exactly as entered, next to Alice's id.
		Dialog complaint = ShadowDialog.getLatestDialog();
		((TextView) complaint.findViewById(R.id.etContent)).setText("骗了我100%的钱 & 广告+骚扰");
		complaint.findViewById(R.id.dialog_positiveButton).performClick();
		waitForToast("拉黑举报成功");
		// A successful block also opens BlackActivity.
		assertEquals(BlackActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
		assertEquals("骗了我100%的钱 & 广告+骚扰", server.complaints().get(0).get("content"));
		assertEquals(alice, server.complaints().get(0).get("toUserId"));

		// Bob's near list now holds one row, the footer, so neither the blocked Alice nor Bob
		// himself is listed.
		NearActivity near = Robolectric.setupActivity(NearActivity.class);
		ListView nearList = (ListView) near.findViewById(R.id.near_list);
		waitForToast("对不起，没有更多的数据了");
		assertEquals(1, nearList.getCount());

		final BlackActivity black = Robolectric.setupActivity(BlackActivity.class);
		ListView list = (ListView) black.findViewById(R.id.black_list);
		waitForRows(list, 1);
		assertEquals("[Alice]", names(list).toString());
		// The remove button lives in the row view, so a row is built from the adapter and its
		// button clicked. The empty-list tip then shows, and the server's blacklist is empty.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDeleteBlack).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return black.findViewById(R.id.tvNoBlackList).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, list.getCount());
		assertTrue(new ServerDaoImpl(prefs()).getBlackList().isEmpty());
	}

	@Test
	public void chatMenuBlocksAndReports() throws Exception {
		String alice = registered("Alice", 1);
		registered("Bob", 0);
		login("Bob@example.com", "secret1");
		Intent intent = new Intent(context(), ChatActivity.class);
		intent.putExtra("friendId", alice);
		intent.putExtra("friendName", "Alice");
		intent.putExtra("singleCoin", "10");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Blocking from the chat's popup menu uses the same complaint dialog as the profile,
		// finishes the chat, and puts Alice's id first in Bob's blacklist.
		tap(chat, R.id.chat_btn_menu);
		PopupWindow popup = ReflectionHelpers.getField(chat, "mPopupWindow");
		popup.getContentView().findViewById(R.id.chat_btn_menu_black).performClick();
		Dialog complaint = ShadowDialog.getLatestDialog();
		((TextView) complaint.findViewById(R.id.etContent)).setText("骗子");
		complaint.findViewById(R.id.dialog_positiveButton).performClick();
		waitForToast("拉黑举报成功");
		assertTrue(chat.isFinishing());
		assertEquals("骗子", server.complaints().get(0).get("content"));
		assertEquals(alice, new ServerDaoImpl(prefs()).getBlackList().get(0).getId());
	}

	@Test
	public void friendsTabShowsBothDirectionsAndOpensAChat() throws Exception {
		String alice = registered("Alice", 1), bob = registered("Bob", 0), carol = registered("Carol", 1),
				dave = registered("Dave", 0);
		// Bob likes Alice and Dave, while Carol and Dave like Bob, so Dave appears in both
		// directions.
		login("Bob@example.com", "secret1");
		ServerDaoImpl bobDao = new ServerDaoImpl(prefs());
		bobDao.setFriend(alice, 1, 1, 0);
		bobDao.setFriend(dave, 1, 1, 0);
		login("Carol@example.com", "secret1");
		new ServerDaoImpl(prefs()).setFriend(bob, 1, 1, 0);
		login("Dave@example.com", "secret1");
		new ServerDaoImpl(prefs()).setFriend(bob, 1, 1, 0);
		login("Bob@example.com", "secret1");

		// The friends screen opens on the users Bob likes. The tip stays hidden while the list has
		// rows.
		FriendActivity friends = Robolectric.setupActivity(FriendActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		waitForRows(list, 2);
		assertEquals("[Alice, Dave]", names(list).toString());
		assertEquals(View.GONE, friends.findViewById(R.id.tip).getVisibility());
		// Each direction switch is asserted right after the tap with no wait, so both lists must
		// already be loaded. The first row of the liked-by list, Carol, opens a chat carrying her
		// id.
		tap(friends, R.id.friend_btn_like_me);
		assertEquals("[Carol, Dave]", names(list).toString());
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(friends).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(carol, chat.getStringExtra("friendId"));
		tap(friends, R.id.friend_btn_me_like);
		assertEquals("[Alice, Dave]", names(list).toString());
	}

	@Test
	public void recentTabListsAFriendYouChattedWithAndTheRoleOneVariantShowsThem() throws Exception {
		// A message from Alice to Bob is written straight into the local chat store as received,
		// so the chats tab shows one conversation with one unread message.
		String alice = registered("Alice", 1);
		String bob = registered("Bob", 0);
		login("Bob@example.com", "secret1");
		ChatItem message = new ChatItem();
		message.setId("20261215100000000");
		message.setAddTime("12-15 10:00");
		message.setUserId(bob);
		message.setFriendId(alice);
		message.setSenderId(alice);
		message.setmContent("你好");
		message.setmType(2);
		new ChatDaoImpl(context()).receive(message);

		Intent tab = new Intent(context(), RecentActivity.class).putExtra("isChat", true);
		RecentActivity recent = Robolectric.buildActivity(RecentActivity.class, tab).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recent_list);
		waitForRows(list, 1);
		RecentItem item = (RecentItem) list.getItemAtPosition(0);
		assertEquals("Alice", item.getUsername());
		assertEquals("你好", item.getmContent());
		assertEquals(1, item.getUnreadCount());
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(recent).getNextStartedActivity();
		assertEquals(alice, chat.getStringExtra("friendId"));
		assertEquals("Alice", chat.getStringExtra("friendName"));

		// With role 1 saved in the preferences, the main screen's near tab holds a RecentActivity
		// instead of a NearActivity and lists the same chat partners.
		prefs().edit().putString("role", "1").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RecentActivity nearTab = (RecentActivity) main.getLocalActivityManager().getActivity("near");
		ListView nearList = (ListView) nearTab.findViewById(R.id.recent_list);
		waitForRows(nearList, 1);
		assertEquals("[Alice]", names(nearList).toString());
		// In this variant, a row's llNearItem view opens the member's profile, and the tab itself
		// must stay open.
		nearList.performItemClick(null, 0, 0);
		nearList.getAdapter().getView(0, null, nearList).findViewById(R.id.llNearItem).performClick();
		assertEquals(MemberActivity.class.getName(), shadowOf(nearTab).getNextStartedActivity().getComponent().getClassName());
		assertFalse(nearTab.isFinishing());

		// The same ChatItem is reused with a new id and with Carol as friend and sender. Switching
		// tabs away and back reloads the list, and the TreeSet compares the two names without
		// depending on their order.
		String carol = registered("Carol", 1);
		message.setId("20261215110000000");
		message.setFriendId(carol);
		message.setSenderId(carol);
		new ChatDaoImpl(context()).receive(message);
		tap(main, R.id.main_menu_recent);
		tap(main, R.id.main_menu_near);
		waitForRows(nearList, 2);
		assertEquals("[Alice, Carol]", new TreeSet<String>(names(nearList)).toString());
	}
}
