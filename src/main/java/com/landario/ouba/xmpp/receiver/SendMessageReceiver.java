/*
 * Sends a chat message over XMPP and then settles its charge with the server. On the ordered
 * sendMessage broadcast it consumes the broadcast and opens a chat to friendId@liao on the
 * MainService connection. It copies the sender, file, time and type extras into the message
 * properties that MessagePacketListener reads on the other side, and sends the message. Only after
 * a successful send does a background thread charge the message or gift and record the result for
 * chatId: state 3 plus a confirmMessage broadcast on success, or state 5 plus a disconnect on
 * failure.
 */
package com.landario.ouba.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landario.ouba.MainService;
import com.landario.ouba.sqlite.ChatDao;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.util.MyLog;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 客户端发消息广播处理
 * 
 */
public class SendMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "SendMessageReceiver";
	private MainService mainService;
	private ChatDao chatDao;
	
	public SendMessageReceiver() {}
	
	public SendMessageReceiver(MainService mainService) {
		this.mainService = mainService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(TAG, "SendMessageReceiver.onReceive()...");
		String action = intent.getAction();
		MyLog.d(TAG, "action="+action);
		// The DAO is created from the first context that arrives and reused for every later
		// broadcast.
		if (chatDao == null) {
			chatDao = new ChatDaoImpl(context);
		}
		if("com.landario.ouba.sendMessage".equals(action)) {
			abortBroadcast();

			try {
				//接收者账号
				final String friendId = intent.getStringExtra("friendId");
				MyLog.d(TAG, "friendId = "+friendId);
				// A new Chat is made for each send, and its listener only logs replies. If there
				// is no connection, this throws into the outer catch, so nothing is sent or
				// confirmed.
				Chat newChat = mainService.getXmppManager().getConnection().getChatManager().createChat(friendId+"@liao",
					new MessageListener() {
						public void processMessage(Chat chat, Message message) {
							MyLog.i(TAG, "---"+message.toXML());
						}
				});
				try {
					Message msg = new Message();		
					//发送的消息内容
					String content = intent.getStringExtra("content");
					//发送者
					String senderId = intent.getStringExtra("senderId");
					//发送者名称
					String senderName = intent.getStringExtra("senderName");
					//发送者头像
					String senderIcon = intent.getStringExtra("senderIcon");
					//文件名称
					String fileName = intent.getStringExtra("fileName");
					//文件情况
					String fileSize = intent.getStringExtra("fileSize");
					String addTime = intent.getStringExtra("addTime");
					// A missing type extra becomes 0. The property is always set, so the receiving
					// side's default of 2 never applies to messages sent from here.
					int type = intent.getIntExtra("type", 0);
					
					msg.setBody(content);
					// The sender goes under CHAT_FRIEND_ID and the recipient under CHAT_USER_ID.
					// These are named from the receiving side's point of view.
					msg.setProperty("CHAT_FRIEND_ID", senderId);
					msg.setProperty("CHAT_FRIEND_NAME", senderName);
					msg.setProperty("CHAT_FRIEND_ICON", senderIcon);
					msg.setProperty("CHAT_FRIEND_ID", senderId);
					msg.setProperty("CHAT_USER_ID", friendId);
					msg.setProperty("CHAT_FILE_NAME", fileName);
					msg.setProperty("CHAT_FILE_INFO", fileSize);
					msg.setProperty("CHAT_ADDTIME", addTime);
					msg.setProperty("CHAT_TYPE", type);

					MyLog.d(TAG, content);
					MyLog.d(TAG, "CHAT_FRIEND_ID = "+senderId);
					MyLog.d(TAG, "CHAT_FRIEND_NAME = "+senderName);
					MyLog.d(TAG, "CHAT_FRIEND_ICON = "+senderIcon);
					MyLog.d(TAG, "CHAT_FRIEND_ID = "+senderId);
					MyLog.d(TAG, "CHAT_USER_ID = "+friendId);
					MyLog.d(TAG, "CHAT_FILE_NAME = "+fileName);
					MyLog.d(TAG, "CHAT_FILE_INFO = "+fileSize);
					MyLog.d(TAG, "CHAT_ADDTIME = "+addTime);
					MyLog.d(TAG, "CHAT_TYPE = "+type);

					for (String name : msg.getPropertyNames()) {
					      MyLog.d(TAG, "property = "+name);
					}
					
					newChat.sendMessage(msg);
				} catch (Exception e) {
					MyLog.e(TAG, "e:"+e);
					// Not sent: the item stays pending for the XmppManager timer to resend.
					return;
				}
				
				final Intent fintent = intent;
				// The server calls run off the main thread that onReceive runs on. The thread
				// reads the captured intent, not the receiver's state.
				Thread thread = new Thread() {
					@Override
					public void run() {
						// pType 0 charges a message worth pValue, and 1 charges a gift named by
						// pGift. Any other pType makes no server call and leaves success true, so
						// the chat is confirmed with 3.
						int type = fintent.getIntExtra("pType", 0);
						String friendId = fintent.getStringExtra("pId");
						int num =fintent.getIntExtra("pValue", 0);
						boolean success = true;
						if (type == 0) {
							success = mainService.getXmppManager().getServerDao().sendMessage(friendId,num);
						}else if (type == 1) {
							String gift =fintent.getStringExtra("pGift");
							success = mainService.getXmppManager().getServerDao().sendGift(friendId,num,gift);
						}
						if (success) {
							chatDao.confirm(fintent.getStringExtra("chatId"),3);
							mainService.sendOrderedBroadcast(new Intent("com.landario.ouba.confirmMessage"), null);
						}else {
							// Sent but not paid: marked failed (5), so the timer does not send it again.
							chatDao.confirm(fintent.getStringExtra("chatId"),5);
							mainService.getXmppManager().disconnectServer();
						}
					}
				};
				thread.start();
			} catch (Exception e) {
				MyLog.e(TAG,e.getMessage(), e);
			}
		}
	}
}
