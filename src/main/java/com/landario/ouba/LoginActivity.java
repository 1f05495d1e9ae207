/*
 * Login screen that pre-fills the stored email and opens the register and forgot-password screens.
 * Submit hashes the trimmed password with Md5Tool and calls serverDao.login on a worker thread. On
 * a result of 1, the worker saves the email and passes the hash in msg.obj to the main-thread
 * handler. The handler saves the hash as "password", sends an ordered broadcast, opens
 * MainActivity, starts MainService from another thread and finishes this screen.
 */
package com.landario.ouba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.task.LoginTask;
import com.landario.ouba.task.TerminationTask;
import com.landario.ouba.tool.Md5Tool;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：登录界面
 */
public class LoginActivity extends BaseActivity {
	
	private final static String TAG = "LoginActivity";
	
	private EditText emailEt,passwordEt;
	
	private static final int STATE_ERROR = 0;
	private static final int STATE_MAIN = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);;
		setContentView(R.layout.activity_login);
		emailEt = (EditText) findViewById(R.id.login_edit_email);
		passwordEt = (EditText) findViewById(R.id.login_edit_password);
		emailEt.setText(sharedPrefs.getString("email", ""));
		Button submitBtn = (Button) findViewById(R.id.login_btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String email = emailEt.getText().toString().trim();
				String inputPassword = passwordEt.getText().toString().trim();
				// If either field is empty after trimming, the click does nothing and shows no
				// message.
				if (email.length() == 0 || inputPassword.length() == 0) {
				} else {
					// Only this hash is sent to login and later saved; the typed password is never
					// stored.
					final String password = new Md5Tool().getMD5Str(inputPassword);
					new Thread(){
						public void run() {
							Message msg = new Message();
							int result = serverDao.login(LoginActivity.this,email, password);
							if (result == 1) {
								msg.what = STATE_MAIN;
								// The email is saved only after a successful login, so the field
								// is pre-filled with the last email that worked.
								sharedPrefs.edit().putString("email",email).commit();
								// The hash travels to the main thread in msg.obj and is saved
								// there under "password".
								msg.obj = password;
							} else {
								msg.what = STATE_ERROR;
							}
							handler.sendMessage(msg);
						};
					}.start();
				}
			}
		});
		
		Button register = (Button) findViewById(R.id.login_btn_regist);
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		
		Button forgetPassword = (Button) findViewById(R.id.login_btn_forget);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
				startActivity(intent);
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
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_MAIN:
				sharedPrefs.edit().putString("password", (String)msg.obj).commit();
				// Sends an ordered broadcast with this action and no receiver permission.
				sendOrderedBroadcast(new Intent("com.landario.ouba.loginServer"), null);
				goMain();
				break;
			case STATE_ERROR:
				toast("对不起，登录失败，请查看邮箱及密码是否正确", Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	

	private void goMain() {
		Intent mainIntent = new Intent(LoginActivity.this,
				MainActivity.class);
		startActivity(mainIntent);
		// MainService is started from a separate thread after MainActivity has been launched.
		Thread serviceThread = new Thread(new Runnable() {
			public void run() {
				Intent serviceIntent = MainService.getIntent();
				startService(serviceIntent);
			}
		});
		serviceThread.start();
		// Finishing removes login from the back stack, so Back from MainActivity does not return
		// here.
		finish();
	}

	private void goLogin(String nickname,String password) {
		// Runs LoginTask with the nickname and password as its two string parameters and logs the
		// data result when the task ends.
		new LoginTask(this, new TerminationTask() {
			public void onTermination(boolean isSuccess, DataResult data) {
				MyLog.d(TAG, "value = " + data.getDataResult());
			}
		}, false).execute(new String[] { nickname, password });
	}

}
