/*
 * Shows the signed-in user's photos of one type in a grid and lets the user open the upload
 * screen, open a viewer at the tapped photo, or delete a photo after confirming a long press.
 * Every resume starts loading(), which clears and refills items on a worker thread and then posts
 * LOADING so the handler passes the list to the adapter on the UI thread. Deletion also runs on
 * its own thread and reports RELOAD or FAILED through the same handler, and RELOAD starts another
 * load. The title and type extras from the launching intent are passed on to the upload and viewer
 * screens.
 */
package com.landario.ouba;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.adapter.PhotoAdapter;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.MyLog;
import com.landario.ouba.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置会员个人照片
 */
public class SetsPhotosActivity extends BaseActivity {
	private static final String TAG = "SetsPhotosActivity";

	/**
	 * 设置资料列表
	 */
	private GridView gridView;
	private PhotoAdapter adapter;
	/**
	 * Written by the loader thread and read by the handler after the LOADING message arrives, so
	 * the adapter only receives it once filling is done.
	 */
	private List<String> items;

	/**
	 * 共用信息
	 */
	private String id, title;
	/**
	 * Photo category from the "type" extra, 0 when absent. It selects which photos getPhotos
	 * returns and is forwarded to both child screens.
	 */
	private int type;
	/**
	 * Made visible only when at least one photo has loaded, and hidden for an empty or null list.
	 */
	private TextView mTxt_tip;

	/**
	 * 消息状态信息
	 */
	private static final int LOADING = 0;
	private static final int SHOWING = 1;
	private static final int FAILED = 2;
	private static final int RELOAD = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);

		setContentView(R.layout.activity_sets_photos);

		// 按钮初始化
		Button btnReturn = (Button) findViewById(R.id.sets_photos_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 列表
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		// User id from shared preferences, "0" when not stored. It is the owner id for the query
		// and for the viewer screen.
		id = sharedPrefs.getString("id", "0");
		TextView mTitle = (TextView) findViewById(R.id.sets_photos_title);
		mTitle.setText(title);

		// 按钮初始化
		Button btnAdd = (Button) findViewById(R.id.sets_photos_btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsPhotosActivity.this,
						SetsPhotosAddActivity.class);
				// The upload screen title is the list title with the upload prefix added.
				intent.putExtra("title", "上传" + title);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});

		adapter = new PhotoAdapter(this);
		items = new ArrayList<String>();

		mTxt_tip = (TextView) findViewById(R.id.tip);

		gridView = (GridView) findViewById(R.id.sets_photos_grid);
		gridView.setAdapter(adapter);
		// A fully transparent selector removes the default press highlight from grid cells.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SetsPhotosActivity.this,
						MemberPhotosActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				// The qualified form is needed because the callback's long parameter named id
				// hides the String field.
				intent.putExtra("userId", SetsPhotosActivity.this.id);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		gridView.setLongClickable(true);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Final so the delete thread started from the dialog can read the name of the
				// photo at the pressed position.
				final String photoName = (String) adapter.getItem(position);
				CustomDialog.Builder builder = new CustomDialog.Builder(
						SetsPhotosActivity.this);
				StringBuffer content = new StringBuffer();
				content.append("<div>是否删除此照片？</div>");
				builder.setMessage(content.toString());
				builder.setTitle("删除提示");
				builder.setPositiveButton("立即删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// Deletion runs off the UI thread. A result of 1 triggers a reload
								// and anything else, a throw included, shows a failure toast.
								new Thread() {
									@Override
									public void run() {
										try {
											Message msg = new Message();
											if (serverDao
													.deletePhoto(photoName) == 1) {
												msg.what = RELOAD;
											} else {
												msg.what = FAILED;
											}
											handler.sendMessage(msg);
										} catch (Exception e) {
											MyLog.e(TAG, e.getMessage(), e);
											handler.sendEmptyMessage(FAILED);
										}
									}
								}.start();
							}
						});
				builder.setNegativeButton("暂不删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Consumed, so the press does not also open the viewer.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading here, not only in onCreate, makes a photo added on the upload screen appear
		// when the user comes back.
		loading();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there and can touch
	 * views and the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				MyLog.d("的获取到的", "========>" + String.valueOf(items));
				if (items != null && items.size() > 0) {
					mTxt_tip.setVisibility(View.VISIBLE);
				} else {
					mTxt_tip.setVisibility(View.GONE);
				}
				adapter.setItems(items);
				break;
			case SHOWING:
				// msg.obj is appended straight to the cache directory path. If that file does not
				// exist, nothing opens.
				File image = new File(Constants.CAHCE_PHOTO
						+ msg.obj);
				if (image.exists()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(image), "image/*");
					startActivity(intent);
				}
				break;
			case FAILED:
				toast("对不起，操作失败", Toast.LENGTH_SHORT);
				break;
			case RELOAD:
				loading();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The list is cleared before the server call, so it stays empty while the fetch runs. The
	 * handler is only told after addAll returns.
	 */
	private void loading() {
		new Thread() {
			@Override
			public void run() {
				items.clear();
				items.addAll(serverDao.getPhotos(id, type, 100));
				handler.sendEmptyMessage(LOADING);
			};
		}.start();
	}
}
