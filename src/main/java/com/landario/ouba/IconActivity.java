/*
 * Lets the user pick a profile picture from the gallery or the camera, crop it to a square, rotate
 * it in 90-degree steps and upload it. Both sources write to the single cameraFilePath content Uri
 * created in onCreate. The camera saves there first (CAMERA_SUCCESS) and then the cropper is run
 * on that Uri under PHOTO_SUCCESS. The gallery path starts the cropper directly under
 * PHOTO_SUCCESS. The PHOTO_SUCCESS result decodes the Uri into bitmap, and submit uploads a copy
 * on a worker thread, after which the handler either toasts a failure or returns to MainActivity.
 */
package com.landario.ouba;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

/**
 * 描述：上传头像
 */
public class IconActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "IconActivity";
	
	private static final int PHOTO_SUCCESS = 100;
	private static final int CAMERA_SUCCESS = 101;
	
	private Button mFinishBtn;
	private ProgressBar loadingBar;
	private Button mConmmitBtn,mGoGallery,mGoCamear,mClockwise;
	private static final String CAMERA_THEME_NAME = "heard_icon.png";
	private ImageView iconView;
	private Bitmap bitmap;
	/**
	 * Static, so all instances share it; each onCreate replaces it with the Uri of a newly
	 * inserted MediaStore row.
	 */
	private static Uri cameraFilePath;
	/**
	 * Passed as the cropper's outputX and outputY; with the 1:1 aspect extras the cropped image is
	 * requested at 180 by 180.
	 */
	private int width = 180,height = 180;
	
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The progress bar is hidden before either outcome is handled, so it never stays
			// visible after an upload ends.
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
			case STATE_ERROR:
				toast("对不起，上传失败", Toast.LENGTH_SHORT);
				break;
			case STATE_SUCCESS:
				Intent mainIntent = new Intent(IconActivity.this,MainActivity.class);
				// MainActivity receives a "tab" extra of 3.
				mainIntent.putExtra("tab", 3);
				startActivity(mainIntent);
				// Finishing removes this screen, so Back from MainActivity does not return to it.
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_icon);
		mFinishBtn = (Button) findViewById(R.id.icon_btn_return);
		mFinishBtn.setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.icon_image);
		loadingBar = (ProgressBar)findViewById(R.id.icon_loading);
		mClockwise = (Button) findViewById(R.id.clockwise);
		mClockwise.setOnClickListener(this);
		mGoGallery = (Button) findViewById(R.id.go_gallery);
		mGoGallery.setOnClickListener(this);
		mGoCamear = (Button) findViewById(R.id.go_camear);
		mGoCamear.setOnClickListener(this);
		mConmmitBtn = (Button) findViewById(R.id.icon_btn_submit);
		mConmmitBtn.setOnClickListener(this);
		
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, CAMERA_THEME_NAME);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// insert returns the content Uri of a new image row, or null; with null, the PHOTO_SUCCESS
		// branch skips decoding and imageCrop takes its return-data branch.
		cameraFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		cameraFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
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
		if (bitmap != null) {
			// Frees the pixel memory now, and clearing the field keeps the recycled bitmap from
			// being used again.
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick, capture or crop is ignored, so any bitmap loaded earlier
		// stays on screen.
		if (resultCode != Activity.RESULT_OK) {
			MyLog.d(TAG, TAG + " onActivityResult return!");
			return;
		}
		
		switch (requestCode) {
		case PHOTO_SUCCESS: {
			if (cameraFilePath != null) {
				try {
					InputStream picked = getContentResolver().openInputStream(cameraFilePath);
					// decodeStream returns null for data it cannot decode; the rotate button is
					// then hidden, so rotation only ever runs on a decoded bitmap.
					bitmap = BitmapFactory.decodeStream(picked);
					picked.close();
					if (null != bitmap) {
						iconView.setImageBitmap(bitmap);
						mClockwise.setVisibility(View.VISIBLE);
					} else {
						mClockwise.setVisibility(View.GONE);
					}
				} catch (IOException e) {
					// An IOException is only printed; the user gets no message.
					e.printStackTrace();
				}
			}
			break;
		}
		case CAMERA_SUCCESS: {
			MyLog.d(TAG, "onActivityResult CAMERA_SUCCESS go Crop!");
			// The captured photo goes through the cropper with the same Uri as input and output,
			// and the crop result comes back as PHOTO_SUCCESS.
			goCrop(cameraFilePath, width, height, PHOTO_SUCCESS);
			break;
		}
		}
	}

	private void goCrop(Uri localUri, int uOutputX, int uOutputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		imageCrop(intent, localUri, uOutputX, uOutputY, requestCode);
	}

	private void imageCrop(Intent intent, Uri localUri, int uOutputX,
			int uOutputY, int requestCode) {
		MyLog.d(TAG, (requestCode == PHOTO_SUCCESS ? "PHOTO_SUCCESS"
				: "CAMERA_SUCCESS") + ",photoUri = " + localUri);
		// Without a Uri the cropper is asked to return the image inside the result intent; with
		// one, it reads from and writes to that Uri.
		if (localUri == null) {
			intent.setType("image/*");
			intent.putExtra("return-data", true);
		} else {
			intent.setDataAndType(localUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
			intent.putExtra("return-data", false);
		}

		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio keeps the crop square, matching the equal width and height.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", uOutputX);
		intent.putExtra("outputY", uOutputY);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true); // face detection
		startActivityForResult(intent, requestCode);
	}

	private void goGallery() {
		// ACTION_GET_CONTENT carrying the crop extras makes picking and cropping one step whose
		// output is written to cameraFilePath.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		imageCrop(intent, cameraFilePath, width, height, PHOTO_SUCCESS);
	}

	private void goCamear() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to cameraFilePath, which the cropper reads next.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFilePath);
		startActivityForResult(imageCaptureIntent, CAMERA_SUCCESS);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.icon_btn_return:
			finish();
			break;
		case R.id.icon_btn_submit:
			// Submit does nothing until an image has been decoded.
			if (bitmap!=null) {
				loadingBar.setVisibility(View.VISIBLE);
				// The upload gets its own copy: onDestroy recycles bitmap and a rotation replaces it.
				final Bitmap upload = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				new Thread(){
					public void run() {
						Message msg = new Message();
						// The upload name is the stored id plus ".jpg"; for example, id "1234"
						// gives "1234.jpg".
						String photoName = sharedPrefs.getString("id", "")+".jpg";
						int result = serverDao.uploadIcon(upload, photoName);
						// Only a result of 1 counts as success; any other value takes the error
						// path.
						if (result == 1) {
							msg.what = STATE_SUCCESS;
						} else {
							msg.what = STATE_ERROR;
						}
						handler.sendMessage(msg);
					};
				}.start();
			}
			break;
		case R.id.clockwise:
			// Posted to the main-thread handler, so the rotation and the view update run on the UI
			// thread after this click returns; each press replaces bitmap with a newly rotated
			// one.
			handler.post(new Runnable() {
				public void run() {
					bitmap = clockwiseRotation90(bitmap);
					iconView.setImageBitmap(bitmap);
					iconView.postInvalidate();
				}
			});
			break;
		case R.id.go_gallery:
			goGallery();
			break;
		case R.id.go_camear:
			goCamear();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 图片顺时针旋转90度
	 */
	private Bitmap clockwiseRotation90(Bitmap bmp) {
		// Used only to log how long the rotation took.
		long startTime = System.currentTimeMillis();
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setRotate(90);
		// createBitmap applies the rotation matrix with filtering and returns a new bitmap whose
		// width and height are swapped; for example, 180 by 120 becomes 120 by 180.
		Bitmap bpMap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
				true);
		MyLog.d(TAG, "图片顺时针旋转90度成功！ time = " + (System.currentTimeMillis()-startTime));
		return bpMap;
	}

}
