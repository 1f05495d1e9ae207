/*
 * Opens a recharge page in the browser for an amount chosen from fixed options. The checked radio
 * button selects one of five amounts. recharging puts the stored user id and that amount into a
 * URL and opens it with a VIEW intent.
 */
package com.landario.ouba;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

public class RechargeActivity extends BaseActivity {

	private RadioGroup mRechargeRadioGroup = null;
	/**
	 * Read from sharedPrefs at the end of onCreate; an empty string if none is stored.
	 */
	private String id;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_recharge);
		mRechargeRadioGroup = (RadioGroup) findViewById(R.id.rgRecharge0);

		findViewById(R.id.recharge_btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnPayOff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int rid = mRechargeRadioGroup.getCheckedRadioButtonId();
				// When no option is checked, the id matches no case and nothing opens.
				switch (rid) {
				case R.id.rdoRecharge1:
					recharging(1000);
					break;
				case R.id.rdoRecharge2:
					recharging(5000);
					break;
				case R.id.rdoRecharge3:
					recharging(10000);
					break;
				case R.id.rdoRecharge4:
					recharging(50000);
					break;
				case R.id.rdoRecharge5:
					recharging(100000);
					break;
				default:
					break;
				}
			}
		});
		id = sharedPrefs.getString("id", "");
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

	/**
	 * 在浏览器中打开充值页面
	 */

	private void recharging(int value) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// Both values go straight into the query; for example, user 42 with the second option
		// gives userId=42&payValue=5000.
		String url = "http://json-linux.appserver.example:8080/ouba/recharge.action?&userId=" + id + "&payValue=" + value;
		Uri rechargingUri = Uri.parse(url);
		intent.setData(rechargingUri);
		// The browser handles the payment; this activity stays open and receives no result.
		startActivity(intent);
	}

}
