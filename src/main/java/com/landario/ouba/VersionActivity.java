/*
 * Shows the installed version name, taken from HelpUtils, and offers a button that runs
 * UpdataAppTask to check for a newer release. The page has no state of its own. The version text
 * is set once in onCreate, and every check request starts a new task instance.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landario.ouba.task.UpdataAppTask;
import com.landario.ouba.util.HelpUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 版本管理页
 */
public class VersionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);

		setContentView(R.layout.activity_version);

		// 按钮初始化
		Button btnReturn = (Button) findViewById(R.id.version_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 检测更新
		Button btnCheckUpdate = (Button) findViewById(R.id.version_btn_check);
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new task is created on each press because an AsyncTask instance can be
				// executed only once.
				new UpdataAppTask(VersionActivity.this, true).execute();
			}
		});

		StringBuffer content = new StringBuffer();
		// The label and version name are joined into one line that is shown once and not refreshed
		// while the page is open.
		content.append("当前版本:" + HelpUtils.getVersionName(this));

		TextView contentView = (TextView) findViewById(R.id.version_content);
		contentView.setText(content);
	}

	@Override
	protected void onResume() {
		// Paired with onPause so the Umeng analytics session covers the time this page is in the
		// foreground.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
