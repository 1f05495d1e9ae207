/*
 * Lets the user take or pick a photo, crop it square, show it, rotate it and upload it. onCreate
 * creates one MediaStore image entry. Its Uri, kept in the static cameraFilePath, is where the
 * camera capture and the crop output are both written. A camera result arrives as CAMERA_SUCCESS
 * and is passed on to the crop action. The crop, like a gallery pick, comes back as PHOTO_SUCCESS,
 * and onActivityResult then decodes that Uri into mBitmap. Submit uploads a copy of mBitmap on a
 * worker thread, and the handler hides the progress bar and then either closes the screen or shows
 * a failure toast.
 */
package com.landario.ouba;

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

import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.BitmapLoader;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class PaymentPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for every result that leaves the finished image at cameraFilePath: both the
	 * crop after a camera shot and the gallery pick use it.
	 */
	private static final int PHOTO_SUCCESS = 100; // 相册返回
	/**
	 * Request code for the raw camera capture; that result is not decoded but sent on to the crop
	 * step.
	 */
	private static final int CAMERA_SUCCESS = 101; // 相机返回
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;
	/**
	 * Display name given to the MediaStore entry created in onCreate.
	 */
	private static final String CAMERA_THEME_NAME = "heard_icon.png";
	private Button mFinishBtn;
	private Button mGoCamear;
	private Button mGoGallery;
	private ImageView mPhotoImageView = null;
	private ImageView mExampleImageView = null;
	private Button mConmmitBtn;
	/**
	 * Static, so every instance of this activity shares it. If the MediaStore insert returns null,
	 * the PHOTO_SUCCESS branch decodes nothing.
	 */
	private static Uri cameraFilePath;
	private Button mClockwise;
	private ProgressBar loadingBar;
	private BitmapLoader bitmapLoader;
	/**
	 * Photo on screen: set by decoding, replaced by each rotation and recycled in onDestroy.
	 * Submit does nothing while it is null.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Crop output size in pixels, sent as outputX/outputY together with a 1:1 aspect ratio.
	 */
	private int width = 360;
	private int height = 360;
	private static final String TAG = "PaymentPhotoActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		bitmapLoader = new BitmapLoader();
		setContentView(R.layout.activity_payment_photo);
		loadingBar = (ProgressBar) findViewById(R.id.payment_photo_loading);
		mExampleImageView = (ImageView) findViewById(R.id.imgExample);
		mPhotoImageView = (ImageView) findViewById(R.id.payment_photo_image);
		mFinishBtn = (Button) findViewById(R.id.payment_photo_btn_return);
		mFinishBtn.setOnClickListener(this);
		mGoCamear = (Button) findViewById(R.id.go_camera);
		mGoCamear.setOnClickListener(this);
		mGoGallery = (Button) findViewById(R.id.go_gallery);
		mGoGallery.setOnClickListener(this);
		mConmmitBtn = (Button) findViewById(R.id.payment_photo_btn_submit);
		mConmmitBtn.setOnClickListener(this);
		mClockwise = (Button) findViewById(R.id.clockwise);
		mClockwise.setOnClickListener(this);
		ContentValues values = new ContentValues(2);
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, CAMERA_THEME_NAME);
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// Creates an empty JPEG entry in external MediaStore; its Uri is the output target for
		// both the camera and the crop.
		cameraFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		cameraFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		initData();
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
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	private void initData() {
		// The callback sets the example picture when BitmapLoader delivers it, and the bitmap
		// returned here is also set right away below.
		Bitmap bitmap = bitmapLoader.loadBitmap(mExampleImageView, "http://sql.appserver.example/uploads/post_icon230_230.png", new BitmapLoader.ImageCallBack() {

			public void imageLoad(ImageView imageView, Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					mExampleImageView.setImageBitmap(bitmap);
				}
			}
		}, Constants.CAHCE_FILE, true);
		mExampleImageView.setImageBitmap(bitmap);
	}
	/**
	 * Created during field initialisation, so it handles messages on the thread that built the
	 * activity. It receives the upload result from the worker thread and hides the progress bar
	 * for every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
			case STATE_ERROR:
				toast("对不起，上传失败", Toast.LENGTH_SHORT);
				break;
			case STATE_SUCCESS:
				finish();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// A cancelled or failed picker leaves mBitmap and the shown image unchanged.
		if (resultCode != RESULT_OK) {
			MyLog.d(TAG, "IconActivity onActivityResult return!");
			return;
		}
		switch (requestCode) {
		case PHOTO_SUCCESS: {

			if (cameraFilePath != null) {
				try {
					// Reads the finished image back from the shared Uri rather than from the
					// returned intent, because imageCrop sets return-data to false whenever a Uri
					// is given.
					InputStream picked = getContentResolver().openInputStream(cameraFilePath);
					mBitmap = BitmapFactory.decodeStream(picked);
					picked.close();
					if (mBitmap != null) {
						mPhotoImageView.setImageBitmap(mBitmap);
						mClockwise.setVisibility(View.VISIBLE);
					} else {
						// When decoding yields no bitmap, the rotate button is hidden.
						mClockwise.setVisibility(View.GONE);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		case CAMERA_SUCCESS: {
			MyLog.d(TAG, "onActivityResult CAMERA_SUCCESS go Crop!");
			// Crops the captured photo in place: the input and output are both cameraFilePath, and
			// the cropped result comes back as PHOTO_SUCCESS for decoding.
			goCrop(cameraFilePath, width, height, PHOTO_SUCCESS);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		int buttonID = view.getId();
		switch (buttonID) {
		case R.id.payment_photo_btn_return:
			finish();
			break;
		case R.id.payment_photo_btn_submit:
			// Submit is ignored until a photo has been decoded.
			if (mBitmap != null) {
				loadingBar.setVisibility(View.VISIBLE);
				// The upload gets its own copy: onDestroy recycles mBitmap and a rotation replaces it.
				final Bitmap upload = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						// File name is built from the stored user id; for example, id "42" gives
						// "42_master.jpg".
						String photoName = sharedPrefs.getString("id", "") + "_master.jpg";
						int result = serverDao.uploadIcon(upload, photoName);
						// Only a return value of 1 counts as success; any other value leads to the
						// failure toast.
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
		case R.id.go_camera:
			goCamear();
			break;
		case R.id.go_gallery:
			goGallery();
			break;
		case R.id.clockwise:
			// Posted to the handler, so the rotation runs on its thread after this click has
			// returned.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Each press turns the image another 90 degrees clockwise, and the new bitmap
					// replaces mBitmap, which is what the next submit uploads.
					mBitmap = clockwiseRotation90(mBitmap);
					mPhotoImageView.setImageBitmap(mBitmap);
					mPhotoImageView.postInvalidate();
				}
			});
			break;
		default:
			break;
		}
	}

	private void goCrop(Uri photoUri, int width, int height, int requestTag) {
		// Implicit crop action; imageCrop adds the data and the extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		imageCrop(intent, photoUri, width, height, requestTag);
	}

	private void imageCrop(Intent intent, Uri photoUri, int width, int height, int requestTag) {
		MyLog.d(TAG, (requestTag == PHOTO_SUCCESS ? "PHOTO_SUCCESS" : "CAMERA_SUCCESS") + ",photoUri = " + photoUri);
		// Without a Uri, the cropper is asked to return the data inside the intent; with one, it
		// writes to that Uri. onActivityResult reads only the Uri.
		if (photoUri == null) {
			intent.setType("image/*");
			intent.putExtra("return-data", true);
		} else {
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("return-data", false);
		}
		intent.putExtra("crop", "true");
		// Square 1:1 crop, scaled to width by height (360 by 360 with the default fields).
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestTag);
	}

	private void goGallery() {
		// GET_CONTENT plus the crop extras from imageCrop, so the picked image is cropped, written
		// to cameraFilePath and returned as PHOTO_SUCCESS.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		imageCrop(intent, cameraFilePath, width, height, PHOTO_SUCCESS);
	}

	private void goCamear() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to the shared Uri instead of returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFilePath);
		startActivityForResult(intent, CAMERA_SUCCESS);
	}

	private Bitmap clockwiseRotation90(Bitmap bmp) {
		long t = System.currentTimeMillis();
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setRotate(90);
		// Filtered rotation into a new bitmap with width and height swapped, so 360x480 becomes
		// 480x360. The source bitmap is not recycled here.
		Bitmap resultBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		MyLog.d(TAG, "图片顺时针旋转90度成功！ time = " + (System.currentTimeMillis() - t));
		return resultBmp;
	}

}
