/*
 * Turns ChatItem records into chat list rows. setItems copies the records into its own list,
 * adding a date-header row the first time each addTime value appears. getView then picks one of
 * four row builders from the sender and the message type. The own and friend rows load avatar and
 * picture bitmaps through one shared BitmapLoader, render HTML text whose inline images come from
 * an ImageGetter, size voice bubbles by duration and show a send-state icon. The alert row's
 * accept and decline buttons delete the stored record on a worker thread and post to the
 * main-thread handler, which broadcasts a reply message.
 */
package com.landario.ouba.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landario.ouba.R;
import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.sqlite.ChatDao;
import com.landario.ouba.tool.ImageTool;
import com.landario.ouba.tool.TimeTool;
import com.landario.ouba.util.BitmapLoader;
import com.landario.ouba.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private static final String TAG = "ChatAdapter";

	/**
	 * Message code sent by both alert-button threads; handleMessage acts on it and on no other
	 * code.
	 */
	private static final int REFRESH = 0;//刷新一个条发送消息

	private Activity context;
	/**
	 * Compared with each item's senderId in getView to decide whether a row is drawn as the user's
	 * own message.
	 */
	private String id;//本人的用户id
	
	private String name;//本人的名字
	private String icon ;//本人的头像
	private String friendId;//好友的用户id
	private String friendIcon;//好友的头像
	/**
	 * Rows as displayed, including the header rows made by setItems, which have only addTime set
	 * and no senderId.
	 */
	private List<ChatItem> items;
	private LayoutInflater layoutInflater;
	private BitmapLoader bitmapLoader;
	private ChatDao chatDao;
	private ServerDao serverDao ;
	
	/**
	 * Only stores its arguments; items starts empty, so getCount returns 0 until setItems is
	 * called.
	 */
	public ChatAdapter(Activity context, String id,String icon,String name, String friendId,String friendIcon,ChatDao chatDao,ServerDao serverDao) {
		this.context = context;
		this.id = id;
		this.icon = icon;
		this.name = name ;
		this.friendId = friendId;
		this.friendIcon = friendIcon;
		this.chatDao = chatDao;
		this.serverDao = serverDao;
		this.items = new ArrayList<ChatItem>();
		this.layoutInflater = LayoutInflater.from(context);
		this.bitmapLoader = new BitmapLoader();
	}

	/**
	 * Rebuilds the rows from scratch, and a header is added only for the first time an addTime
	 * value appears anywhere in chatList. For example, times A, A, B, A give header A, m1, m2,
	 * header B, m3, m4: the last A message gets no second header.
	 */
	public void setItems(List<ChatItem> chatList) {
		items.clear();
		List<String> ids = new ArrayList<String>();
		for (ChatItem ci : chatList) {
			// 新增一个时间日期标签
			if (!ids.contains(ci.getAddTime())) {
				// Only addTime is set here, so senderId stays unset and getView routes this item
				// to initTimeView.
				ChatItem chatItem = new ChatItem();
				chatItem.setAddTime(ci.getAddTime());
				items.add(chatItem);
				
				ids.add(ci.getAddTime());
			}

			items.add(ci);

			}
		
		// Must follow the list change so the attached list view re-queries getCount and getView.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The id is just the position, so it changes whenever setItems inserts headers before an
		// item.
		return location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatItem chat = items.get(position);

		// Order of checks: a null senderId means a header, a match with this user means an own row
		// whatever its type, and only other senders' type 4 items become alert rows; everything
		// else is a friend row.
		return chat.getSenderId() == null ? initTimeView(convertView, chat) : chat.getSenderId()
				.equals(id) ? initMeView(convertView, chat) :chat.getmType()==4? initAlertView(convertView,chat): initFriendView(convertView, chat)
				;
	}

	/**
	 * Inflates a new header row on each call and shows only the addTime string.
	 */
	private View initTimeView(View convertView, ChatItem chat) {
		ViewHolder viewHolder = new ViewHolder();

		View tmpView = layoutInflater.inflate(R.layout.chat_time_item, null);

		viewHolder.time = (TextView) tmpView.findViewById(R.id.chat_item_group);

		tmpView.setTag(viewHolder);

		viewHolder.time.setText(chat.getAddTime());

		return tmpView;
	}

	/**
	 * Builds an own-message row: the avatar from this.icon, then either the gift layout (type 1)
	 * or HTML text, then the voice length and the state icon.
	 */
	private View initMeView(View convertView, ChatItem chat) {
		final ViewHolder viewHolder = new ViewHolder();
		View tmpView = layoutInflater.inflate(R.layout.chat_me_item, null);
		viewHolder.mOrdinaryContentRelativeLayout = (RelativeLayout)tmpView.findViewById(R.id.rlOrdinaryContent);
		viewHolder.mGiftContentRelativeLayout = (RelativeLayout)tmpView.findViewById(R.id.rlGiftContent);
		viewHolder.icon = (ImageView) tmpView.findViewById(R.id.chat_item_icon);
		viewHolder.mOrdinaryContentTextView = (TextView) tmpView.findViewById(R.id.tvOrdinaryContent);
		viewHolder.mGiftContentTextView = (TextView) tmpView.findViewById(R.id.tvGiftContent);
		viewHolder.mGiftPictureImageView = (ImageView) tmpView.findViewById(R.id.imgGiftPicture);
		viewHolder.description = (TextView) tmpView.findViewById(R.id.chat_item_descript);
		viewHolder.mLoadingProgressBar = (ProgressBar)tmpView.findViewById(R.id.pbLoading);
		// Shown at the start; getStateIconId at the end of this method sets it again from the
		// message state, and the image callbacks or ImageGetter may hide it later.
		viewHolder.mLoadingProgressBar.setVisibility(View.VISIBLE);
		tmpView.setTag(viewHolder);

		// A non-null return is applied at once below; the callback handles a bitmap that arrives
		// later.
		Bitmap bitmap = bitmapLoader.loadBitmap(viewHolder.icon, "http://app-server.example:8080/ouba/cache/icon/"
				+ this.icon, new BitmapLoader.ImageCallBack() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, Constants.CAHCE_ICON, false);
		if (bitmap != null) {
			viewHolder.icon.setImageBitmap(bitmap);
		}

		// Type 1 swaps the text bubble for the gift layout, whose caption is shown only when the
		// content is non-empty.
		if(chat.getmType()==1){
			viewHolder.mOrdinaryContentRelativeLayout.setVisibility(View.GONE);
			viewHolder.mGiftContentRelativeLayout.setVisibility(View.VISIBLE);
			
			String content = chat.getmContent();
			if(content != null && !content.equals("")){
				viewHolder.mGiftContentTextView.setVisibility(View.VISIBLE);
				viewHolder.mGiftContentTextView.setText(content);
			}
			else{
				viewHolder.mGiftContentTextView.setVisibility(View.GONE);
			}
			
			// The default cache path is used unless pType is 1 or the file name contains ".png",
			// which both switch to the props path.
			String fileName = "http://app-server.example:8080/ouba/cache/file/";
			
			if(chat.getpType() == 1)
				fileName = "http://api-server.example/uploads/props/";
			
			if(chat.getmFileName().contains(".png") )
				fileName = "http://api-server.example/uploads/props/";
			
			// ".jpg" is rewritten before loading, for example "a.jpg" becomes "a_.jpg"; other
			// extensions pass unchanged.
			bitmap = bitmapLoader.loadBitmap(viewHolder.mGiftPictureImageView, fileName+chat.getmFileName().replace(".jpg", "_.jpg"), new BitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
					viewHolder.mLoadingProgressBar.setVisibility(View.GONE);
				}
			}, Constants.CAHCE_FILE,false);
			
			if(bitmap != null){
				viewHolder.mGiftPictureImageView.setImageBitmap(bitmap);
				viewHolder.mLoadingProgressBar.setVisibility(View.GONE);
			}
		}
		else{
			viewHolder.mOrdinaryContentRelativeLayout.setVisibility(View.VISIBLE);
			viewHolder.mGiftContentRelativeLayout.setVisibility(View.GONE);
			
			// Newlines, underline tags and paragraph tags are removed before parsing, so
			// Html.fromHtml adds no paragraph breaks or underlines to the bubble.
			String realText = chat.getmContent();
			realText = realText.replaceAll("\n", "");
			realText = realText.replaceAll("<u>", "");
			realText = realText.replaceAll("</u>", "");
			realText = realText.replaceAll("<p>", "");
			realText = realText.replaceAll("</p>", "");
			realText = realText.replaceAll("<p dir=ltr>", "");
			realText = realText.replaceAll("<p dir=\"ltr\">", "");
			// Html.fromHtml calls this once for each img tag while parsing, passing the tag's src,
			// on the thread running getView.
			Html.ImageGetter imageGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					viewHolder.mLoadingProgressBar.setVisibility(View.VISIBLE);
					Drawable img = null;

						try {
							// State 4 uses a fixed sending placeholder for type 1; for other types
							// the src is read as a drawable resource id, as in the type 2 and 3
							// branches below.
							if(chat.getmState() == 4){
								if(chat.getmType() == 1)
									img = context.getResources().getDrawable(R.drawable.msg_image_sending);
								else
									img = context.getResources().getDrawable(Integer.parseInt(source));
							}
							else{
								try{
									if(chat.getmType() == 3){
										img = context.getResources().getDrawable(Integer.parseInt(source));
									}
									else if(chat.getmType() == 2){
										img = context.getResources().getDrawable(Integer.parseInt(source));
									}
									else if(chat.getmType() == 1){
										// For type 1 the src is a file name: it is fetched
										// synchronously with the same path and ".jpg" rules as
										// above, then scaled with ImageTool to the 180 by 180
										// bounds.
										String fileName = "http://app-server.example:8080/ouba/cache/file/";
										
										if(chat.getpType() == 1)
											fileName = "http://api-server.example/uploads/props/";
										Bitmap bitmap = bitmapLoader.synLoadBitmap(fileName+source.replace(".jpg", "_.jpg"), Constants.CAHCE_FILE, false);
										if(bitmap != null){
											
											bitmap = ImageTool.getScaleInBitmap(bitmap, 180, 180);
											img = new BitmapDrawable(bitmap);
										}
									}
								}catch(Exception e){
									MyLog.e(TAG, e.getMessage(), e);
								}
							}
						}catch(Exception e){
							MyLog.e(TAG, e.getMessage(), e);
						}

					// Any failure, including a src that is not an integer or an unknown type,
					// falls back to the failed image, so the ImageGetter never returns null.
					if(img == null){
						img = context.getResources().getDrawable(R.drawable.msg_image_failed);
					}

					// The spans built by Html.fromHtml draw within the drawable's bounds, so these
					// are set to its natural size.
					img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
					viewHolder.mLoadingProgressBar.setVisibility(View.GONE);
					return img;
				}
			};
			
			Spanned sp = Html.fromHtml(realText, imageGetter, null);
	
			viewHolder.mOrdinaryContentTextView.setText(sp);
		}
		// 语音消息
		if (chat.getFileSize() != null && !"".equals(chat.getFileSize())) {
			long timeMillis = 0;
			try {
				timeMillis = Long.parseLong(chat.getFileSize());
			} catch (Exception e) {
			}

			// 计算图片长度
			int width = calculateRecordWidth(timeMillis);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.mOrdinaryContentRelativeLayout.setLayoutParams(lp);
			
			String recordeTimeLength = formatTimeMillis(timeMillis);
			viewHolder.description.setText(recordeTimeLength);

		} else {
			viewHolder.description.setText("");
		}

		// Shows the failed icon beside the description only for states that map to one; the
		// resource id 0 means no icon.
		int resId = getStateIconId(chat.getmState(),viewHolder.mLoadingProgressBar);
		
		if(resId != 0){
			Drawable img = context.getResources().getDrawable(resId);

			viewHolder.description.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}

		return tmpView;
	}

	/**
	 * Builds a friend row like initMeView but with friendIcon. The gift caption is also hidden
	 * when it contains "<img", the gift picture is hidden for an empty file name, and the
	 * ImageGetter has no special case for state 4.
	 */
	private View initFriendView(View convertView, ChatItem chat) {
		final ViewHolder viewHolder = new ViewHolder();
		View tmpView = layoutInflater.inflate(R.layout.chat_friend_item, null);
		viewHolder.mOrdinaryContentRelativeLayout = (RelativeLayout)tmpView.findViewById(R.id.rlOrdinaryContent);
		viewHolder.mGiftContentRelativeLayout = (RelativeLayout)tmpView.findViewById(R.id.rlGiftContent);
		viewHolder.icon = (ImageView) tmpView.findViewById(R.id.chat_item_icon);
		viewHolder.mOrdinaryContentTextView = (TextView) tmpView.findViewById(R.id.tvOrdinaryContent);
		viewHolder.mGiftContentTextView = (TextView) tmpView.findViewById(R.id.tvGiftContent);
		viewHolder.mGiftPictureImageView = (ImageView) tmpView.findViewById(R.id.imgGiftPicture);
		viewHolder.description = (TextView) tmpView.findViewById(R.id.chat_item_descript);
		viewHolder.mLoadingProgressBar = (ProgressBar)tmpView.findViewById(R.id.pbLoading);
		viewHolder.mLoadingProgressBar.setVisibility(View.VISIBLE);
		tmpView.setTag(viewHolder);

		Bitmap bitmap = bitmapLoader.loadBitmap(viewHolder.icon, "http://app-server.example:8080/ouba/cache/icon/"
				+ this.friendIcon, new BitmapLoader.ImageCallBack() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {

				if (bitmap != null) {
					viewHolder.icon.setImageBitmap(bitmap);
				}
			}
		}, Constants.CAHCE_ICON, false);
		if (bitmap != null) {
			viewHolder.icon.setImageBitmap(bitmap);
		}
		
		if(chat.getmType()==1){
			viewHolder.mOrdinaryContentRelativeLayout.setVisibility(View.GONE);
			viewHolder.mGiftContentRelativeLayout.setVisibility(View.VISIBLE);
			
			String content = chat.getmContent();
			if(content != null && !content.equals("") && !content.contains("<img")){
				viewHolder.mGiftContentTextView.setVisibility(View.VISIBLE);
				viewHolder.mGiftContentTextView.setText(content);
			}
			else{
				viewHolder.mGiftContentTextView.setVisibility(View.GONE);
			}
			
			if("".equals(chat.getmFileName())){
				viewHolder.mGiftPictureImageView.setVisibility(View.GONE);
			}
			else{
				
				viewHolder.mGiftPictureImageView.setVisibility(View.VISIBLE);
					
				String fileName = "http://app-server.example:8080/ouba/cache/file/";
				
				if(chat.getpType() == 1)
					fileName = "http://api-server.example/uploads/props/";
				if(chat.getmFileName().contains(".png") )
					fileName = "http://api-server.example/uploads/props/";
				// The callback writes straight to mGiftPictureImageView and hides the progress
				// bar, whatever view the loader reports.
				bitmap = bitmapLoader.loadBitmap(viewHolder.mOrdinaryPictureImageView, fileName+chat.getmFileName().replace(".jpg", "_.jpg"), new BitmapLoader.ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {
						if (bitmap != null) {
							viewHolder.mGiftPictureImageView.setImageBitmap(bitmap);
						}
						viewHolder.mLoadingProgressBar.setVisibility(View.GONE);
					}
				}, Constants.CAHCE_FILE,false);
				
				if(bitmap != null)
					viewHolder.mGiftPictureImageView.setImageBitmap(bitmap);
			}
		}
		else{
			viewHolder.mOrdinaryContentRelativeLayout.setVisibility(View.VISIBLE);
			viewHolder.mGiftContentRelativeLayout.setVisibility(View.GONE);
			
			String realText = chat.getmContent();
			realText = realText.replaceAll("\n", "");
			realText = realText.replaceAll("<u>", "");
			realText = realText.replaceAll("</u>", "");
			realText = realText.replaceAll("<p>", "");
			realText = realText.replaceAll("</p>", "");
			realText = realText.replaceAll("<p dir=ltr>", "");
			realText = realText.replaceAll("<p dir=\"ltr\">", "");
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
	
				@Override
				public Drawable getDrawable(String source) {
					viewHolder.mLoadingProgressBar.setVisibility(View.VISIBLE);
					Drawable img = null;
	
						try {
							// Types 2 and 3 read the src as a drawable resource id; type 1 fetches
							// and scales a file as in initMeView. Any failure falls back to the
							// failed image below.
							if (chat.getmType() == 2) {
								img = context.getResources().getDrawable(Integer.parseInt(source));
								
							} else if (chat.getmType() == 3) {
								img = context.getResources().getDrawable(Integer.parseInt(source));
								
							} else if (chat.getmType() == 1) {
								String fileName = "http://app-server.example:8080/ouba/cache/file/";
								
								if(chat.getpType() == 1)
									fileName = "http://api-server.example/uploads/props/";
								Bitmap bitmap = bitmapLoader.synLoadBitmap(fileName+source.replace(".jpg", "_.jpg"), Constants.CAHCE_FILE, false);
								if(bitmap != null){
									
									bitmap = ImageTool.getScaleInBitmap(bitmap, 180, 180);
									img = new BitmapDrawable(bitmap);
								}
							}
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
	
					if(img == null)
						img = context.getResources().getDrawable(R.drawable.msg_image_failed);
	
					img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
					viewHolder.mLoadingProgressBar.setVisibility(View.GONE);
					return img;
				}
			};
	
			Spanned sp = Html.fromHtml(realText, imageGetter, null);
	
			viewHolder.mOrdinaryContentTextView.setText(sp);
		}
		// 语音消息
		if (chat.getFileSize() != null && !"".equals(chat.getFileSize())) {
			long timeMillis = 0;
			try {
				timeMillis = Long.parseLong(chat.getFileSize());
			} catch (Exception e) {
			}

			// 计算图片长度
			int width = calculateRecordWidth(timeMillis);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.mOrdinaryContentRelativeLayout.setLayoutParams(lp);

			String recordeTimeLength = formatTimeMillis(timeMillis);
			viewHolder.description.setText(recordeTimeLength);

		} else {
			viewHolder.description.setText("");
		}

		int resId = getStateIconId(chat.getmState(),viewHolder.mLoadingProgressBar);
		
		if(resId != 0){
			Drawable img = context.getResources().getDrawable(resId);

			viewHolder.description.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}
		return tmpView;
	}
	
	/**
	 * Builds a request row with the friend's avatar, HTML content and accept and decline buttons;
	 * it is used only for type 4 items from other senders.
	 */
	private View initAlertView(View convertView, ChatItem chat) {
		final ViewHolder viewHolder = new ViewHolder();
		View tmpView = layoutInflater.inflate(R.layout.chat_alert_item, null);
		viewHolder.icon = (ImageView) tmpView.findViewById(R.id.chat_item_icon);
		viewHolder.mOrdinaryContentTextView = (TextView) tmpView.findViewById(R.id.chat_item_content);
		viewHolder.agreeBtn = (Button) tmpView.findViewById(R.id.chat_item_btn_agree);
		viewHolder.cancelBtn = (Button) tmpView.findViewById(R.id.chat_item_btn_cancel);
		tmpView.setTag(viewHolder);

		Bitmap bitmap = bitmapLoader.loadBitmap(viewHolder.icon, "http://app-server.example:8080/ouba/cache/icon/"
				+ this.friendIcon, new BitmapLoader.ImageCallBack() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap, String url) {

				if (bitmap != null) {
					viewHolder.icon.setImageBitmap(bitmap);
				}
			}
		}, Constants.CAHCE_ICON, false);
		if (bitmap != null) {
			viewHolder.icon.setImageBitmap(bitmap);
		}

			 viewHolder.mOrdinaryContentTextView.setText(Html.fromHtml(chat.getmContent()));
		
		// On a worker thread, calls serverDao.setFriend; only a result of 1 deletes the stored
		// record and posts the "accepted" reply text. Any other result does nothing, and the row
		// stays until the list is rebuilt.
		viewHolder.agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 new Thread(){  
					    @Override  
					    public void run(){ 
					    	int result = serverDao.setFriend(friendId, 1, 1,100);
							//回复好友一条消息
							if(result == 1){
								Message msg = new Message();
								msg.obj = "对方已经同意";
								msg.what = REFRESH;
								//删除本条消息记录
								chatDao.delete(chat.getId());
								handler.sendMessage(msg);
							}
					    	
					    }
					}.start();  
				
			}
		});
		
		// Makes no server call: it deletes the stored record and posts the "declined" reply text
		// straight away.
		viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 new Thread(){  
					    @Override  
					    public void run(){ 					    	
					    	//回复好友一条消息
								Message msg = new Message();
								msg.obj = "对方已经拒绝";
								msg.what = REFRESH;
								//删除本条消息记录
								chatDao.delete(chat.getId());
								
								handler.sendMessage(msg);
					    	
					    }
					}.start();  
				
			}
		});
		
		return tmpView;
	}
	/**
	 * Maps a message state to the failed icon and sets the progress bar: 1 and 5 show the failed
	 * icon and hide the bar, 2 and 4 show the bar, and every other state hides it; all states
	 * except 1 and 5 return 0.
	 */
	private int getStateIconId(int status,ProgressBar pb){
		int resId = 0;
		switch (status) {
		case 1:
		case 5:
			resId = R.drawable.msg_state_failed;
			pb.setVisibility(View.GONE);
			break;
		case 2:
		case 4:
			pb.setVisibility(View.VISIBLE);
			break;
		case 3:
			pb.setVisibility(View.GONE);
			break;
		default:
			pb.setVisibility(View.GONE);
			break;
		}
		return resId;
	}
	
	/**
	 * Renders milliseconds as minutes ' and seconds ''. Zero or less gives "0''", up to 1000 gives
	 * "1''", 1500 gives "1''" and 61000 gives "1'1''". Exactly 60000 gives "60''" because the
	 * minute form needs more than 60 seconds.
	 */
	private String formatTimeMillis(long timeMillis) {
		String timeMillisStr = "0''";
		if (timeMillis > 0) {
			if (timeMillis > 1000) {
				long s = timeMillis / 1000;

				if (s > 60) {
					long min = s / 60;
					s = s % 60;
					timeMillisStr = min + "'" + s + "''";
				}

				else {
					timeMillisStr = s + "''";
				}

			}
			else {
				timeMillisStr = "1''";
			}
		}
		
		return timeMillisStr;
	}

	/**
	 * The bubble grows linearly with whole seconds, capped at 30, across the screen width minus
	 * 180, with a floor of 90. For example, on a 1080 wide screen the span is 900, so 15000 ms
	 * gives 15/30 of 900 = 450 and 500 ms gives 0, raised to 90.
	 */
	private int calculateRecordWidth(long timeMillis) {
		Display display = context.getWindowManager().getDefaultDisplay();

		int audioIconWidth = 180;
		int borderWidth = display.getWidth() - audioIconWidth;
		int width = 0;

		// 计算扩展
		if (timeMillis > 0) {
			long s = timeMillis / 1000;
			// 超过30s
			if (s > 30) {
				s = 30;
			}

			float percent = s / 30f;

			width = (int) (borderWidth * percent);

			// 最小图片长度
			if (width < 90) {
				width = 90;
			}
		}
		// 没有数值
		else {
			width = 90;
		}

		return width;
	}
	
	/**
	 * Built when the adapter is constructed, so it is bound to that thread's looper. This is where
	 * the button threads hand off, so the broadcast is sent from there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) 
	     {
			switch (msg.what) {
			case REFRESH:
				// Each reply gets a fresh key and the current time, and is sent as type 2 from
				// this user to friendId with the reply text carried in msg.obj.
				String addTime = TimeTool.getCurrentShortTime();
				String onlyKey = TimeTool.getOnlyKeyStr();
				Intent intent = new Intent("com.landario.ouba.sendMessage");
				// setPackage limits delivery of the broadcast to receivers in this app's own
				// package.
				intent.setPackage(context.getPackageName());
				intent.putExtra("chatId", onlyKey);
				intent.putExtra("friendId",friendId);
				intent.putExtra("addTime", addTime);
				intent.putExtra("fileSize", "");
				intent.putExtra("fileName", "");
				intent.putExtra("type", 2);
				intent.putExtra("senderId", id);
				intent.putExtra("senderName", name);
				intent.putExtra("senderIcon", icon);
				intent.putExtra("content", (String)msg.obj);
				intent.putExtra("pType", 2);
				intent.putExtra("pValue", 100);
				intent.putExtra("pId", friendId);
				context.sendOrderedBroadcast(intent, null);
				break;
			}
		}
	};

	/**
	 * Each row builder fills only the fields its layout has. Header rows use only time, and alert
	 * rows use icon, mOrdinaryContentTextView and the two buttons.
	 */
	private class ViewHolder {
		public ImageView icon;
		public RelativeLayout mOrdinaryContentRelativeLayout;
		public RelativeLayout mGiftContentRelativeLayout;
		public TextView mOrdinaryContentTextView;
		public TextView mGiftContentTextView;
		public ImageView mOrdinaryPictureImageView;
		public ImageView mGiftPictureImageView;
		public TextView description;
		public ProgressBar mLoadingProgressBar;
		public TextView time;
		
		public Button agreeBtn,cancelBtn;
	}

}
