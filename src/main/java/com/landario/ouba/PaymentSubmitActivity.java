/*
 * Edits one payment-related profile field, chosen by the caller's "currentField" extra.
 * switchTitle maps the field code to a title, a preference key and a keyboard type. On submit, the
 * trimmed text is sent with that key through UpdateMasterTask. Only when the task reports success
 * is the text saved locally under the same key and the screen closed.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.task.TerminationTask;
import com.landario.ouba.task.UpdateMasterTask;
import com.umeng.analytics.MobclickAgent;

public class PaymentSubmitActivity extends BaseActivity {

	private EditText mContentEditText = null;
	/**
	 * Field codes the caller passes in "currentField". Each code selects the key used for both the
	 * server update and the local preference.
	 */
	public static final int FIELD_BANK_NAME = 1;
	public static final int FIELD_BANK_NO = 2;
	public static final int FIELD_BANK_USER = 3;
	public static final int FIELD_MASTER_PHONE = 4;
	public static final int FIELD_ONE_MESSAGE_PAY = 5;
	private int currentField;
	private TextView titleTv;
	/**
	 * Assigned only in switchTitle, so it stays null for an unknown field code.
	 */
	private String key;
	private String inputContent;
	private static final String TAG = "PaymentSubmitActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_payment_submit);
		Button finishBtn = (Button) findViewById(R.id.payment_submit_btn_return);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mContentEditText = (EditText) findViewById(R.id.payment_submit_input);
		// 获取是哪个模块传递过来的
		currentField = getIntent().getIntExtra("currentField", 0);
		titleTv = (TextView) findViewById(R.id.payment_submit_title);
		// Must run after mContentEditText is looked up, because it sets that field's input type.
		switchTitle();
		Button finishSubmiBtn = (Button) findViewById(R.id.payment_submit_btn_submit);
		finishSubmiBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				inputContent = mContentEditText.getText().toString().trim();
				// Empty or whitespace-only input sends nothing and shows no message.
				if (inputContent.length() != 0) {
					UpdateMasterTask task = new UpdateMasterTask(PaymentSubmitActivity.this, new TerminationTask() {

						@Override
						public void onTermination(boolean isSuccess, DataResult data) {
							if (isSuccess) {
								// The local copy is written only after the server accepted the
								// value, so a failed update leaves the stored value unchanged.
								sharedPrefs.edit().putString(key, inputContent).commit();
								finish();
							} else {
								toast("对不起，设置失败", Toast.LENGTH_SHORT);
							}
						}
					}, false);
					// Parameters go in the order key, then value.
					task.execute(key, inputContent);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void switchTitle() {
		switch (currentField) {
		case FIELD_BANK_NAME:
			titleTv.setText("设置开户支行");
			key = "bankName";
			mContentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case FIELD_BANK_NO:
			titleTv.setText("设置银行账号");
			key = "bankNo";
			// Account number, phone and fee get a numeric keyboard; the name fields get plain
			// text.
			mContentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case FIELD_BANK_USER:
			titleTv.setText("设置账号姓名");
			key = "realName";
			mContentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case FIELD_MASTER_PHONE:
			titleTv.setText("设置手机号");
			key = "phone";
			mContentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case FIELD_ONE_MESSAGE_PAY:
			titleTv.setText("设置每条消息费用");
			key = "singlePay";
			mContentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			break;
		}
	}

}
