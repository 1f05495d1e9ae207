/*
 * Searches for users by the text typed in the search box and lists the matches; tapping a match
 * opens MemberActivity for that user. Submit starts a worker thread that calls
 * serverDao.findUserList, stores the result in items and posts a state code. The main-thread
 * handler either hands items to the adapter, or clears the adapter and toasts that nothing was
 * found. Nothing is loaded on resume, so the list changes only when a search is made.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.landario.ouba.adapter.FriendAdapter;
import com.landario.ouba.bean.FriendItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends BaseActivity
{
    private static final int STATE_ERROR = 0;
    private static final int STATE_SUCCESS = 1;

    private EditText editText;

    private FriendAdapter adapter;
    private ListView listView;
    private List<FriendItem> items;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case STATE_ERROR:
                toast("对不起，没有找到", Toast.LENGTH_SHORT);
                // A failed search clears the adapter's own list in place and notifies it, so
                // results from an earlier search do not stay on screen.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                break;
            case STATE_SUCCESS:
                adapter.setItems(items, 1, 2);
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
        setContentView(R.layout.activity_find);

        ((Button) findViewById(R.id.find_btn_return)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        editText = (EditText) findViewById(R.id.find_edit);
        ((Button) findViewById(R.id.find_btn_submit)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Input is trimmed, and a blank or whitespace-only query is dropped with no
            	// request and no message.
            	final String content = editText.getText().toString().trim();
            	if (content.length() != 0) 
            	{
	                new Thread()
	                {
	                    @Override
	                    public void run()
	                    {
	                    	Message msg=new Message();
	    	                // The items field is replaced with the returned list rather than
	    	                // refilled. It is written on the worker thread before the message is
	    	                // posted, so the handler reads the new list.
	    	                items = serverDao.findUserList(content);
	    	                if (items.size() > 0) 
	    	                {
	    	                	msg.what = STATE_SUCCESS;
	    	                }
	    	                else
	    	                {
	    	                	msg.what = STATE_ERROR;
	    	                }
	    	                handler.sendMessage(msg);
	                    }
	                }.start();
            	}
            }
        });

        listView = (ListView) findViewById(R.id.find_list);
        adapter = new FriendAdapter(this);
        items = new ArrayList<FriendItem>();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The position indexes whatever list the adapter last received. The id, icon, name
                // and sex of that row go to MemberActivity as extras.
                FriendItem currentItem = (FriendItem) adapter.getItem(i);
                Intent intent = new Intent(FindActivity.this, MemberActivity.class);
                intent.putExtra("id", currentItem.getId());
                intent.putExtra("icon", currentItem.getIcon());
                intent.putExtra("name", currentItem.getUsername());
                intent.putExtra("sex", currentItem.getSex());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
