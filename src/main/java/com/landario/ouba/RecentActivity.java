/*
 * Shows either recent chat partners or a list of found users in one ListView, chosen by the
 * "isChat" extra. Each onResume starts a worker thread. It reads recent entries for the stored
 * user id from ChatDao, fetches those users from the server in one call, joins them by id, and
 * fills items or nearItems. It then sends STATE_SUCCESS or STATE_ERROR to the handler, which
 * switches between the list and the tip text. onCreate creates only the adapter and list for the
 * chosen mode, so every later branch checks mBl_isChat first.
 */
package com.landario.ouba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landario.ouba.adapter.NearAdapter;
import com.landario.ouba.adapter.RecentAdapter;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.bean.RecentItem;
import com.landario.ouba.bean.UserItem;
import com.landario.ouba.sqlite.ChatDao;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近联系人，我的附近列表
 */
public class RecentActivity extends MainTabBaseActivity {
	private ListView listView;
	private RecentAdapter adapter;
	private NearAdapter nearAdapter;
	private List<RecentItem> items;
	private List<NearItem> nearItems;
	private ChatDao chatDao;
	/**
	 * Fixed in onCreate; it decides which adapter and list exist, and the other pair stays null.
	 */
	private boolean mBl_isChat;
	private static final String TAG = "RecentActivity";
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;
	/**
	 * Hands the list the worker filled to the adapter, or shows the tip when there is nothing to
	 * show.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_SUCCESS:
				if (mBl_isChat) {
					// An empty result shows the tip instead of the list.
					if (items.size() <= 0) {
						findViewById(R.id.tip).setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						findViewById(R.id.tip).setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter.setItems(items);
					}
				} else {
					if (nearItems.size() <= 0) {
						findViewById(R.id.tip).setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						findViewById(R.id.tip).setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						nearAdapter.clear();
						nearAdapter.setItems(nearItems);
					}
				}
				break;
			case STATE_ERROR:
				// Reached when the server returns no users or the worker throws.
				findViewById(R.id.tip).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_recent);
		listView = (ListView) findViewById(R.id.recent_list);
		// Defaults to false, which means the found-users mode.
		mBl_isChat = getIntent().getBooleanExtra("isChat", false);
		if (mBl_isChat) {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_recent));
			((TextView) findViewById(R.id.tip)).setText(getString(R.string.no_message_tip));
			adapter = new RecentAdapter(this);
			items = new ArrayList<RecentItem>();
			listView.setAdapter(adapter);
		} else {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.menu_find));
			((TextView) findViewById(R.id.tip)).setText(getString(R.string.no_find_tip));
			nearAdapter = new NearAdapter(this);
			nearItems = new ArrayList<NearItem>();
			listView.setAdapter(nearAdapter);
		}
		chatDao = new ChatDaoImpl(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The role "1" list has no RecentAdapter: its near rows open the profile themselves.
				if (!mBl_isChat)
					return;
				// The click position indexes straight into the adapter; the chosen partner's
				// details are passed to ChatActivity.
				RecentItem recentItem = (RecentItem) adapter.getItem(i);
				Intent intent = new Intent(RecentActivity.this, ChatActivity.class);
				intent.putExtra("friendId", recentItem.getUserId());
				intent.putExtra("friendIcon", recentItem.getUserIcon());
				intent.putExtra("friendName", recentItem.getUsername());
				intent.putExtra("friendSex", recentItem.getSex());
				// The coin value is passed as a String.
				intent.putExtra("singleCoin", String.valueOf(recentItem.getSingleCoin()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 初始数据
		loading();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void loading() {
		new Thread() {
			public void run() {
				try {
					// An empty string when no id has been stored.
					String fromId = sharedPrefs.getString("id", "");
					List<RecentItem> temp = chatDao.recent(fromId);
					StringBuffer userIds = new StringBuffer();
					for (RecentItem recentItem : temp) {
						// Builds ",a,b,c" and drops the leading comma below, so ids 3 and 7 become
						// "3,7"; with no recent entries it becomes "".
						userIds.append("," + recentItem.getUserId());
					}
					List<UserItem> userList = serverDao.getUserList(userIds.length() > 0 ? userIds.substring(1) : userIds.toString());
					// Even when local history exists, an empty server reply is treated as an
					// error.
					if (userList.size() == 0) {
						handler.sendEmptyMessage(STATE_ERROR);
						return;
					}
					// 把消息与用户信息组建起来
					Map<String, UserItem> userMap = new HashMap<String, UserItem>();
					for (UserItem user : userList) {
						// Keyed by id so each recent entry finds its user with one lookup; a
						// repeated id overwrites the earlier user.
						userMap.put(user.getId(), user);
					}
					// Cleared only after the server call has succeeded, so a failed fetch leaves
					// the earlier list in memory.
					if (mBl_isChat) {
						items.clear();
					} else {
						nearItems.clear();
					}
					for (RecentItem recentItem : temp) {
						UserItem user = userMap.get(recentItem.getUserId());
						// Recent entries whose user the server did not return are dropped.
						if (user != null) {
							if (mBl_isChat) {
								recentItem.setUsername(user.getUsername());
								recentItem.setUserIcon(user.getIcon());
								recentItem.setLevel(user.getLevel());
								// Description is age and sex joined by a space.
								recentItem.setDescription(user.getAge() + " " + user.getSex());
								recentItem.setSex(user.getSex());
								recentItem.setSingleCoin(user.getSingleCoin());
								items.add(recentItem);
							} else {
								NearItem nearItem = new NearItem();
								nearItem.setId(user.getId());
								nearItem.setAge(user.getAge());
								nearItem.setDescription(user.getDescription());
								// Gold is always empty in this list.
								nearItem.setGold("");
								nearItem.setUsername(user.getUsername());
								nearItem.setSex(user.getSex());
								nearItem.setIcon(user.getIcon());
								nearItem.setDistance(user.getDistance());
								nearItem.setLevel(user.getLevel());
								nearItems.add(nearItem);
							}
						}
					} // end of for();
					handler.sendEmptyMessage(STATE_SUCCESS);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
					handler.sendEmptyMessage(STATE_ERROR);
				}
				return;
			};
		}.start();
	}
}
