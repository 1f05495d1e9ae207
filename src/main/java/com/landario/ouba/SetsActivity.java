/*
 * Shows the signed-in user's profile settings screen. It picks a layout by the stored sex, fills
 * the name, level, id and profile fields from shared preferences, and opens an editor screen when
 * a row is tapped. Every onResume re-reads all fields through initView, so a value an editor saved
 * under the same preference key appears on return. initView ends by calling loadingPhotos. Its
 * background thread fetches the public and private photo names, pads each list to four entries and
 * posts LOADING, so the handler lays out the thumbnails on the main thread. The two photo lists
 * are filled by that thread and read by the handler.
 */
package com.landario.ouba;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.landario.ouba.cache.FinalBitmap;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.tool.ImageTool;
import com.landario.ouba.util.BitmapLoader;
import com.landario.ouba.util.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置界面
 */
public class SetsActivity extends MainTabBaseActivity {
	
	private static final String TAG = "SetsActivity";
	
	/**
	 * Message code posted by loadingPhotos once both photo lists are filled.
	 */
	private static final int LOADING = 0;
	
	/**
	 * Message code whose obj is a file name under the photo cache directory, which is then opened
	 * in an image viewer.
	 */
	private static final int SHOWING = 1;
	
	private ImageView icon;		//头像
	
	private ImageView openBtn; //公开照片按钮
	
	private ImageView secretBtn; //私密照片按钮
	
	/**
	 * The profile strings below are reloaded from preferences by initView and handed to the editor
	 * screens by the row click handlers.
	 */
	private String signature;  //签名
	
	private String birthday;  //生日
	
	private String region;		 //地区
	
	private String college;		//学校
	
	private String company;		//公司
	
	private String profession;	//职业
	
	private String hobby;		//爱好
	
	private String introduction;	//个人介绍
	
	private BitmapLoader bitmapLoader;		//位图加载类，用于异步加载位图
	
	/**
	 * Photo file names. After loadingPhotos each list holds at least four entries, with
	 * "empty.png" filling the slots the server left empty.
	 */
	private List<String> openPhotos; //公开照片
	
	private List<String> secretPhotos; //私密照片
		
	private FinalBitmap mFinalBitmap;		//FinalBitmap，缓存位图
	
