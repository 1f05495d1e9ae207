/*
 * Shows the payment data kept in the shared preferences and opens an editor for each field.
 * onCreate connects each row to PaymentSubmitActivity with a field code. Unless the intent's
 * update flag is true, it also starts a worker thread that calls getUserInfo. When that call
 * returns true, the handler reruns initView on the main thread, and initView rereads every value
 * from the preferences. onResume calls initView too, so the screen always reflects the current
 * preferences whenever it comes to the front.
 */
package com.landario.ouba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.BitmapLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 收款资料：显示开户支行、银行账号、账号姓名、手机号、每条消息费用与认证照片，
 * 点一行进入对应的修改页。从账户页进入（update 为 false）时先从服务器取回已有资料，
 * 刚提交申请（update 为 true）时资料尚未填写，只显示本地的值。
 */
public class PaymentActivity extends BaseActivity {

	/**
	 * Message code the worker posts when getUserInfo returns true; the handler ignores every other
	 * code.
	 */
	private static final int STATE_SUCCESS = 1;

	private BitmapLoader bitmapLoader;

	/**
	 * Created on the main thread, so it is bound to the main looper and handleMessage may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STATE_SUCCESS)
				initView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_payment);
		bitmapLoader = new BitmapLoader();

		((Button) findViewById(R.id.payment_btn_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each row passes its own field code as the currentField extra, so one editor screen
		// serves all five fields.
		openField(R.id.payment_bank_name_layout, PaymentSubmitActivity.FIELD_BANK_NAME);
		openField(R.id.payment_bank_no_layout, PaymentSubmitActivity.FIELD_BANK_NO);
		openField(R.id.payment_bank_user_layout, PaymentSubmitActivity.FIELD_BANK_USER);
		openField(R.id.payment_phone_layout, PaymentSubmitActivity.FIELD_MASTER_PHONE);
		openField(R.id.payment_one_message_pay_layout, PaymentSubmitActivity.FIELD_ONE_MESSAGE_PAY);
		findViewById(R.id.payment_photo_check_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PaymentActivity.this, PaymentPhotoActivity.class));
			}
		});

		// The update extra defaults to false, so the server fetch also runs when the extra is
		// missing.
		if (!getIntent().getBooleanExtra("update", false)) {
			new Thread() {
				@Override
				public void run() {
					// Runs on its own thread so the server call does not block the UI; the user id
					// comes from the id preference, or is empty if that preference is absent.
					if (serverDao.getUserInfo(sharedPrefs.getString("id", ""), 2))
						handler.sendEmptyMessage(STATE_SUCCESS);
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rereads the values every time the screen returns to the front, so values written to the
		// preferences while another screen was on top appear here.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds a click on the row to open PaymentSubmitActivity for that field; field is final so the
	 * listener can capture it.
	 */
	private void openField(int layoutId, final int field) {
		findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentActivity.this, PaymentSubmitActivity.class);
				intent.putExtra("currentField", field);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.payment_bank_name)).setText(sharedPrefs.getString("bankName", ""));
		((TextView) findViewById(R.id.payment_bank_no)).setText(sharedPrefs.getString("bankNo", ""));
		((TextView) findViewById(R.id.payment_bank_user)).setText(sharedPrefs.getString("realName", ""));
		((TextView) findViewById(R.id.payment_phone)).setText(sharedPrefs.getString("phone", ""));
		((TextView) findViewById(R.id.payment_one_message_pay)).setText(sharedPrefs.getString("singlePay", ""));
		ImageView photo = (ImageView) findViewById(R.id.payment_photo_image);
		// The photo name is the user id followed by _master.jpg (id 42 gives 42_master.jpg) and is
		// cached in the icon cache. A non-null return is shown at once; otherwise the callback
		// sets the image when loading ends.
		Bitmap bitmap = bitmapLoader.loadBitmap(photo, "http://json.service.example:8080/ouba/cache/icon/"
				+ sharedPrefs.getString("id", "") + "_master.jpg", new BitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
		}, Constants.CAHCE_ICON, true);
		// Covers the case where the loader already holds the bitmap and returns it directly
		// instead of only through the callback.
		if (bitmap != null)
			photo.setImageBitmap(bitmap);
	}
}
