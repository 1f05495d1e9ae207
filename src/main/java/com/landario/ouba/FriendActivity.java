/*
 * Shows the user's friend list and opens a chat with whichever friend is tapped. Every onResume
 * starts a worker thread that fetches the list through serverDao, refills the shared items list in
 * place and posts a message to the main-thread handler, which hands items to the adapter or shows
 * a failure toast. The two toggle buttons swap their pressed backgrounds and give the same items
 * to the adapter again, with a first mode argument of 1 or -1, without fetching anything. Because
 * the fetch runs on every resume, coming back from a chat reloads the list.
 */
package com.landario.ouba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.adapter.FriendAdapter;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：好友列表界面
 */
public class FriendActivity extends MainTabBaseActivity {
	
	private static final String TAG = "FriendActivity";
	
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;
	
	private ListView listView;
	private FriendAdapter adapter;
	/**
	 * Created once in onCreate and refilled in place by the loader thread, so the adapter, the
	 * handler and both button listeners always share this one list object.
	 */
	private List<FriendItem> items;
	
	private Button meLikeBtn;
	private Button likeMeBtn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_friend);
		
		MainApplication.addActivity(this);
		
		listView = (ListView) findViewById(R.id.friend_list);
		
		adapter = new FriendAdapter(this);
		
		items = new ArrayList<FriendItem>();
		
		listView.setAdapter(adapter);
		
		TextView tip = (TextView)findViewById(R.id.tip);
		tip.setText("暂时没有好友");
		// The tip is shown whenever the adapter has no rows, including before the first load has
		// finished.
		listView.setEmptyView(tip);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read from the adapter, not from items, so the chat opens for the row
				// the adapter is showing at that position.
				FriendItem currentItem = (FriendItem) adapter.getItem(position);
				Intent chatIntent = new Intent(FriendActivity.this,
						ChatActivity.class);
				chatIntent.putExtra("friendId", currentItem.getId());
				chatIntent.putExtra("friendIcon", currentItem.getIcon());
				chatIntent.putExtra("friendName", currentItem.getUsername());
				chatIntent.putExtra("friendSex", currentItem.getSex());
				chatIntent.putExtra("singleCoin", currentItem.getSinglePay());
				startActivity(chatIntent);
			}
		});
		
		meLikeBtn = (Button) findViewById(R.id.friend_btn_me_like);
		likeMeBtn = (Button) findViewById(R.id.friend_btn_like_me);
		// This starting state matches the success handler, which always hands the adapter mode 1.
		meLikeBtn.setBackgroundResource(R.drawable.i_like_pressed);
		likeMeBtn.setBackgroundResource(R.drawable.like_me_normal);
		meLikeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				meLikeBtn.setBackgroundResource(R.drawable.i_like_pressed);
				likeMeBtn.setBackgroundResource(R.drawable.like_me_normal);
				adapter.setItems(items, 1, 1);
			}
		});
		likeMeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				meLikeBtn.setBackgroundResource(R.drawable.i_like_normal);
				likeMeBtn.setBackgroundResource(R.drawable.like_me_pressed);
				// Switches the adapter to mode -1 over the already loaded items; no new server
				// request is made.
				adapter.setItems(items, -1, 1);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The list is fetched again on every resume, not only on first creation.
		loading();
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
				// Each completed load hands the items to the adapter in mode 1, the same mode the
				// me-like button uses.
				adapter.setItems(items, 1, 1);
				break;
			case STATE_ERROR:
				toast("对不起，加载失败", Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	
	private void loading() {
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					List<FriendItem> temp = serverDao.getFriendList();
					// Only a null result counts as failure; an empty list counts as success and
					// leaves the empty-view tip showing.
					if (temp != null) {
						items.clear();
						items.addAll(temp);
						msg.what = STATE_SUCCESS;
					} else {
						msg.what = STATE_ERROR;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
					handler.sendEmptyMessage(STATE_ERROR);
				}
			};
		}.start();
	}

}