	/**
	 * User id from preferences, "0" when absent. It is used for the photo queries and passed on to
	 * the photo viewer.
	 */
	private String id;
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Slots 0 to 2 go to the three thumbnail views. Slot 3 is not drawn as a thumbnail
				// but over the add-more button.
				case LOADING:
					try {
						for (int i = 0; i < openPhotos.size(); i ++) {
							ImageView photo = null;
							switch (i) {
							case 0:
								photo = (ImageView) findViewById(R.id.sets_photo_open_1);
								break;
							case 1:
								photo = (ImageView) findViewById(R.id.sets_photo_open_2);
								break;
							case 2:
								photo = (ImageView) findViewById(R.id.sets_photo_open_3);
								break;
							}
							
							// Copy of i for the click listener, which can only capture an
							// effectively final variable.
							final int index = i;
							
							String url = openPhotos.get(i);
							// Slot 3 has no thumbnail view, so photo stays null here and only
							// openBtn is used.
							if (i == 3) {
								if (!url.contains("empty")) {
									// The requested file name gets "_" before ".jpg": "a.jpg"
									// becomes "a_.jpg".
									// Downloaded off the main thread; the callback lays it over the button.
									bitmapLoader.loadBitmap(openBtn, "http://app-server.example:8080/ouba/cache/photo/" + openPhotos.get(i).replace(".jpg", "_.jpg"), moreOverlay, Constants.CAHCE_PHOTO, true);
								} else {
									// No fourth photo: the button shows just its plain add image.
									openBtn.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.btn_more_add)));
								}
							} else {
								// Padding entries contain "empty", so a missing photo clears the
								// view and stops it reacting to taps.
								if (url.contains("empty")) {
									photo.setImageBitmap(null);
									photo.setClickable(false);
								} else {
									// FinalBitmap does the loading and caching. The thumbnail URL
									// follows the same file-name rule as slot 3.
									mFinalBitmap.display(photo, "http://app-server.example:8080/ouba/cache/photo/" + openPhotos.get(i).replace(".jpg", "_.jpg"));
									photo.setClickable(true);
									// Tapping opens the photo viewer at this slot, with type 0
									// marking the public list.
									photo.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(SetsActivity.this, MemberPhotosActivity.class);
											intent.putExtra("title", "我的公开照片");
											intent.putExtra("type", 0);
											intent.putExtra("userId", id);
											intent.putExtra("index", index);
											startActivity(intent);
										}
										
									});
								}
							}
							
						}
						
						// Same layout pass for the private photos, using their own views,
						// secretBtn and type 1.
						for (int i = 0; i < secretPhotos.size(); i ++) {
							ImageView photo = null;
							switch (i) {
							case 0:
								photo = (ImageView) findViewById(R.id.sets_photo_secret_1);
								break;
							case 1:
								photo = (ImageView) findViewById(R.id.sets_photo_secret_2);
								break;
							case 2:
								photo = (ImageView) findViewById(R.id.sets_photo_secret_3);
								break;
							}
							
							final int index = i;
							
							String url = secretPhotos.get(i);
							if (i == 3) {
								if (!url.contains("empty")) {
									bitmapLoader.loadBitmap(secretBtn, "http://app-server.example:8080/ouba/cache/photo/" + secretPhotos.get(i).replace(".jpg", "_.jpg"), moreOverlay, Constants.CAHCE_PHOTO, true);
								} else {
									secretBtn.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.btn_more_add)));
								}
							} else {
								if (url.contains("empty")) {
									photo.setImageBitmap(null);
									photo.setClickable(false);
								} else {
									mFinalBitmap.display(photo, "http://app-server.example:8080/ouba/cache/photo/" + secretPhotos.get(i).replace(".jpg", "_.jpg"));
									photo.setClickable(true);
									photo.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(SetsActivity.this, MemberPhotosActivity.class);
											intent.putExtra("title", "我的私密照片");
											intent.putExtra("type", 1);
											intent.putExtra("userId", id);
											intent.putExtra("index", index);
											startActivity(intent);
										}
										
									});
								}
							}
							
						}
					} catch (Exception e) {
						// Any exception in either loop is logged and ends the pass, leaving the
						// remaining slots as they were.
						MyLog.e(TAG, e.getMessage(), e);
					}
					
					break;
				case SHOWING:
					
					// msg.obj is appended to the cache directory path; nothing happens if that
					// file does not exist.
					File image = new File(Constants.CAHCE_PHOTO + msg.obj);
					if (image.exists()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(image), "image/*");
						startActivity(intent);
					}
					
					break;
			}
		}
		
	};
	
	/** Lays a downloaded fourth photo over the add button that it was loaded for. */
	private BitmapLoader.ImageCallBack moreOverlay = new BitmapLoader.ImageCallBack() {
		public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {
			// The add-button image is decoded afresh on each call and combined with the download.
			// The result becomes the background, as in the empty case, not the image.
			imageView.setBackgroundDrawable(new BitmapDrawable(ImageTool.getCorverBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_more_add), bitmap, 255, 30)));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		
		mFinalBitmap = FinalBitmap.create(this);
		
		// A stored "sex" of "0" picks the male layout; any other value, including the empty
		// default, picks the female one. Both layouts must define every view id looked up below.
		String sex = sharedPrefs.getString("sex", "");
		
		if (sex.equals("0")) {
			setContentView(R.layout.activity_sets_male);
		} else {
			setContentView(R.layout.activity_sets_female);
		}
		
		bitmapLoader = new BitmapLoader();
		
		// The lists exist before onResume can start loadingPhotos, which clears and refills them.
		openPhotos = new ArrayList<String>();
		secretPhotos = new ArrayList<String>();
		
		id = sharedPrefs.getString("id", "0");
		
		icon = (ImageView) findViewById(R.id.sets_icon); 
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, IconActivity.class);
				startActivity(intent);
			}
			
		});
		
		openBtn = (ImageView) findViewById(R.id.sets_btn_photo_open);
		// The photo buttons open the photo editing screen, with type 0 for public and 1 for
		// private.
		openBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsPhotosActivity.class);
				intent.putExtra("title", "公开照片");
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			
		});
		
		secretBtn = (ImageView) findViewById(R.id.sets_btn_photo_secret);
		secretBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsPhotosActivity.class);
				intent.putExtra("title", "私密照片");
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			
		});
		
		TableRow signatureLayout = (TableRow) findViewById(R.id.sets_signature_layout);
		signatureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsContentActivity.class);
				intent.putExtra("title", "设置个性签名");
				intent.putExtra("key", "signature");
				// Strips the "未设置" placeholder so the editor starts empty instead of showing it.
				// The field keeps the stripped text until initView reloads it.
				signature = signature.replace("未设置", "");
				intent.putExtra("value", signature);
				startActivity(intent);
			}
			
		});
		
		TableRow birthdayLayout = (TableRow) findViewById(R.id.sets_birthday_layout);
		birthdayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsDateActivity.class);
				intent.putExtra("title", "设置生日");
				intent.putExtra("key", "birthday");
				// The birthday is passed as stored, without stripping.
				intent.putExtra("value", birthday);
				startActivity(intent);
			}
			
		});
		
		TableRow regionLayout = (TableRow) findViewById(R.id.sets_region_layout);
		regionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Region and profession open the selection screen instead of the free-text editor.
				Intent intent = new Intent(SetsActivity.this, SetsSelectActivity.class);
				intent.putExtra("title", "设置地区");
				intent.putExtra("key", "region");
				region = region.replace("未设置", "");
				intent.putExtra("value", region);
				startActivity(intent);
			}
			
		});
		
		TableRow collegeLayout = (TableRow) findViewById(R.id.sets_college_layout);
		collegeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsContentActivity.class);
				intent.putExtra("title", "设置学校");
				intent.putExtra("key", "college");
				college = college.replace("未设置", "");
				intent.putExtra("value", college);
				startActivity(intent);
			}
			
		});
		
		TableRow companyLayout = (TableRow) findViewById(R.id.sets_company_layout);
		companyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsContentActivity.class);
				intent.putExtra("title", "设置公司");
				intent.putExtra("key", "company");
				company = company.replace("未设置", "");
				intent.putExtra("value", company);
				startActivity(intent);
			}
			
		});
		
		TableRow professionLayout = (TableRow) findViewById(R.id.sets_profession_layout);
		professionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsSelectActivity.class);
				intent.putExtra("title", "设置职业");
				intent.putExtra("key", "profession");
				profession = profession.replace("未设置", "");
				intent.putExtra("value", profession);
				startActivity(intent);
			}
			
		});
		
		TableRow hobbyLayout = (TableRow) findViewById(R.id.sets_hobby_layout);
		hobbyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsContentActivity.class);
				intent.putExtra("title", "设置爱好");
				intent.putExtra("key", "hobby");
				hobby = hobby.replace("未设置", "");
				intent.putExtra("value", hobby);
				startActivity(intent);
			}
			
		});
		
		TableRow introductionLayout = (TableRow) findViewById(R.id.sets_introduction_layout);
		introductionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetsActivity.this, SetsContentActivity.class);
				intent.putExtra("title", "设置个人介绍");
				intent.putExtra("key", "introduction");
				introduction = introduction.replace("未设置", "");
				intent.putExtra("value", introduction);
				startActivity(intent);
			}
			
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reading on every resume is what shows values the editor screens saved while this one
		// was hidden.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化布局
	 */
	public void initView() {
		// The icon is fetched by the stored user id, an empty string when none is stored. A
		// non-null return is set on the icon at once below. The callback sets any bitmap it
		// receives and ignores null.
		Bitmap bitmap = bitmapLoader.loadBitmap(this.icon, 
				"http://app-server.example:8080/ouba/cache/icon/" + sharedPrefs.getString("id", "") + ".jpg", new BitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, Constants.CAHCE_ICON, true);
		
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		}
		
		((TextView) findViewById(R.id.sets_name)).setText(sharedPrefs.getString("name", ""));
		String level = "";
		// Role "0", which is also the default, reads guestLevel; any other role reads masterLevel.
		// Constants.getLevelIcon turns that string into the drawable shown left of the chat-days
		// text.
		if (sharedPrefs.getString("role", "0").equals("0")) {
			level = sharedPrefs.getString("guestLevel", "");
		} else {
			level = sharedPrefs.getString("masterLevel", "");
		}
		
		TextView levelView = (TextView) findViewById(R.id.sets_level);
		// With no stored chatDays the text reads 0 days.
		levelView.setText("（已聊" + sharedPrefs.getString("chatDays", "0") + "天）");
		levelView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(Constants.getLevelIcon(level)), null, null, null);
		
		((TextView) findViewById(R.id.sets_id)).setText(sharedPrefs.getString("id", ""));
		
		// Each field is cached here so the row click handlers send the current value to the
		// editor.
		signature = sharedPrefs.getString("signature", "");
		((TextView) findViewById(R.id.sets_signature)).setText(signature);
		
		birthday = sharedPrefs.getString("birthday", "");
		((TextView) findViewById(R.id.sets_birthday)).setText(birthday);
		
		college = sharedPrefs.getString("college", "");
		((TextView) findViewById(R.id.sets_college)).setText(college);
		
		company = sharedPrefs.getString("company", "");
		((TextView) findViewById(R.id.sets_company)).setText(company);
		
		hobby = sharedPrefs.getString("hobby", "");
		((TextView) findViewById(R.id.sets_hobby)).setText(hobby);
		
		introduction = sharedPrefs.getString("introduction", "");
		((TextView) findViewById(R.id.sets_introduction)).setText(introduction);
		
		profession = sharedPrefs.getString("profession", "");
		((TextView) findViewById(R.id.sets_profession)).setText(profession);
		
		region = sharedPrefs.getString("region", "");
		((TextView) findViewById(R.id.sets_region)).setText(region);
		
		// Photos load last, after the text fields, on their own thread.
		loadingPhotos();
	}
	
	/**
	 * 加载照片
	 */
	private void loadingPhotos() {
		// The server calls run off the main thread; the handler does the view work.
		new Thread() {
			@Override
			public void run() {
				openPhotos.clear();
				openPhotos.addAll(serverDao.getPhotos(id, 0, 4));
				int size = openPhotos.size();
				// Pads to four. A server list of 2 gets 4 - 2 = 2 "empty.png" entries for a total
				// of 4; a list of 4 or more gets none.
				for (int i = 0; i < 4 - size; i ++) {
					openPhotos.add("empty.png");
				}
				
				secretPhotos.clear();
				secretPhotos.addAll(serverDao.getPhotos(id, 1, 4));
				size = secretPhotos.size();
				for (int i = 0; i < 4 - size; i ++) {
					secretPhotos.add("empty.png");
				}
				
				// Posting LOADING moves the layout pass back to the main thread.
				handler.sendEmptyMessage(LOADING);
			};
		}.start();
	}
	
}
