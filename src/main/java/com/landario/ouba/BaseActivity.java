/*
 * Base activity that gives each subclass three things: a private preference store named
 * SHARE_PREFERENCES, a ServerDaoImpl built over that same store, and a toast helper.
 */
package com.landario.ouba;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.dao.impl.ServerDaoImpl;

/**
 * 界面基类：共用的偏好设置、服务器访问层与提示
 */
public class BaseActivity extends Activity {

	protected SharedPreferences sharedPrefs;
	protected ServerDao serverDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are set here, so subclasses may use them only after calling super.onCreate.
		sharedPrefs = getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
		serverDao = new ServerDaoImpl(sharedPrefs);
	}

	protected void toast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}
}
