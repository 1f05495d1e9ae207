/*
 * Shows the user's spending totals (chat days, gifts, paid messages and an overall sum), all read
 * from sharedPrefs. onCreate draws the cached values at once. Each onResume then fetches the
 * account through serverDao.getAccount on a worker thread. The main-thread handler redraws on
 * success or toasts on failure, so the figures are whatever the prefs hold after that call.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * 总计消费
 *
 */
public class ConsumeActivity extends BaseActivity
{
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;


	private Handler handler = new Handler()
    {
	    @Override
        public void handleMessage(Message msg)
        {
	        switch (msg.what)
	        {
	        case STATE_ERROR:
	        	toast("对不起，更新失败", Toast.LENGTH_SHORT);
	    		break;
	        case STATE_SUCCESS:
	        	initView();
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
	    setContentView(R.layout.activity_consume);
	    
	    ((Button) findViewById(R.id.consume_btn_return)).setOnClickListener(new OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            finish();
	        }
	    });
	    
	    initView();
    }
    
	@Override
    protected void onResume()
    {
	    super.onResume();
		MobclickAgent.onResume(this);
	    // Runs on every resume, so the totals refresh each time the screen returns to the front.
	    loading();
    }

	@Override
    protected void onPause()
    {
	    super.onPause();
		MobclickAgent.onPause(this);
    }
	
    private void loading()
	{
        new Thread()
        {
            @Override
            public void run()
            {
            	// Only a result of exactly 1 triggers a redraw. Any other value leaves the old
            	// figures on screen and shows the update-failed toast.
            	int result = serverDao.getAccount();
    			if (result == 1) 
    			{
    				handler.sendEmptyMessage(STATE_SUCCESS);
    			}
    			else
    			{
    				handler.sendEmptyMessage(STATE_ERROR);
    			}
            }
        }.start();
    }

    private void initView()
	{
		// chat info
		TextView chatSum = (TextView) findViewById(R.id.consume_chat_sum);
		// chatDays defaults to "0", but the other figures default to an empty string. A missing
		// sendGiftValue, for example, shows as just "金币" with no number.
		chatSum.setText("聊天天数：" + sharedPrefs.getString("chatDays", "0") + "天");
		// gift info
		TextView giftGold = (TextView) findViewById(R.id.consume_gift_gold);
		giftGold.setText(sharedPrefs.getString("sendGiftValue", "") + "金币");
		
		TextView giftSum = (TextView) findViewById(R.id.consume_gift_sum);
		giftSum.setText("送礼：" + sharedPrefs.getString("sendGiftNumber", "") + "件");
		// message info
		TextView messageGold = (TextView) findViewById(R.id.consume_message_gold);
		messageGold.setText(sharedPrefs.getString("payValue", "") + "金币");
		
		TextView messageSum = (TextView) findViewById(R.id.consume_message_sum);
		messageSum.setText("消费消息：" + sharedPrefs.getString("payNumber", "") + "条");
		// total gold
		TextView totalGold = (TextView) findViewById(R.id.consume_total_gold);
		totalGold.setText("总计：" + sharedPrefs.getString("totalPay", "") + "金币");
	}
}
