/*
 * Lets the user pick an image from the gallery or take one with the camera, preview it, rotate it,
 * and upload it as a photo of the type passed in the intent. onActivityResult decodes the chosen
 * image and shrinks it to at most 800 pixels high and 480 wide. The working image lives in one
 * bitmap field: rotation replaces it, while a new pick and onDestroy recycle it. Submit copies the
 * bitmap and uploads the copy on a worker thread. The handler then hides the progress bar and
 * either finishes or shows a failure toast.
 */
package com.landario.ouba;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.tool.ImageTool;
import com.landario.ouba.tool.TimeTool;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;

/**
 * 上传会员照片
 */
public class SetsPhotosAddActivity extends BaseActivity {
	private static final String TAG = "SetsPhotosAddActivity";

	/**
	 * 上传所需信息
	 */
	private int type;
	/**
	 * Current preview and upload source. It is null until a decode succeeds, and rotate and submit
	 * do nothing while it is null.
	 */
	private Bitmap bitmap;

	/**
	 * 提交信息
	 */
	private ProgressBar loadingBar;
	
	/**
	 * 展示PHOTO
	 */
	private ImageView photoView;

	/**
	 * Result codes posted by the upload thread to the handler.
	 */
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);

		setContentView(R.layout.activity_sets_photos_add);

		// 返回按钮
		Button btnReturn = (Button) findViewById(R.id.sets_photos_add_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 标题
		TextView title = (TextView) findViewById(R.id.sets_photos_add_title);
		title.setText(getIntent().getStringExtra("title"));
		
		loadingBar = (ProgressBar) findViewById(R.id.sets_photos_add_loading);
		// Category from the list screen, 0 when absent. It is passed unchanged to uploadPhoto.
		type = getIntent().getIntExtra("type", 0);
		photoView = (ImageView) findViewById(R.id.sets_photos_add_image);

		// 照片旋转按钮
		ImageButton btnRotate = (ImageButton) findViewById(R.id.sets_photos_add_btn_rotate);
		btnRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (bitmap != null) {
						// Each press turns the working bitmap a further 90 degrees and replaces
						// the field, so later submits upload the rotated image.
						bitmap = ImageTool.getZoomRotateBitmap(bitmap, 90);
						photoView.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		});

		// 从相册选择
		Button btnSelect = (Button) findViewById(R.id.sets_photos_add_btn_select_photo);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 100 makes onActivityResult read the returned content URI as a
				// stream.
				startActivityForResult(intent, 100);
			}
		});
		
		// 从相机拍摄
		ImageButton btnCamera = (ImageButton) findViewById(R.id.sets_photos_add_btn_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to one fixed cache file, which request code 101 reads back
					// from the same path. Each capture overwrites the previous one.
					Uri uri = Uri.fromFile(new File(Constants.CAHCE_PHOTO + "camera.jpg"));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 101);
				}catch(Exception e){
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		});

		// 提交按钮 初始化
		Button btnSubmit = (Button) findViewById(R.id.sets_photos_add_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					loadingBar.setVisibility(View.VISIBLE);
					// The upload gets its own copy: onDestroy and a new pick recycle the field's
					// bitmap, and a rotation replaces it.
					final Bitmap upload = bitmap.copy(Bitmap.Config.ARGB_8888, false);

					new Thread() {
						@Override
						public void run() {
							Message msg = new Message();
							// A .jpg name built from TimeTool's key string is generated for each
							// upload.
							String photoName = TimeTool.getOnlyKeyStr() + ".jpg";
							int result = serverDao.uploadPhoto(upload,
									photoName, type);
							// Only a server result of exactly 1 counts as success. Any other value
							// shows the failure toast.
							if (result == 1) {
								msg.what = STATE_SUCCESS;
							} else {
								msg.what = STATE_ERROR;
							}
							handler.sendMessage(msg);
						};
					}.start();
				}
			}
		});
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

	@Override
	public void onDestroy() {
		// Releases the pixel memory of the working bitmap when the screen is destroyed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.d(TAG, "onActivityResult...");
		try {
			if (resultCode == RESULT_OK) {
				// The old bitmap is released only when a new result arrived, so a cancelled pick
				// or capture keeps the current preview.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if(requestCode == 100){
					Uri uri = data.getData();
					ContentResolver cr = getContentResolver();
					InputStream picked = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(picked);
					picked.close();
				}else if(requestCode == 101){
					bitmap = BitmapFactory.decodeFile(Constants.CAHCE_PHOTO + "camera.jpg");
				}
				// A failed decode leaves bitmap null, so resizing and preview are skipped and
				// rotate and submit stay inert.
				if (bitmap != null) {
					// The height is fitted first, then the width. Example: 1200x1600 gives
					// scaleHeight 2, which yields 600x800. Then scaleWidth is 1.25, which yields
					// 480x640. Images already within both limits are not scaled.
					float scaleHeight = bitmap.getHeight() / 800f;
					if (scaleHeight > 1) {
						bitmap = ImageTool.getScaleInBitmap(bitmap,
								(int) (bitmap.getWidth() / scaleHeight),
								800);
					}

					float scaleWidth = bitmap.getWidth() / 480f;
					if (scaleWidth > 1) {
						bitmap = ImageTool.getScaleInBitmap(bitmap,
								480,
								(int) (bitmap.getHeight() / scaleWidth));
					}
					photoView.setImageBitmap(bitmap);
				} 
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is hidden for either result before branching.
			loadingBar.setVisibility(View.GONE);

			switch (msg.what) {
			case STATE_ERROR:
				toast("对不起，上传失败", Toast.LENGTH_SHORT);
				break;
			case STATE_SUCCESS:
				// Returning to the photo list triggers its onResume reload, which shows the new
				// photo.
				finish();
				break;
			}
		}
	};
}
