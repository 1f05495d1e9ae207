/*
 * Hosts five activity-backed tabs in a TabHost and switches them from five image buttons instead
 * of the TabHost's own indicators. The stored "role" decides what the "near" tab shows: "1" gives
 * RecentActivity, anything else gives NearActivity. switchTab is the one place that changes the
 * current tab and restyles every button, so all button clicks and the start-up choice go through
 * it. A "tab" intent extra chosen by the caller is held in onCreate and applied once in the first
 * onResume; without it, tab 0 is selected in onCreate.
 */
package com.landario.ouba;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.landario.ouba.task.UpdataAppTask;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity {
	/** 选项按钮 */
	private ImageButton menuNear, menuRecent, menuFriend, menuSets,menuAccount;
	/** Tab选项卡 */
	private TabHost tabHost;
	protected SharedPreferences sharedPrefs;

	/** 启动时指定的选项卡，-1表示未指定 */
	private int tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on Umeng error reporting for this activity.
		MobclickAgent.onError(this);
		// Registering here lets MainApplication.clearAllActivity finish this activity when the app
		// exits.
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_main);
		
		// "role" read below defaults to "0" when it is absent.
		sharedPrefs = getSharedPreferences("SHARE_PREFERENCES", MODE_PRIVATE);

		menuNear = (ImageButton) findViewById(R.id.main_menu_near);
		menuRecent = (ImageButton) findViewById(R.id.main_menu_recent);
		menuFriend = (ImageButton) findViewById(R.id.main_menu_friend);
		menuSets = (ImageButton) findViewById(R.id.main_menu_sets);
		menuAccount = (ImageButton) findViewById(R.id.main_menu_account);

		// Each button passes its index to switchTab; the indices map to tags in switchTab, not to
		// the order in which tabs are added.
		menuNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(0);
			}
		});
		
		menuRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});

		menuFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(2);
			}
		});

		menuSets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(3);
			}
		});
		menuAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(4);
			}
		});

		// switchTab selects tabs by tag, so each tag string below must match the one used there.
		tabHost = getTabHost();

		/** 附近（角色为1时显示最近列表） */
		if (sharedPrefs.getString("role", "0").equals("1")) {
			// For role "1" both the "near" and "recent" tabs host RecentActivity; only the
			// "recent" one is given the isChat extra.
			tabHost.addTab(tabHost.newTabSpec("near").setIndicator("near").setContent(new Intent(this, RecentActivity.class)));
		} else {
			tabHost.addTab(tabHost.newTabSpec("near").setIndicator("near").setContent(new Intent(this, NearActivity.class)));
		}

		/** 最近联系人 */
		Intent chatGroup = new Intent();
		chatGroup.setClass(this, RecentActivity.class);
		// Marks this RecentActivity instance apart from the one the "near" tab may host.
		chatGroup.putExtra("isChat", true);
		tabHost.addTab(tabHost.newTabSpec("recent").setIndicator("recent").setContent(chatGroup));

		/** 好友 */
		tabHost.addTab(tabHost.newTabSpec("friend").setIndicator("friend").setContent(new Intent(this, FriendActivity.class)));

		/** 设置 */
		tabHost.addTab(tabHost.newTabSpec("sets").setIndicator("sets").setContent(new Intent(this, SetsActivity.class)));
		/** 个人中心 */
		tabHost.addTab(tabHost.newTabSpec("account").setIndicator("account").setContent(new Intent(this, AccountActivity.class)));

		// For example, an intent with tab=2 skips switchTab(0) below, and onResume then calls
		// switchTab(2).
		tab = getIntent().getIntExtra("tab", -1);

		// 未指定选项卡时默认显示第一个
		if (tab == -1)
			switchTab(0);

		// 检测更新
		new UpdataAppTask(MainActivity.this, false).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		// Applied here rather than in onCreate, and cleared right after, so it takes effect once
		// per launch intent.
		if (tab != -1) {
			switchTab(tab);
			tab = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so Umeng can measure how long the activity was shown.
		MobclickAgent.onPause(this);
	}

	/**
	 * 切换Tab选项卡
	 * 
	 * @param curTab
	 *            0附近，1最近，2好友，3设置，4个人中心
	 */

	private void switchTab(int curTab) {
		// Values outside 0 to 4 fall to default and leave the current tab and button backgrounds
		// as they are.
		switch (curTab) {
		case 0:

			tabHost.setCurrentTabByTag("near");

			// A drawable ending in _2 marks the selected button and _1 an unselected one; every
			// case sets all five so the previous highlight is cleared.
			menuNear.setBackgroundResource(R.drawable.nav_1_2);
			menuRecent.setBackgroundResource(R.drawable.nav_2_1);
			menuFriend.setBackgroundResource(R.drawable.nav_3_1);
			menuSets.setBackgroundResource(R.drawable.nav_4_1);
			menuAccount.setBackgroundResource(R.drawable.nav_5_1);

			break;

		case 1:
			tabHost.setCurrentTabByTag("recent");

			menuNear.setBackgroundResource(R.drawable.nav_1_1);
			menuRecent.setBackgroundResource(R.drawable.nav_2_2);
			menuFriend.setBackgroundResource(R.drawable.nav_3_1);
			menuSets.setBackgroundResource(R.drawable.nav_4_1);
			menuAccount.setBackgroundResource(R.drawable.nav_5_1);

			break;

		case 2:
			tabHost.setCurrentTabByTag("friend");

			menuNear.setBackgroundResource(R.drawable.nav_1_1);
			menuRecent.setBackgroundResource(R.drawable.nav_2_1);
			menuFriend.setBackgroundResource(R.drawable.nav_3_2);
			menuSets.setBackgroundResource(R.drawable.nav_4_1);
			menuAccount.setBackgroundResource(R.drawable.nav_5_1);
			break;

		case 3:
			tabHost.setCurrentTabByTag("sets");

			menuNear.setBackgroundResource(R.drawable.nav_1_1);
			menuRecent.setBackgroundResource(R.drawable.nav_2_1);
			menuFriend.setBackgroundResource(R.drawable.nav_3_1);
			menuSets.setBackgroundResource(R.drawable.nav_4_2);
			menuAccount.setBackgroundResource(R.drawable.nav_5_1);
			break;
		case 4:
			tabHost.setCurrentTabByTag("account");

			menuNear.setBackgroundResource(R.drawable.nav_1_1);
			menuRecent.setBackgroundResource(R.drawable.nav_2_1);
			menuFriend.setBackgroundResource(R.drawable.nav_3_1);
			menuSets.setBackgroundResource(R.drawable.nav_4_1);
			menuAccount.setBackgroundResource(R.drawable.nav_5_2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
