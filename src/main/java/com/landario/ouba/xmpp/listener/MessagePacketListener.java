/*
 * Turns each incoming chat message into a stored ChatItem and tells the rest of the app about it.
 * processPacket reads the sender, recipient, file and type data from custom message properties,
 * stores the item through ChatDao.receive with state 0, and then sends an ordered receiveMessage
 * broadcast that is limited to this package. ReceiveMessageReceiver listens for that broadcast.
 * Use the Context constructor: the no-argument one leaves chatDao and context null, so the first
 * message would throw a NullPointerException.
 */
package com.landario.ouba.xmpp.listener;

import android.content.Context;
import android.content.Intent;

import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.sqlite.ChatDao;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.tool.TimeTool;
import com.landario.ouba.util.MyLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 接收XMPP及时消息
 * 
 */
public class MessagePacketListener implements PacketListener {
	private static final String TAG = "MessagePacketListener";
	private ChatDao chatDao;
	private Context context;

	public MessagePacketListener() {}

	public MessagePacketListener(Context context) {
		this.context = context;
		this.chatDao = new ChatDaoImpl(context);
	}

	public void processPacket(Packet packet) {
		// Other packet kinds reaching this listener are ignored.
		if (packet instanceof Message) {
			final Message message = (Message) packet;
			final String content = message.getBody();
			final String addTime = (String) message.getProperty("CHAT_ADDTIME");
			final String friendId = (String) message.getProperty("CHAT_FRIEND_ID");
			final String friendName = (String) message.getProperty("CHAT_FRIEND_NAME");
			final String icon = (String) message.getProperty("CHAT_FRIEND_ICON");
			// This reads the same CHAT_FRIEND_ID property as friendId, so senderId always equals
			// friendId. SendMessageReceiver puts its own sender id under that key, so from the
			// receiver's side the sender is the friend.
			final String senderId = (String) message.getProperty("CHAT_FRIEND_ID");
			final String useId = (String) message.getProperty("CHAT_USER_ID");
			final String fileName = (String) message.getProperty("CHAT_FILE_NAME");
			final String fileSize = (String) message.getProperty("CHAT_FILE_INFO");
			// A message without a type, as another client sends it, is a plain text message (2).
			final int type = message.getProperty("CHAT_TYPE") == null ? 2 : (Integer) message.getProperty("CHAT_TYPE");
			ChatItem chat = new ChatItem();
			// The row key is made locally by TimeTool and not taken from the packet id, so the
			// stored item does not refer back to the stanza.
			chat.setId(TimeTool.getOnlyKeyStr());
			chat.setAddTime(addTime);
			chat.setUserId(useId);
			chat.setFriendId(friendId);
			chat.setmContent(content);
			chat.setmFileSize(fileSize);
			chat.setmFileName(fileName);
			chat.setmState(0);
			chat.setmType(type);
			chat.setSenderId(senderId);
			chatDao.receive(chat);

			final Intent intent = new Intent("com.landario.ouba.receiveMessage");
			// Setting the package keeps the broadcast inside this app.
			intent.setPackage(context.getPackageName());
			intent.putExtra("friendId", friendId);
			intent.putExtra("friendName", friendName);
			intent.putExtra("friendIcon", icon);
			intent.putExtra("content", content);
			// The broadcast is ordered so that ReceiveMessageReceiver can call abortBroadcast on
			// it. The item is already stored before this line, so a handler that aborts the
			// broadcast never loses the message.
			context.sendOrderedBroadcast(intent, null);
			
			MyLog.d(TAG, "==============================================================");
			MyLog.d(TAG, "===================receive message success start===============");
			MyLog.d(TAG, "发送人ID : "+friendId);
			MyLog.d(TAG, "发送人名称 : "+friendName);
			MyLog.d(TAG, "接收人ID : "+useId);
			MyLog.d(TAG, "消息主体 : "+content);
			MyLog.d(TAG, "类型 : "+type);
			MyLog.d(TAG, "发送文件名称 : "+fileName);
			MyLog.d(TAG, "===================receive message success end=================");
			MyLog.d(TAG, "==============================================================");
			MyLog.d(TAG, "--");
		}
	}
}
