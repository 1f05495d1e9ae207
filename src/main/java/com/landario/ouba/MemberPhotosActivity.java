/*
 * Shows a user's photos one per page in a ViewFlipper that the user swipes through. onCreate reads
 * title, userId and type from the launching intent, then loading fetches the photo names on a
 * background thread and posts SHOWING to the handler. The handler builds one page per name on the
 * UI thread and then jumps to the intent's "index" extra. Every touch on the flipper goes through
 * onTouch to the GestureDetector, whose fling callback moves between pages.
 */
package com.landario.ouba;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.BitmapLoader;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 相片显示，前后切换
 */
public class MemberPhotosActivity extends BaseActivity implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final String TAG = "MemberPhotosActivity";

	private BitmapLoader bitmapLoader;
	private ViewFlipper viewFlipper;
	/**
	 * Filled by the loader thread and read by the handler; the handler only reads it after the
	 * thread has posted SHOWING, so the list is complete by then.
	 */
	private List<String> items;
	private int type;
	private String userId;
	private String title;
	private LayoutInflater inflater;
	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_member_photos);

		Button btnReturn = (Button) findViewById(R.id.member_photos_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		title = getIntent().getStringExtra("title");
		userId = getIntent().getStringExtra("userId");
		// Defaults to 0 when the extra is absent; it is passed unchanged to getPhotos.
		type = getIntent().getIntExtra("type", 0);
		bitmapLoader = new BitmapLoader();

		TextView titleText = (TextView) findViewById(R.id.member_photos_title);
		titleText.setText(title);

		viewFlipper = (ViewFlipper) findViewById(R.id.member_photos_flipper);
		items = new ArrayList<String>();
		inflater = LayoutInflater.from(this);
		gestureDetector = new GestureDetector(this);
		viewFlipper.setOnTouchListener(this);
		// onDown returns false, so the view's own touch handling also runs; being long-clickable
		// makes the view claim the gesture, so the later move and up events still reach onTouch
		// and onFling can fire.
		viewFlipper.setLongClickable(true);
		// Pages change only on a swipe, never on a timer.
		viewFlipper.setAutoStart(false);

		loading();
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

	private void loading() {
		new Thread() {
			public void run() {
				// The list is cleared before the fetched names are added, so a second load
				// replaces the entries instead of repeating them.
				items.clear();
				items.addAll(serverDao.getPhotos(userId, type, 100));
				handler.sendEmptyMessage(SHOWING);
			};
		}.start();
	}

	private static final int SHOWING = 1;

	/**
	 * Created on the thread that creates the activity, so handleMessage runs on the UI thread,
	 * where views may be added to the flipper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWING:
				int size = items.size();
				for (int i = 0; i < size; i++) {
					try {
						String photo = items.get(i);

						String url = "http://server.example:8080/ouba/cache/photo/"
								+ photo;
						View view = inflater.inflate(R.layout.photo_show_item,
								null);

						ImageView imgView = (ImageView) view
								.findViewById(R.id.photo_show_item_image);
						// loadBitmap either returns a bitmap at once or invokes the callback later
						// with the same ImageView, so both paths end by setting this page's image.
						Bitmap bmp = bitmapLoader.loadBitmap(imgView, url,
								new BitmapLoader.ImageCallBack() {
									@Override
									public void imageLoad(ImageView imageView,
											Bitmap bitmap, String tag) {
										imageView.setImageBitmap(bitmap);
									}
								}, Constants.CAHCE_PHOTO, false);

						// A null result means the image is not ready yet and the callback will
						// fill it in.
						if (bmp != null) {
							imgView.setImageBitmap(bmp);
						}

						TextView page = (TextView) view
								.findViewById(R.id.photo_show_item_page);
						// The page label is 1-based: the third of five photos shows "3/5".
						page.setText(new StringBuilder().append(i + 1)
								.append("/").append(size).toString());
						viewFlipper.addView(view);
					} catch (Exception e) {
						// A failing photo is logged and skipped so the other pages are still
						// added, but the labels keep counting it in size, so page numbers can
						// skip.
						MyLog.e(TAG, e.getMessage(), e);
					}
				}
				// Without an "index" extra the first photo is shown.
				viewFlipper.setDisplayedChild(getIntent()
						.getIntExtra("index", 0));
				break;
			}
		};
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A horizontal move of more than 30 pixels counts as a swipe: moving from x=100 to x=150
		// (+50) shows the previous photo, and the reverse shows the next one. Smaller moves and
		// the velocities are ignored.
		if (e2.getX() - e1.getX() > 30) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_left));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right));
			viewFlipper.showPrevious();
		} else if (e1.getX() - e2.getX() > 30) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left));
			viewFlipper.showNext();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result decides whether the flipper treats the event as consumed.
		return gestureDetector.onTouchEvent(event);
	}

}
