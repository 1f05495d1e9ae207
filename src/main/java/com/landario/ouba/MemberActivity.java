/*
 * Shows another member's profile and lets the signed-in user start a chat, add or remove them as a
 * friend, or block and report them. onCreate picks a layout by the sex extra, fills id, name and
 * icon from the intent, wires the buttons and calls loading(), which fetches the member map on a
 * worker thread. Every server call runs on a worker thread and reports back to the handler by
 * message code, and the handler updates views on the main thread. After any successful friend or
 * block change the handler calls loading() again, so the button labels follow the server. The
 * isFriend, isBlack and iFriend fields are set only once STATE_INIT has been handled.
 */
package com.landario.ouba;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.tool.ImageTool;
import com.landario.ouba.util.BitmapLoader;
import com.landario.ouba.util.MyLog;
import com.landario.ouba.view.ComplaintCustomDialog;
import com.landario.ouba.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberActivity extends BaseActivity {
	
	private static final String TAG = "MemberActivity";
	
	private Context mContext = this;
	
	/**
	 * Member fields keyed by name. A worker thread writes this in loading() and the handler reads
	 * it after STATE_INIT. It is null until the first fetch returns.
	 */
	private Map<String,String> items;
	private String sex;
	private String id;
	private String name;
	private String iconUrl;
	private Button friendBtn;
	private Button blackBtn;
	/**
	 * Each of these three holds the string "true" or another value copied from items, and is
	 * compared with equals("true") rather than parsed.
	 */
	private String isFriend;
	private String iFriend;
	private String isBlack;
	private TextView titleView;
	private BitmapLoader bitmapLoader;
	private List<GiftItem> giftList;
	
	/**
	 * Kept as a field so the positive button can look up the etContent box inside the dialog that
	 * is actually shown.
	 */
	private ComplaintCustomDialog complaintCustomDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		Intent intent =  getIntent();
		sex = intent.getStringExtra("sex");
		// A missing extra becomes "" so the equals call cannot throw, and it falls through to the
		// female layout.
		if(sex == null) sex = "";
		if(sex.equals("男")) {
			setContentView(R.layout.activity_member_male);
		} else {
			setContentView(R.layout.activity_member_female);
		}
		((Button)findViewById(R.id.member_btn_return)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.member_title);
		bitmapLoader = new BitmapLoader();
		// 设置页面内容
		id = intent.getStringExtra("id");
		name =  intent.getStringExtra("name");
		iconUrl =  intent.getStringExtra("icon");
		((TextView)findViewById(R.id.member_id)).setText(id);
		((TextView)findViewById(R.id.member_name)).setText(name);
		ImageView icon = (ImageView)findViewById(R.id.member_icon);
		// The URL is a fixed icon prefix plus the icon extra, cached under CAHCE_ICON. Both the
		// returned bitmap and the callback's bitmap are applied, each only when non-null.
		Bitmap bitmap = bitmapLoader.loadBitmap(icon, "http://json.service.example:8080/ouba/cache/icon/"+iconUrl, new BitmapLoader.ImageCallBack(){
			public void imageLoad(ImageView imageView, Bitmap bitmap,String params) {
				if(bitmap != null){
					imageView.setImageBitmap(bitmap);
				}
			}
		}, Constants.CAHCE_ICON, false);
		if(bitmap != null) {
			icon.setImageBitmap(bitmap);
		}
		// 继续与他聊天
		((Button)findViewById(R.id.member_menu_start_chatting)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// When nobody is logged in, authenticated() has already opened the login screen,
				// and nothing else happens.
				if(authenticated()) {
					Intent intent = new Intent(MemberActivity.this,ChatActivity.class);
					Bundle extras = new Bundle();
					extras.putString("friendId", id);
					extras.putString("friendIcon", iconUrl);
					extras.putString("friendName", name);
					extras.putString("friendSex", sex);
					// Before the member has loaded, ChatActivity fetches the price itself.
					extras.putString("singleCoin", items == null ? null : items.get("singleCoin"));
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		});
		// 添加到好友
		friendBtn = (Button)findViewById(R.id.member_menu_add_friend);
		friendBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(authenticated()) {
					CustomDialog.Builder builder = new CustomDialog.Builder(MemberActivity.this);
					StringBuffer content = new StringBuffer();
					content.append("确认执行此操作吗？");
					builder.setMessage(content.toString());
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							new Thread() {  
						        public void run() {
									// Branches on isFriend as of the last load. Removing calls
									// setFriend(id,1,0,0) and adding calls setFriend(id,1,1,0).
									// Only a result of 1 counts as success, and any other result
									// posts STATE_ERROR.
									if(isFriend.equals("true")) {
										int result = serverDao.setFriend(id, 1, 0, 0);
										if(result == 1) {
							    			handler.sendEmptyMessage(STATE_DEL_FRIEND_SUCCESS);
										} else {
											handler.sendEmptyMessage(STATE_ERROR);
										}
									} else {
										int result = serverDao.setFriend(id, 1, 1, 0);
										if(result == 1) {
							    			handler.sendEmptyMessage(STATE_ADD_FRIEND_SUCCESS);
										} else {
											handler.sendEmptyMessage(STATE_ERROR);
										}
									}
						        };  
						    }.start(); 
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
		// 拉黑
		blackBtn = (Button)findViewById(R.id.member_menu_add_black);
		blackBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(authenticated()){
					// This instance is replaced at the create() call below. The positive listener
					// reads the field when it is clicked, so it finds the dialog that is showing.
					complaintCustomDialog = new ComplaintCustomDialog(mContext);
					// 投诉弹出框
					ComplaintCustomDialog.Builder complaintbuilder = new ComplaintCustomDialog.Builder(mContext);
					complaintbuilder.setTitle("请输入投诉内容");
					complaintbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText contentEditText = (EditText)complaintCustomDialog.findViewById(R.id.etContent);
							// The text is read on the UI thread before the worker starts, and is
							// final so the thread can capture it.
							final String complaintContent = contentEditText.getText().toString();
							new Thread(){
								public void run() {
									int result = 0;
						        	if(isBlack.equals("true")) {
										result = serverDao.setFriend(id, 1, 0, 0);
										if(result == 1) {
							    			handler.sendEmptyMessage(STATE_DEL_BLACK_SUCCESS);
										} else {
											handler.sendEmptyMessage(STATE_ERROR);
										}
									} else {
										// The complaint is sent whatever setFriend returns, and
										// only the setFriend result decides which message is
										// posted.
										result = serverDao.setFriend(id, 0, 1, 0);
										//添加投诉
										serverDao.addComplaint(id ,complaintContent,"");
										if(result == 1) {
							    			handler.sendEmptyMessage(STATE_ADD_BLACK_SUCCESS);
										} else {
											handler.sendEmptyMessage(STATE_ERROR);
										}
									}
								}
							}.start();
							// The dialog closes at once. The outcome arrives later as a handler
							// message.
							dialog.dismiss();
						}
					});
					complaintbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {  
							dialog.dismiss();
						}
					});
					complaintCustomDialog = complaintbuilder.create();
					complaintCustomDialog.show();
				}
			}
		});
		// Runs last, so every view and button the handler touches has already been found.
		loading();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Fetches the member on a worker thread and always posts STATE_INIT, even when the fetch
	 * yields null. The handler then fails inside its try block and shows the error toast.
	 */
	private void loading() {
		new Thread() {  
	        public void run() {
	            items = serverDao.getMember(id);
	            handler.sendEmptyMessage(STATE_INIT);
	        };  
	    }.start();  
	}
	
	/**
	 * Codes posted by the worker threads and dispatched in handleMessage.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_ADD_FRIEND_SUCCESS = 1;
	private static final int STATE_DEL_FRIEND_SUCCESS = 2;
	private static final int STATE_ADD_BLACK_SUCCESS = 3;
	private static final int STATE_DEL_BLACK_SUCCESS = 4;
	private static final int STATE_ERROR = 5;
	private static final int STATE_SHOWING = 6;
	private static final int STATE_SHOWING_GIFT = 7;
	/**
	 * The handler is built with no looper argument while the activity is being constructed on the
	 * main thread, so handleMessage runs on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case STATE_INIT:
				// Any exception in the UI fill lands in the catch below. That includes null items
				// or a missing key whose value is then compared with equals. Views filled before
				// the failure keep their new values.
				try{
					isFriend = items.get("isFriend");
					iFriend = items.get("iFriend");
					if(isFriend.equals("true")){
						friendBtn.setText("解除好友");
					} else {
						friendBtn.setText("加为好友");
					}
					friendBtn.setEnabled(true);
					
					isBlack = items.get("isBlack");
					if(isBlack.equals("true")){
						blackBtn.setText("移出黑名单");
					} else {
						blackBtn.setText("拉黑/举报");
					}
					blackBtn.setEnabled(true);
					
					((TextView)findViewById(R.id.member_birthday)).setText(items.get("birthday"));//生日
					((TextView)findViewById(R.id.member_college)).setText(items.get("college"));//学校
					((TextView)findViewById(R.id.member_company)).setText(items.get("company"));//公司
					((TextView)findViewById(R.id.member_hobby)).setText(items.get("hobby"));//兴趣
					((TextView)findViewById(R.id.member_introduction)).setText(items.get("introduction"));//自我介绍
					((TextView)findViewById(R.id.member_signature)).setText(items.get("signature"));//签名
					((TextView)findViewById(R.id.member_region)).setText(items.get("region"));//地区
					((TextView)findViewById(R.id.member_profession)).setText(items.get("profession"));//职业
					
					// 显示等级
					String myLevel = "";
					String role = items.get("role");
					// Role "0" shows guestLevel and any other role shows masterLevel. The value is
					// passed to Constants.getLevelIcon to pick the drawable.
					if(role.equals("0")) {
						myLevel = items.get("guestLevel");
					} else {
						myLevel = items.get("masterLevel");
					}
					TextView levelText = (TextView)findViewById(R.id.member_level);
					// The chat-day count comes from local shared preferences, not from the member
					// map, and defaults to "0".
					levelText.setText("（已聊"+sharedPrefs.getString("chatDays", "0")+"天）");
					levelText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(Constants.getLevelIcon(myLevel)), null, null, null);
					
					((TextView)findViewById(R.id.member_sex)).setText(sex);//性别
					
					// Only role "1" triggers the gift fetch. Each reload that reaches this line
					// fetches and redraws the gifts again.
					if(items.get("role").equals("1")){
						new Thread() {  
					        public void run() {
					        	giftList = serverDao.getReceiveGiftList(id);
					            handler.sendEmptyMessage(STATE_SHOWING_GIFT);
					        };  
					    }.start(); 
						titleView.setText("吧主资料");
					} else {
						titleView.setText("吧友资料");
					}
					String open0 = items.get("open0");//公开照片（第一张）
					// Private photos are shown covered unless iFriend is exactly "true". A null
					// value also keeps them covered.
					boolean isClose = true;
					if(iFriend!=null&& iFriend.equals("true")){
						isClose = false;
					}
					// Slots whose key is absent are left as the layout defines them. Indexes 0 to
					// 2 map to the three thumbnails, and key 3 feeds the "more" button.
					if(open0 != null){
						ImageView image = (ImageView)findViewById(R.id.member_photo_open_1);
						initPhoto(image, open0, 0, "公开照片", 0, false);
					}
					String open1 = items.get("open1");//公开照片（第二张）
					if(open1 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_photo_open_2);
						initPhoto(image, open1, 0, "公开照片", 1, false);
					}
					
					String open2 = items.get("open2");//公开照片（第三张）
					if(open2 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_photo_open_3);
						initPhoto(image, open2, 0, "公开照片", 2, false);
					}
					
					String open3 = items.get("open3");//公开照片（更多）
					if(open3 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_btn_photo_open);
						initMore(image, open3, 0, "公开照片", false);
					}
					
					String secret0 = items.get("secret0");//私密照片（第一张）
					if(secret0 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_photo_secret_1);
						initPhoto(image, secret0, 1, "私密照片", 0, isClose);
					}
					
					String secret1 = items.get("secret1");//私密照片（第二张）
					if(secret1 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_photo_secret_2);
						initPhoto(image, secret1, 1, "私密照片", 1, isClose);
					}
					
					String secret2 = items.get("secret2");//私密照片（第三张）
					if(secret2 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_photo_secret_3);
						initPhoto(image, secret2, 1, "私密照片", 2, isClose);
					}
					
					String secret3 = items.get("secret3");//私密照片（更多）
					if(secret3 != null) {
						ImageView image = (ImageView)findViewById(R.id.member_btn_photo_secret);
						initMore(image, secret3, 1, "私密照片", isClose);
					}
					
					
				}catch(Exception e){
					// Logs the failure and shows the same toast that STATE_ERROR uses.
					MyLog.e(TAG, e.getMessage(), e);
					toast("对不起，操作失败", Toast.LENGTH_SHORT);
				}
				break;
			case STATE_ADD_FRIEND_SUCCESS:
				toast("添加好友成功", Toast.LENGTH_SHORT);
				loading();
				break;
			case STATE_DEL_FRIEND_SUCCESS:
				toast("删除好友成功", Toast.LENGTH_SHORT);
				loading();
				break;
			case STATE_ADD_BLACK_SUCCESS:
				// 转到黑名单页面
				 Intent intentBlack = new Intent(mContext, BlackActivity.class);
		         startActivity(intentBlack);
		         
		         toast("拉黑举报成功", Toast.LENGTH_SHORT);
			     loading();
				
				break;
			case STATE_DEL_BLACK_SUCCESS:
				toast("移出黑名单成功", Toast.LENGTH_SHORT);
			    loading();
				break;
			case STATE_ERROR:
				toast("对不起，操作失败", Toast.LENGTH_SHORT);
				break;
			case STATE_SHOWING:
				File file = new File(Constants.CAHCE_PHOTO+msg.obj);
				if(file.exists()) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
				    intent.setDataAndType(Uri.fromFile(file),"image/*");
					startActivity(intent);
				}
				break;
			case STATE_SHOWING_GIFT:
				// Collapses duplicate gifts by id. The first item seen with an id is reused with
				// count 1 and later ones add 1. For ids A, B, A this gives A with count 2 and B
				// with count 1, so two rows. The first GiftItem from giftList is mutated in place.
				Map<String, GiftItem> temp = new HashMap<String, GiftItem>();
				for(GiftItem item : giftList) {
					String name = item.getId();
					GiftItem igift = temp.get(name);
					if(igift == null) {
						igift = item;
						igift.setCount(1);
					} else {
						igift.setCount(igift.getCount()+1);
					}
					temp.put(name, igift);
				}
				LinearLayout giftLayout = (LinearLayout)findViewById(R.id.member_gift);
				// Clears old rows so a repeated STATE_SHOWING_GIFT after a reload does not stack
				// duplicates.
				giftLayout.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(MemberActivity.this);
				// HashMap key order is used, so rows need not follow the order the server
				// returned.
				for(String name : temp.keySet()) {
					GiftItem igift = temp.get(name);
					View view = inflater.inflate(R.layout.member_gift_item, null);
					ImageView giftImage = (ImageView)view.findViewById(R.id.member_gift_item_image);
					TextView giftName = (TextView)view.findViewById(R.id.member_gift_item_name);
					TextView giftCount = (TextView)view.findViewById(R.id.member_gift_item_count);
					Bitmap bitmap = bitmapLoader.loadBitmap(giftImage, "http://api.service.example/uploads/props/"+igift.getUrl(), new BitmapLoader.ImageCallBack(){
        				public void imageLoad(ImageView imageView,Bitmap bitmap, String params) {
        					imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        					if(bitmap != null){
        						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        					}
        				}
        			},Constants.CAHCE_FILE,false);
					if(bitmap != null) {
						giftImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					giftName.setText(igift.getName());
					// Shows the unit price times the count. A payValue of 10 with count 3 gives
					// "10金币*3".
					giftCount.setText(igift.getPayValue()+"金币*"+igift.getCount());
					giftLayout.addView(view);
				}
				// The title and the list stay hidden when the member has received no gifts.
				if(temp.size() > 0) {
					((TextView)findViewById(R.id.member_gift_title)).setVisibility(View.VISIBLE);
					giftLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * Loads one photo thumbnail into a fixed slot. Type 0 is public and 1 is private, and index is
	 * the slot passed on to MemberPhotosActivity so it can open at that photo.
	 */
	private void initPhoto(ImageView image, final String imageName, final int type, final String title, final int index, final boolean isClosed) {
		// Every ".jpg" in the name becomes "_.jpg", so "a.jpg" is requested as "a_.jpg". Results
		// are cached under CAHCE_PHOTO.
		bitmapLoader.loadBitmap(image, "http://json.service.example:8080/ouba/cache/photo/"+imageName.replace(".jpg", "_.jpg"), new BitmapLoader.ImageCallBack(){
			public void imageLoad(ImageView imageView, Bitmap bitmap,String params) {
				if(bitmap != null){
					// A covered photo is drawn by getCorverBitmap, which combines the closed-photo
					// background resource with the loaded bitmap using the arguments 255 and 30.
					if(isClosed) {
						imageView.setImageBitmap(ImageTool.getCorverBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.photo_bg_closed),bitmap,255,30));
					} else {
						imageView.setImageBitmap(bitmap);
					}
					// The click listener is attached only after a non-null bitmap arrives, so a
					// slot whose load fails stays unclickable.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isClosed) {
								toast("对方加您为好友才能查看私密照片！", Toast.LENGTH_SHORT);
							} else {
								Intent intent = new Intent(MemberActivity.this, MemberPhotosActivity.class);
								intent.putExtra("title",title);
								intent.putExtra("type",type);
								intent.putExtra("userId",id);
								intent.putExtra("index",index);
								startActivity(intent);
							}
						}
					});
				}
			}
		}, Constants.CAHCE_PHOTO, true);
	}
	
	/**
	 * Like initPhoto but sets the view's background, leaving its foreground image untouched. It
	 * always opens the gallery at index 3.
	 */
	private void initMore(ImageView image, final String imageName, final int type, final String title, final boolean isClosed) {
		bitmapLoader.loadBitmap(image, "http://json.service.example:8080/ouba/cache/photo/"+imageName.replace(".jpg", "_.jpg"), new BitmapLoader.ImageCallBack(){
			public void imageLoad(ImageView imageView,Bitmap bitmap, String params) {
				if(bitmap != null){
					if(isClosed) {
						imageView.setBackgroundDrawable(new BitmapDrawable(ImageTool.getCorverBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.photo_bg_closed),bitmap,255,30)));
					} else {
						imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isClosed) {
								toast("对方加您为好友才能查看私密照片！", Toast.LENGTH_SHORT);
							} else {
								Intent intent = new Intent(MemberActivity.this, MemberPhotosActivity.class);
								intent.putExtra("title",title);
								intent.putExtra("type",type);
								intent.putExtra("userId",id);
								// Fixed at 3, the first photo past the three thumbnail slots.
								intent.putExtra("index",3);
								startActivity(intent);
							}
						}
					});
				}
			}
		}, Constants.CAHCE_PHOTO, true);
	}
	
	/**
	 * Treats any non-empty stored password as logged in. With no password it opens LoginActivity
	 * and returns false, and callers then do nothing.
	 */
	private boolean authenticated() {
		boolean result = false;
		String password = sharedPrefs.getString("password", "");
		if(password.length() == 0) {
			/* 未登录*/
			Intent loginActivity = new Intent(this, LoginActivity.class);
			startActivity(loginActivity);
		} else {
			result = true;
		}
		return result;
	}
}
