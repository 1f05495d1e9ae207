/*
 * Screen for submitting an application. It shows either the application requirements or the status
 * of an earlier application, depending on the stored masterState. Submit first checks that eight
 * profile fields in sharedPrefs are filled in, then calls serverDao.invent on a worker thread. The
 * main-thread handler opens PaymentActivity on success or shows a failure toast.
 */
package com.landario.ouba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 描述：申请邀约界面
 */
public class InventActivity extends BaseActivity {
	
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;
	
	private Button submitBtn;
	private TextView titleView,contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);;
		setContentView(R.layout.activity_invent);
		Button returnBtn = (Button) findViewById(R.id.invent_btn_return);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.invent_alert);
		contentView = (TextView) findViewById(R.id.invent_content);
		submitBtn = (Button) findViewById(R.id.invent_btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All eight values come from sharedPrefs with "" as the default, so the checks
				// below see the locally stored profile, not a fresh copy from the server.
				String birthday = sharedPrefs.getString("birthday", "");
				String college = sharedPrefs.getString("college", "");
				String company = sharedPrefs.getString("company", "");
				String hobby = sharedPrefs.getString("hobby", "");
				String introduction = sharedPrefs.getString("introduction", "");
				String profession = sharedPrefs.getString("profession", "");
				String region = sharedPrefs.getString("region", "");
				String signature = sharedPrefs.getString("signature", "");
				// A field counts as missing when it is null, empty or the placeholder "未设置". The
				// checks run in a fixed order and only the first missing field is reported; for
				// example, a set birthday with college "未设置" gives only the school toast.
				if (birthday == null || birthday.equals("") || birthday.equals("未设置")) {
					toast("请填写生日!", Toast.LENGTH_SHORT);
				} else if (college == null || college.equals("") || college.equals("未设置")) {
					toast("请填写学校!", Toast.LENGTH_SHORT);
				} else if (company == null || company.equals("") || company.equals("未设置")) {
					toast("请填写公司!", Toast.LENGTH_SHORT);
				} else if (hobby == null || hobby.equals("") || hobby.equals("未设置")) {
					toast("请填写爱好!", Toast.LENGTH_SHORT);
				} else if (introduction == null || introduction.equals("") || introduction.equals("未设置")) {
					toast("请填写个人介绍!", Toast.LENGTH_SHORT);
				} else if (profession == null || profession.equals("") || profession.equals("未设置")) {
					toast("请填写职业!", Toast.LENGTH_SHORT);
				} else if (region == null || region.equals("") || region.equals("未设置")) {
					toast("请填写地区!", Toast.LENGTH_SHORT);
				} else if (signature == null || signature.equals("") || signature.equals("未设置")) {
					toast("请填写个性签名!", Toast.LENGTH_SHORT);
				} else {
					new Thread() {
						public void run() {
							// Runs off the main thread; only a result of 1 counts as success.
							int result = serverDao.invent();
							if (result==1) {
								handler.sendEmptyMessage(STATE_SUCCESS);
							} else {
								handler.sendEmptyMessage(STATE_ERROR);
							}
						};
					}.start();
				}
			}
		});
		
		initView();
		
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
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_SUCCESS:
				Intent intent = new Intent(InventActivity.this,PaymentActivity.class);
				// PaymentActivity receives update set to true.
				intent.putExtra("update", true);
				startActivity(intent);
				// This screen is not finished, so Back from PaymentActivity returns here.
				break;
			case STATE_ERROR:
				toast("对不起，提交失败", Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	private void initView() {
		String masterState = sharedPrefs.getString("masterState", "");
		// Any non-empty masterState means an earlier application exists. Its id, add time, state
		// and reason are then shown and the button is relabelled. This runs only from onCreate, so
		// the text does not change while the screen stays open.
		if (masterState.length() > 0) {
			titleView.setText("您已经提交申请：");
			StringBuffer content = new StringBuffer();
			content.append("<div>偶吧吧号："+sharedPrefs.getString("id", "")+"</div>");
			content.append("<div>申请时间："+sharedPrefs.getString("masterAddTime", "")+"</div>");
			content.append("<div>申请状态："+sharedPrefs.getString("masterState", "")+" "+sharedPrefs.getString("masterReason", "")+"</div>");
			// Html.fromHtml turns each div into its own block, putting each item on its own line.
			contentView.setText(Html.fromHtml(content.toString()));
			submitBtn.setText("再次申请");
		} else {
			// With no stored state, the four requirement lines and the start label are shown
			// instead.
			titleView.setText("申请条件和流程：");
			StringBuffer content = new StringBuffer();
			content.append("<div>1、必须年满18周岁，形象气质佳；</div>");
			content.append("<div>2、完善个人资料和上传真实照片；</div>");
			content.append("<div>3、要用本手机拍摄一张照片；</div>");
			content.append("<div>4、需要填写支付宝账号。</div>");
			contentView.setText(Html.fromHtml(content.toString()));
			submitBtn.setText("开始申请");
		}
	}

}
