/*
 * Lists the user's blacklisted friends, lets a row open a chat with that person and lets the
 * adapter's delete action remove an entry. Loading runs on a worker thread through
 * serverDao.getBlackList, copies the result into the shared items list and posts a state code to
 * the main-thread handler. The handler feeds the adapter and shows or hides the empty-list label.
 * A successful delete posts DELETE_SUCCESS, and the handler reloads the whole list rather than
 * removing the row locally.
 */
package com.landario.ouba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.adapter.BlackFriendAdapter;
import com.landario.ouba.adapter.BlackFriendAdapter.OnDeleteClick;
import com.landario.ouba.bean.FriendItem;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BlackActivity extends BaseActivity
{
    private static final String TAG = "BlackActivity";
    private static final int STATE_ERROR = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int DELETE_ERROR = 2;
    private static final int DELETE_SUCCESS = 3;
    
    private TextView mNoBlackList = null;

    private BlackFriendAdapter adapter;
    private ListView listView;
    private List<FriendItem> items;

    /**
     * Runs on the main looper and is where the adapter and the empty label are updated; worker
     * threads only fill items and post codes.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

            case STATE_ERROR:
                // STATE_ERROR also covers a null or empty result, so an empty blacklist shows the
                // no-blacklist label instead of a toast. The adapter is given a fresh empty list,
                // not items.
                adapter.setItems(new ArrayList<FriendItem>(), 1);
                mNoBlackList.setVisibility(View.VISIBLE);	                
                break;
            case STATE_SUCCESS:            	
                adapter.setItems(items, 1);
                mNoBlackList.setVisibility(View.GONE);	     
                break;
            case DELETE_ERROR:
                toast("对不起，删除失败!请稍后重试.", Toast.LENGTH_SHORT);
                break;
            // Because a delete triggers a full reload, removing the last entry gives an empty
            // result, which lands in STATE_ERROR and shows the empty label.
            case DELETE_SUCCESS:
                // delete success then loading
                loading();
                break;
            }
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
	    setContentView(R.layout.activity_black);

        ((Button) findViewById(R.id.black_btn_return)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });        
        
		mNoBlackList = (TextView) findViewById(R.id.tvNoBlackList);
        listView = (ListView) findViewById(R.id.black_list);
        adapter = new BlackFriendAdapter(this);
        items = new ArrayList<FriendItem>();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The row position is mapped back to a FriendItem through the adapter. Its id,
                // icon, name, sex and single-message price go to ChatActivity as extras.
                FriendItem currentItem = (FriendItem) adapter.getItem(i);
                Intent intent = new Intent(BlackActivity.this, ChatActivity.class);
                intent.putExtra("friendId", currentItem.getId());
                intent.putExtra("friendIcon", currentItem.getIcon());
                intent.putExtra("friendName", currentItem.getUsername());
                intent.putExtra("friendSex", currentItem.getSex());
                intent.putExtra("singleCoin", currentItem.getSinglePay());
                startActivity(intent);
            }
        });
        // set delete click listener
        adapter.setOnDeleteClick(new OnDeleteClick()
        {
            @Override
            public void onDeleteClick(final FriendItem friendItem)
            {
                // A null item is ignored: no request is sent and no message is posted.
                if (friendItem != null)
                {
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // Only a return of exactly 1 counts as a successful delete; anything
                            // else shows the delete-failed toast.
                            int result = serverDao.setFriend(friendItem.getId(), 1, 0, 0);
                            if (result == 1)
                            {
                                handler.sendEmptyMessage(DELETE_SUCCESS);
                            }
                            else
                            {
                                handler.sendEmptyMessage(DELETE_ERROR);
                            }
                        }
                    }.start();
                }
            }
        });
    }

	@Override
    protected void onResume()
    {
	    super.onResume();
		MobclickAgent.onResume(this);
        // Called on every resume, including the first, so the list is fetched again each time the
        // screen comes to the front.
        loading();
    }

	@Override
    protected void onPause()
    {
	    super.onPause();
		MobclickAgent.onPause(this);
    }
	
    /**
     * Loading
     */
    private void loading()
    {
        new Thread()
        {
            @Override
            public void run()
            {
            	try {
            		Message msg = new Message();
            		List<FriendItem> temp = serverDao.getBlackList();
	                if (temp != null && temp.size() > 0)
	                {
	                    // items is cleared and refilled in place, and only on a non-empty result,
	                    // so the field keeps pointing at the same list object.
	                    items.clear();
	                    items.addAll(temp);
	                    msg.what = STATE_SUCCESS;
	                }
	                else
	                {
	                	msg.what = STATE_ERROR;
	                }
	                handler.sendMessage(msg);
	            } catch (Exception e) {
	            	// On an exception nothing is posted, so the screen keeps whatever list and
	            	// label it showed before.
	            	MyLog.e(TAG,e.getMessage(),e);
	            }
            }
        }.start();
    }
    
}
