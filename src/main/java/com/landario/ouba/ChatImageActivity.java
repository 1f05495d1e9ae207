/*
 * Shows one cached chat picture, loaded from the cache folder by the name passed in the
 * "file_name" extra, and closes when tapped.
 */
package com.landario.ouba;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.BitmapLoader;
import com.umeng.analytics.MobclickAgent;

public class ChatImageActivity extends BaseActivity
{

    private ImageView mChatImageView;
    
    private BitmapLoader mBitmapLoader;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	MobclickAgent.onError(this);
    	MainApplication.addActivity(this);
        setContentView(R.layout.chat_image_activity);
        
        mBitmapLoader = new BitmapLoader();
        
        mChatImageView = (ImageView) findViewById(R.id.imgChatPicture);
        String name = getIntent().getStringExtra("file_name");
        // The path is the cache-folder constant joined directly with the name, so the extra must
        // be a bare file name. If the file is absent or not an image, decodeFile returns null and
        // the view stays empty.
        String filename = Constants.CAHCE_FILE + name;
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        mChatImageView.setImageBitmap(bitmap);

        mChatImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// A tap anywhere on the picture acts like the Back key.
            	onBackPressed();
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
