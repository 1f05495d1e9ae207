/*
 * Registers a new account from a nickname, email, password and sex choice, then tries to log in
 * straight away. The submit listener checks the input on the UI thread and hashes the password
 * with MD5. It then runs the register and login server calls on a background thread. That thread
 * only posts a state code to the handler, which does every toast and screen change on the main
 * thread. After full success the user goes to the icon screen, and if registration worked but
 * login failed, to the login screen.
 */
package com.landario.ouba;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.tool.Md5Tool;
import com.landario.ouba.util.HelpUtils;
import com.umeng.analytics.MobclickAgent;

public class RegistActivity extends BaseActivity {

	// 用户名输入框
	private EditText nameEt;
	// 邮箱输入框
	private EditText emailEt;
	// 密码输入框
	private EditText passwordEt;
	// 男生按钮控件
	private TextView maleBtn;
	// 女生按钮控件
	private TextView femaleBtn;
	// 异常情况
	private static final int STATE_ERROR = 0;
	// 成功
	private static final int STATE_ICON = 1;
	private static final int STATE_LOGIN = 2;
	private static final int STATE_EMAIL_REPEAT = 3;
	private static final int STATE_NICK_NAME_REPEAT = 4;
	/**
	 * Sex code sent to the server, 0 for male and 1 for female; it stays 0 when neither button is
	 * tapped.
	 */
	private int sex = 0;
	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper and may
	 * show toasts and start activities for the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_ERROR:
				toast("对不起，注册失败", Toast.LENGTH_SHORT);
				break;
			case STATE_ICON:
				Intent iconIntent = new Intent(RegistActivity.this,
						IconActivity.class);
				startActivity(iconIntent);
				// Besides opening the icon screen, this starts the main service and sends the
				// ordered login broadcast, then finishes so registration is not left on the back
				// stack.
				startService(MainService.getIntent());

				// 发送有序广播
				Intent intent = new Intent("com.landario.ouba.loginServer");
				sendOrderedBroadcast(intent, null);
				finish();
				break;
			case STATE_LOGIN:
				Intent loginIntent = new Intent(RegistActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);

				// 发送有序广播
				loginIntent = new Intent("com.landario.ouba.loginServer");
				sendOrderedBroadcast(loginIntent, null);
				finish();
				break;
			case STATE_EMAIL_REPEAT:
				toast("此邮箱已被注册!", Toast.LENGTH_SHORT);
				break;
			case STATE_NICK_NAME_REPEAT:
				toast("此昵称已被注册!", Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 提交异常报告客户端服务器---umeng
		MobclickAgent.onError(this);

		// 应用中activity添加集合
		MainApplication.addActivity(this);
		this.setContentView(R.layout.activity_regist);

		// 返回按钮
		Button returnBtn = (Button) findViewById(R.id.regist_btn_return);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 昵称
		nameEt = (EditText) findViewById(R.id.regist_edit_name);
		// 邮箱
		emailEt = (EditText) findViewById(R.id.regist_edit_email);
		// 密码
		passwordEt = (EditText) findViewById(R.id.regist_edit_password);

		// 男生按钮
		maleBtn = (TextView) findViewById(R.id.regist_radio_sex_male);
		// This listener uses femaleBtn, which is assigned only further down; that works because no
		// click can arrive before onCreate returns.
		maleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				femaleBtn
						.setBackgroundResource(R.drawable.sex_female_normal);
				maleBtn.setBackgroundResource(R.drawable.sex_male_pressed);
				sex = 0;
			}
		});

		// 女生按钮
		femaleBtn = (TextView) findViewById(R.id.regist_radio_sex_female);
		femaleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maleBtn.setBackgroundResource(R.drawable.sex_male_normal);
				femaleBtn.setBackgroundResource(R.drawable.sex_female_pressed);
				sex = 1;
			}
		});

		// 提交按钮
		Button submitBtn = (Button) findViewById(R.id.regist_btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String name = nameEt.getText().toString().trim();
				final String email = emailEt.getText().toString().trim();
				String inputPassword = passwordEt.getText().toString().trim();

				// 对用户取名做有效性设定
				if (name == null || name.length() == 0) {
					toast("用户名不能为空!", Toast.LENGTH_LONG);
					nameEt.requestFocus();
					return;
				}

				// 对密码做有效性设定
				if (inputPassword == null || inputPassword.length() == 0) {
					toast("密码不能为空!", Toast.LENGTH_LONG);
					passwordEt.requestFocus();
					return;
				} else if (inputPassword.length() < 6) {
					toast("密码不小于6-16位!", Toast.LENGTH_LONG);
					passwordEt.requestFocus();
					return;
				}

				// 对邮箱做有效性设定
				if (email == null || email.length() == 0) {
					toast("邮箱不能为空!", Toast.LENGTH_LONG);
					emailEt.requestFocus();
				} else {
					// 电子邮箱格式不准确
					if (!HelpUtils.emailFormat(email)) {
						toast("邮箱格式不正确!", Toast.LENGTH_LONG);
						emailEt.requestFocus();
					} else {
						// 利用MD5加密
						Md5Tool md5 = new Md5Tool();
						// From here on only the hash is used; it is what the server receives and
						// what is saved for later logins.
						final String password = md5.getMD5Str(inputPassword);

						// 开启子线程，避免阻塞
						new Thread() {
							public void run() {
								Message msg = new Message();
								// Blocking server call, hence the worker thread; sex is read at
								// this moment, so a tap made while the call runs does not affect
								// it.
								int result = serverDao.regist(name, email,
										password, String.valueOf(sex));
								// 注册成功，并且登录成功
								// 注册完成，跳转到头像设置界面
								switch (result) {
								case -2:
									msg.what = STATE_NICK_NAME_REPEAT;
									break;
								case -1:
									msg.what = STATE_EMAIL_REPEAT;
									break;
								case 1:
									// 将账密存入到SharedPreferences文件中
									SharedPreferences.Editor editor = sharedPrefs.edit();
									editor.putString("email", email);
									editor.putString("password", password);
									editor.commit();
									result = serverDao.login(RegistActivity.this,
											email, password);
									if (result == 1) {
										msg.what = STATE_ICON;
									} else {
										msg.what = STATE_LOGIN;
									}
									break;
								default:
									msg.what = STATE_ERROR;
									break;
								}
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
	}

	// 界面进入
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 页面切出
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
