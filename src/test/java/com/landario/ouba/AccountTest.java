/*
 * Drives the app's account screens end to end against the in-process BackendServer: the spending
 * and earning logs, the profile check before becoming a master, the payout fields and verification
 * photo, the recharge pages and the version check. Each test registers users through the
 * AppTestCase helpers and logs in, so the shared preferences hold that user, then builds
 * activities with Robolectric and taps their views. Asynchronous screens are checked by polling
 * with waitForText or waitUntil, which keep the main looper running. A login in the middle of a
 * test switches every screen built after it to the new user.
 */
package com.landario.ouba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landario.ouba.dao.impl.ServerDaoImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

	/**
	 * Polls through waitUntil until the TextView with this id shows exactly this text. The whole
	 * string must match, so trailing spaces count, and the test fails after ten seconds.
	 */
	private void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		});
	}

	@Test
	public void balanceAndBothLogsShowWhatWasSpentAndEarned() throws Exception {
		String alice = registered("Alice", 1);
		String bob = registered("Bob", 0);
		// Bob is approved as a master so that his account screen later has a split ratio and a
		// sale log to show.
		server.approveMaster(bob);
		login("Alice@example.com", "secret1");
		ServerDaoImpl aliceDao = new ServerDaoImpl(prefs());
		// Two messages at 10 and a gift at 20 cost Alice 40 coins. From the starting balance of
		// 100, which the recharge test sees untouched, she keeps 60, and the account screen must
		// show that.
		assertTrue(aliceDao.sendMessage(bob, 10));
		assertTrue(aliceDao.sendMessage(bob, 10));
		assertTrue(aliceDao.sendGift(bob, 20, "2"));

		Activity account = Robolectric.setupActivity(AccountActivity.class);
		// The expected text ends in a space, and waitForText compares the whole string.
		waitForText(account, R.id.account_current_gold, "账户可用余额：60 ");
		tap(account, R.id.account_btn_buy_log);
		// Only the target of the started intent is checked; ConsumeActivity is then set up on its
		// own, reading the same stored login.
		assertEquals(ConsumeActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		Activity consume = Robolectric.setupActivity(ConsumeActivity.class);
		waitForText(consume, R.id.consume_total_gold, "总计：40金币");
		waitForText(consume, R.id.consume_message_sum, "消费消息：2条");
		waitForText(consume, R.id.consume_message_gold, "20金币");
		waitForText(consume, R.id.consume_gift_sum, "送礼：1件");

		// Logging in as Bob replaces the stored login, so the next AccountActivity shows his
		// master account, not Alice's.
		login("Bob@example.com", "secret1");
		Activity master = Robolectric.setupActivity(AccountActivity.class);
		waitForText(master, R.id.account_current_master_devide, "分成比例：50%");
		tap(master, R.id.account_btn_sale_log);
		assertEquals(SaleActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
		Activity sale = Robolectric.setupActivity(SaleActivity.class);
		// Bob's side totals 20 coins of income for the two 10-coin messages and the 20-coin gift
		// sent to him.
		waitForText(sale, R.id.sale_total_gold, "总收入：20金币");
		waitForText(sale, R.id.sale_message_sum, "销售消息数：2条");
		waitForText(sale, R.id.sale_gift_gold, "20金币");
		// Viewing the logs must leave Alice's balance on the server at 60.
		assertEquals("60", profile(alice).get("goldCoin"));
	}

	@Test
	public void anIncompleteProfileIsRefusedAndACompleteOneReachesPayment() throws Exception {
		String alice = registered("Alice", 1);
		login("Alice@example.com", "secret1");
		InventActivity invent = Robolectric.setupActivity(InventActivity.class);
		// A freshly registered user has no birthday, so the first submit is refused with a toast.
		tap(invent, R.id.invent_btn_submit);
		assertEquals("请填写生日!", ShadowToast.getTextOfLatestToast());
		String[][] fields = { { "birthday", "1995-06-20" }, { "college", "北京大学" }, { "company", "偶吧" },
				{ "hobby", "音乐" }, { "introduction", "你好" }, { "profession", "程序员" }, { "region", "海淀区" } };
		// These writes go straight into the server's live profile map; the login that follows
		// makes the app fetch the profile again.
		for (String[] field : fields)
			profile(alice).put(field[0], field[1]);
		login("Alice@example.com", "secret1");
		invent = Robolectric.setupActivity(InventActivity.class);
		tap(invent, R.id.invent_btn_submit);
		// Every field except the signature is now set, so the refusal moves on to the signature.
		assertEquals("请填写个性签名!", ShadowToast.getTextOfLatestToast());
		profile(alice).put("signature", "签名");
		login("Alice@example.com", "secret1");
		final InventActivity complete = Robolectric.setupActivity(InventActivity.class);
		tap(complete, R.id.invent_btn_submit);
		// A complete profile is submitted to the server, so the started intent is polled for up to
		// ten seconds instead of being read once.
		Intent payment = null;
		long end = System.currentTimeMillis() + 10000;
		while (payment == null && System.currentTimeMillis() < end) {
			idle();
			payment = shadowOf(complete).getNextStartedActivity();
		}
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		// PaymentActivity must be opened in update mode, and the approval must show both in prefs
		// and as role "1" on the server.
		assertTrue(payment.getBooleanExtra("update", false));
		assertEquals("已通过", prefs().getString("masterState", ""));
		assertEquals("1", profile(alice).get("role"));
	}

	/**
	 * Opens one payout row and checks that it asks PaymentSubmitActivity for this field number. It
	 * then builds that activity from the very same intent, types the value, submits, and waits
	 * until the activity is finishing before the caller checks the server.
	 */
	private void setField(PaymentActivity payment, int row, int field, String value) throws Exception {
		tap(payment, row);
		Intent intent = shadowOf(payment).getNextStartedActivity();
		// The default of 0 matches none of the field numbers 1 to 5, so a missing extra fails
		// here.
		assertEquals(field, intent.getIntExtra("currentField", 0));
		final PaymentSubmitActivity submit = Robolectric.buildActivity(PaymentSubmitActivity.class, intent).setup().get();
		type(submit, R.id.payment_submit_input, value);
		tap(submit, R.id.payment_submit_btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return submit.isFinishing();
			}
		});
	}

	@Test
	public void everyPayoutFieldIsSavedAndTheVerificationPhotoUploads() throws Exception {
		String alice = registered("Alice", 1);
		server.approveMaster(alice);
		login("Alice@example.com", "secret1");
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
				new Intent(context(), PaymentActivity.class).putExtra("update", false)).setup().get();
		// The bank name holds characters that are special in URL query strings, so the assertion
		// below shows they reach the server unchanged.
		setField(payment, R.id.payment_bank_name_layout, 1, "招商银行+海淀支行 & 100%");
		setField(payment, R.id.payment_bank_no_layout, 2, "6225880112345678");
		setField(payment, R.id.payment_bank_user_layout, 3, "张三");
		setField(payment, R.id.payment_phone_layout, 4, "13800138000");
		setField(payment, R.id.payment_one_message_pay_layout, 5, "20");
		assertEquals("招商银行+海淀支行 & 100%", profile(alice).get("bankName"));
		assertEquals("6225880112345678", profile(alice).get("bankNo"));
		assertEquals("张三", profile(alice).get("realName"));
		assertEquals("13800138000", profile(alice).get("phone"));
		assertEquals("20", profile(alice).get("singlePay"));

		// Prefs are cleared before logging in again, so the bank user name shown next can only
		// come from the server.
		prefs().edit().clear().commit();
		login("Alice@example.com", "secret1");
		PaymentActivity shown = Robolectric.buildActivity(PaymentActivity.class,
				new Intent(context(), PaymentActivity.class).putExtra("update", false)).setup().get();
		waitForText(shown, R.id.payment_bank_user, "张三");

		tap(shown, R.id.payment_photo_check_layout);
		Intent photoIntent = shadowOf(shown).getNextStartedActivity();
		final PaymentPhotoActivity photo = Robolectric.buildActivity(PaymentPhotoActivity.class, photoIntent).setup().get();
		// The camera Uri is a static field of PaymentPhotoActivity; a 120 by 90 JPEG is registered
		// under it so that reading the Uri yields that image.
		Uri camera = ReflectionHelpers.getStaticField(PaymentPhotoActivity.class, "cameraFilePath");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(context().getContentResolver()).registerInputStream(camera, new ByteArrayInputStream(jpeg.toByteArray()));
		// The rotate button stays hidden until a photo has been loaded.
		assertEquals(View.GONE, photo.findViewById(R.id.clockwise).getVisibility());
		tap(photo, R.id.go_gallery);
		// The gallery result carries an empty intent with no data Uri; the image comes from the
		// camera Uri registered above.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		tap(photo, R.id.clockwise);
		idle();
		// Rotating the 120-wide, 90-high image clockwise makes it 90 wide and 120 high, so the
		// height must now be 120.
		assertEquals(120, ReflectionHelpers.<Bitmap>getField(photo, "mBitmap").getHeight());
		tap(photo, R.id.payment_photo_btn_submit);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return photo.isFinishing();
			}
		});
		// The upload is stored on the server under the user id followed by "_master.jpg".
		assertTrue(server.file("icon/" + alice + "_master.jpg").isFile());
	}

	/**
	 * Reads a whole HTTP response into one string. The \A delimiter matches only at the start of
	 * input, so next() returns everything, and an empty body throws NoSuchElementException.
	 */
	private String page(String url) throws Exception {
		InputStream page = new URL(url).openStream();
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		page.close();
		return html;
	}

	@Test
	public void rechargeOpensTheUnpaidPaymentPageAndCreditsNothing() throws Exception {
		String alice = registered("Alice", 1);
		login("Alice@example.com", "secret1");
		AccountActivity account = Robolectric.setupActivity(AccountActivity.class);
		tap(account, R.id.account_btn_recharge);
		Intent intent = shadowOf(account).getNextStartedActivity();
		assertEquals(RechargeWebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity recharge = Robolectric.buildActivity(RechargeWebViewActivity.class, intent).setup().get();
		String url = shadowOf((WebView) recharge.findViewById(R.id.wvRecharge)).getLastLoadedUrl();
		// The web recharge page is addressed by the user id alone.
		assertEquals("http://server.example/payment.php?userid=" + alice, url);
		String html = page(url);
		assertTrue(html.contains("Alice（" + alice + "）"));
		// The page names the user with their id and shows the order as unpaid.
		assertTrue(html.contains("未支付"));

		Activity coins = Robolectric.setupActivity(RechargeActivity.class);
		((RadioButton) coins.findViewById(R.id.rdoRecharge3)).setChecked(true);
		tap(coins, R.id.btnPayOff);
		String order = shadowOf(coins).getNextStartedActivity().getDataString();
		// Choosing the third amount builds an order URL with payValue 10000 for this user.
		assertEquals("http://json-linux.appserver.example:8080/ouba/recharge.action?&userId=" + alice + "&payValue=10000", order);
		assertTrue(page(order).contains("未支付"));
		// Opening the order credits nothing: getAccount still returns 1 and the stored balance
		// stays at the starting 100.
		assertEquals(1, new ServerDaoImpl(prefs()).getAccount());
		assertEquals("100", prefs().getString("goldCoin", ""));
	}

	@Test
	public void versionCheckSaysUpToDateThenOffersANewerVersion() throws Exception {
		Activity version = Robolectric.setupActivity(VersionActivity.class);
		assertEquals("当前版本:1.0", ((TextView) version.findViewById(R.id.version_content)).getText().toString());
		tap(version, R.id.version_btn_check);
		// The server reports no newer version at first, so the check ends in a toast.
		waitForToast("当前版本为最新版，无需升级！");

		// offerVersion(2) makes the server report a version newer than the 1.0 shown, so the
		// second check offers an upgrade.
		server.offerVersion(2);
		tap(version, R.id.version_btn_check);
		// The wait requires the dialog's positive button, so a latest dialog without one does not
		// end it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.dialog_positiveButton) != null;
			}
		});
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
		offer.findViewById(R.id.dialog_positiveButton).performClick();
		Intent download = shadowOf(version).getNextStartedActivity();
		// Accepting the offer opens the APK URL with ACTION_VIEW rather than downloading it in the
		// app.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://server.example/ouba.apk", download.getDataString());
	}
}
