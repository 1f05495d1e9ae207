/*
 * Shows the alert settings as a preference list, loaded from the setting XML into a custom layout,
 * with a return button that closes the screen. It registers itself with MainApplication and
 * reports its lifecycle to MobclickAgent.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * 消息提醒设置：新消息通知、声音与振动，保存在默认偏好设置中
 */
public class AlertActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		// The layout is set before the preferences are added, so the preference list fills this
		// layout rather than a default one.
		setContentView(R.layout.activity_alert);
		addPreferencesFromResource(R.xml.setting);
		findViewById(R.id.alert_btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
}
