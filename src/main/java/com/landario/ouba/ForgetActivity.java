/*
 * Asks the server to send a password-reset mail to the address the user types. Submit trims the
 * input and, if it is not empty, calls serverDao.forget on a worker thread. It then posts a state
 * code that the main-thread handler turns into a success or failure toast.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ForgetActivity extends BaseActivity
{
    private static final int STATE_ERROR = 0;
    private static final int STATE_SUCCESS = 1;

    private EditText emailEt;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case STATE_ERROR:
                // The failure text asks the user to check the address, but any result other than 1
                // lands here, whatever its cause.
                toast("操作失败，请查看邮箱是否正确", Toast.LENGTH_SHORT);
                break;
            case STATE_SUCCESS:
                toast("已经将重置密码链接发送至您的邮箱，请查收", Toast.LENGTH_SHORT);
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
        setContentView(R.layout.activity_forget);
        
        ((Button) findViewById(R.id.forget_btn_return)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        emailEt = (EditText) findViewById(R.id.forget_edit_email);
        
        ((Button) findViewById(R.id.forget_btn_submit)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// A blank entry is ignored, with no request and no toast.
            	final String email = emailEt.getText().toString().trim();
            	if (email.length() != 0) 
            	{
	                new Thread()
	                {
	                    @Override
	                    public void run()
	                    {
	                    	Message msg=new Message();
	    	                int result = serverDao.forget(email);
	    	                // Only a result of exactly 1 counts as success. The address is then
	    	                // saved under the "email" key with commit() before the message is
	    	                // posted, so it is already stored when the success toast shows.
	    	                if (result == 1)  
	    	                {
	    	                    msg.what = STATE_SUCCESS;
	    	                    sharedPrefs.edit().putString("email", email).commit();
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
