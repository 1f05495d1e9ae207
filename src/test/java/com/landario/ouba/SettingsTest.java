/*
 * Drives the profile settings screens for a logged-in user: a text field, a birthday, two-level
 * pickers, the avatar with rotation and upload, photos of two types, and the message-notice
 * switch. Each screen is built from the intent the profile screen fired. Input is fed in, with
 * fake gallery and camera images served through the content resolver. The test then checks both
 * the server's profile and the local preferences, or the server's stored files.
 */
package com.landario.ouba;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.tool.FileTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
	private String alice;

	@Before
	public void loggedIn() throws Exception {
		// Every test runs as Alice, and her id is kept for checks against the server's profile and
		// files.
		alice = registered("Alice", 1);
		login("Alice@example.com", "secret1");
	}

	/** Taps a row of the profile screen and opens the screen it asks for. */
	private <T extends Activity> T fromProfile(int row, Class<T> screen) {
		// The child screen is built from the intent the profile screen fired, so it gets whatever
		// extras that screen set. The assertion fails first if a different screen was started.
		SetsActivity sets = Robolectric.setupActivity(SetsActivity.class);
		tap(sets, row);
		Intent intent = shadowOf(sets).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void waitForProfile(final String key, final String value) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A saved value must reach both the server's profile and the local preferences, so
				// the wait ends only when both hold it.
				return value.equals(profile(alice).get(key)) && value.equals(prefs().getString(key, ""));
			}
		});
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aTextFieldIsSavedAsTypedAndShownOnTheProfile() throws Exception {
		SetsContentActivity content = fromProfile(R.id.sets_signature_layout, SetsContentActivity.class);
		// The text mixes non-ASCII characters with +, & and %, and it must come back exactly as
		// typed, both from the server and on the profile screen.
		type(content, R.id.sets_content_edit, "hello 世界+游泳 & 100%");
		tap(content, R.id.sets_content_btn_submit);
		waitForToast("恭喜您，设置成功");
		waitForProfile("signature", "hello 世界+游泳 & 100%");
		assertEquals("hello 世界+游泳 & 100%", text(Robolectric.setupActivity(SetsActivity.class), R.id.sets_signature));
	}

	@Test
	public void aBirthdayIsPickedAndSaved() throws Exception {
		SetsDateActivity date = fromProfile(R.id.sets_birthday_layout, SetsDateActivity.class);
		((DatePicker) date.findViewById(R.id.sets_date_edit)).updateDate(1995, 5, 20);
		// updateDate counts months from zero, so month 5 is June and the saved value is
		// 1995-06-20.
		tap(date, R.id.sets_date_btn_submit);
		waitForProfile("birthday", "1995-06-20");
	}

	private void pick(final GridView grid, final String name) throws Exception {
		// The grid's entries change after each pick, so the wait keeps scanning until an item with
		// that name exists, clicks it and stops.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < grid.getCount(); i++) {
					if (name.equals(((SelectItem) grid.getItemAtPosition(i)).getName())) {
						grid.performItemClick(null, i, 0);
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void aRegionInTwoLevelsAndAProfessionAreSaved() throws Exception {
		SetsSelectActivity region = fromProfile(R.id.sets_region_layout, SetsSelectActivity.class);
		GridView grid = (GridView) region.findViewById(R.id.sets_select_grid);
		// Picking 北京 swaps its districts into the same grid. Only the second-level choice ends up
		// in the field and in the profile.
		pick(grid, "北京");
		pick(grid, "海淀区");
		assertEquals("海淀区", text(region, R.id.sets_select_edit));
		tap(region, R.id.sets_select_btn_submit);
		waitForProfile("region", "海淀区");

		SetsSelectActivity profession = fromProfile(R.id.sets_profession_layout, SetsSelectActivity.class);
		grid = (GridView) profession.findViewById(R.id.sets_select_grid);
		// Profession uses the same two-level grid: first IT, then a job inside it.
		pick(grid, "IT");
		pick(grid, "程序员");
		tap(profession, R.id.sets_select_btn_submit);
		waitForProfile("profession", "程序员");
	}

	private Uri picture(int width, int height) {
		// Makes a blank JPEG of the given size and registers its bytes under a content URI made
		// unique with nanoTime. The activity can then open it like a gallery image, and each call
		// gets its own stream.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
		shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		return uri;
	}

	@Test
	public void anAvatarIsPickedRotatedUploadedAndServed() throws Exception {
		final IconActivity icon = fromProfile(R.id.sets_icon, IconActivity.class);
		// The avatar screen reads its image from the static cameraFilePath, so a 120x90 JPEG is
		// registered there before the crop result arrives with an empty intent.
		Uri camera = ReflectionHelpers.getStaticField(IconActivity.class, "cameraFilePath");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(context().getContentResolver()).registerInputStream(camera, new ByteArrayInputStream(jpeg.toByteArray()));
		// The rotate button stays hidden until an image has been loaded.
		assertEquals(View.GONE, icon.findViewById(R.id.clockwise).getVisibility());
		tap(icon, R.id.go_gallery);
		Intent crop = shadowOf(icon).getNextStartedActivityForResult().intent;
		shadowOf(icon).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, icon.findViewById(R.id.clockwise).getVisibility());
		// One clockwise turn swaps width and height, so 120x90 becomes 90x120.
		tap(icon, R.id.clockwise);
		idle();
		Bitmap rotated = ReflectionHelpers.getField(icon, "bitmap");
		assertEquals(90, rotated.getWidth());
		assertEquals(120, rotated.getHeight());
		// Submitting finishes the screen and returns to MainActivity on tab 3. The icon is then
		// downloaded from the server's URL for Alice's id and must not be empty, and the server
		// also keeps a file whose name ends in _.jpg.
		tap(icon, R.id.icon_btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return icon.isFinishing();
			}
		});
		Intent main = shadowOf(icon).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("tab", -1));
		File served = new File(context().getCacheDir(), "served.jpg");
		assertTrue(FileTool.download("http://images.example:8080/ouba/cache/icon/" + alice + ".jpg",
				served.getParent(), served.getName()));
		assertTrue(served.length() > 0);
		assertTrue(server.file("icon/" + alice + "_.jpg").isFile());
	}

	private void addPhoto(int type) throws Exception {
		// Adds one photo of the given type: the gallery result carries a 1000x600 picture, which
		// is rotated once and submitted. The wait ends when the screen finishes.
		Intent intent = new Intent(context(), SetsPhotosAddActivity.class).putExtra("type", type).putExtra("title", "上传");
		final SetsPhotosAddActivity add = Robolectric.buildActivity(SetsPhotosAddActivity.class, intent).setup().get();
		tap(add, R.id.sets_photos_add_btn_select_photo);
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(1000, 600)));
		tap(add, R.id.sets_photos_add_btn_rotate);
		tap(add, R.id.sets_photos_add_btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
	}

	@Test
	public void publicAndSecretPhotosAreAddedBrowsedAndDeleted() throws Exception {
		SetsActivity sets = Robolectric.setupActivity(SetsActivity.class);
		// The profile's photo button opens the photos screen for type 0. One photo of each type is
		// added before that screen is built.
		tap(sets, R.id.sets_btn_photo_open);
		Intent open = shadowOf(sets).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("type", -1));
		addPhoto(0);
		addPhoto(1);
		assertEquals(1, server.photos(alice, "0").size());
		assertEquals(1, server.photos(alice, "1").size());

		// The photos screen built from the type 0 intent lists a single item, so the type 1 photo
		// is kept apart. Each grid item is the stored file name.
		final SetsPhotosActivity photos = Robolectric.buildActivity(SetsPhotosActivity.class, open).setup().get();
		final GridView grid = (GridView) photos.findViewById(R.id.sets_photos_grid);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 1;
			}
		});
		String name = (String) grid.getItemAtPosition(0);
		assertEquals("添加照片", text(photos, R.id.sets_photos_btn_add));
		assertEquals(View.VISIBLE, photos.findViewById(R.id.tip).getVisibility());
		assertEquals(server.photos(alice, "0").get(0), name);
		// Clicking a photo opens MemberPhotosActivity for Alice's own id.
		grid.performItemClick(null, 0, 0);
		Intent browse = shadowOf(photos).getNextStartedActivity();
		assertEquals(MemberPhotosActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(alice, browse.getStringExtra("userId"));

		// The long click must report the event as consumed and open a delete confirmation.
		// Confirming removes the photo from the grid, the server's list and its file, and leaves
		// the type 1 photo untouched.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此照片？", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString().trim());
		confirm.findViewById(R.id.dialog_positiveButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getCount() == 0;
			}
		});
		assertTrue(server.photos(alice, "0").isEmpty());
		assertFalse(server.file("photo/" + name).exists());
		assertEquals(1, server.photos(alice, "1").size());
	}

	@Test
	public void turningMessageNoticesOffStopsNotifications() throws Exception {
		AlertActivity alert = Robolectric.setupActivity(AlertActivity.class);
		ListView list = (ListView) alert.findViewById(android.R.id.list);
		// Clicking the first preference row turns message notices off. The preference is read with
		// true as its default, so false shows the click saved it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("SETTINGS_MESSAGE_NOTICE_ENABLED", true));
		tap(alert, R.id.alert_btn_return);
		assertTrue(alert.isFinishing());

		// With notices off, the incoming-message broadcast posts no notification once idle() has
		// run the pending work. Turning the switch back on lets the same broadcast post exactly
		// one.
		Intent message = new Intent("com.landario.ouba.receiveMessage");
		message.putExtra("friendId", "10002");
		message.putExtra("friendName", "Bob");
		context().sendOrderedBroadcast(message, null);
		idle();
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		context().sendOrderedBroadcast(message, null);
		idle();
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}
}
