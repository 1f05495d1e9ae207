/*
 * Keeps one XMPP chat connection logged in for the saved account and sends stored outgoing chat
 * messages. The constructor configures the connection and starts a timer. Every five seconds its
 * task reconnects and logs in when a password is saved, then sends each pending ChatItem and
 * reports it to the server through ServerDao. connectServer, authenticatServer and
 * disconnectServer lock on this object, so the timer thread and the thread started by login never
 * connect or log in at once. State changes reach the rest of the app as broadcasts, and onError
 * clears the password, which stops further logins.
 */
package com.landario.ouba.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.landario.ouba.bean.ChatItem;
import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.dao.impl.ServerDaoImpl;
import com.landario.ouba.sqlite.ChatDao;
import com.landario.ouba.sqlite.ChatDaoImpl;
import com.landario.ouba.util.MyLog;
import com.landario.ouba.xmpp.listener.ErrorPacketListener;
import com.landario.ouba.xmpp.listener.MessagePacketListener;
import com.landario.ouba.xmpp.listener.PersistentConnectionListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.provider.MessageEventProvider;

public class XmppManager {
	private static final String TAG = "XmppManager";
	private Context context;
	private XMPPConnection connection;
	private SharedPreferences sharedPrefs;
	private PersistentConnectionListener persistentConnectionListener;
	private MessagePacketListener messagePacketListener;
	private ErrorPacketListener errorPacketListener;

	private ServerDao serverDao;
	private ChatDao chatDao;
	private Timer timer;
	private TimerTask timerTask;

	public XmppManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("SHARE_PREFERENCES",
				Context.MODE_PRIVATE);
		messagePacketListener = new MessagePacketListener(context);
		errorPacketListener = new ErrorPacketListener(context);
		persistentConnectionListener = new PersistentConnectionListener(this);
		serverDao = new ServerDaoImpl(sharedPrefs);
		chatDao = new ChatDaoImpl(context);
		try {
			MyLog.d(TAG,
					"with the chat-server.example create the for this connection.");
			String host = "chat-server.example";
			ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(
					host, 5222);
			// TLS is enabled, SASL login is used and Smack may reconnect on its own after a drop;
			// 5222 is the standard XMPP client port.
			connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			connectionConfiguration.setSASLAuthenticationEnabled(true);
			connectionConfiguration.setCompressionEnabled(false);
			connectionConfiguration.setReconnectionAllowed(true);

			connection = new XMPPConnection(connectionConfiguration);

			// These providers let Smack parse message event, chat state and offline elements in
			// incoming messages into their extension objects.
			ProviderManager pManager = ProviderManager.getInstance();
			pManager.addExtensionProvider("x", "jabber:x:event",
					new MessageEventProvider());
			pManager.addExtensionProvider("active",
					"http://jabber.org/protocol/chatstates",
					new ChatStateExtension.Provider());
			pManager.addExtensionProvider("composing",
					"http://jabber.org/protocol/chatstates",
					new ChatStateExtension.Provider());
			pManager.addExtensionProvider("paused",
					"http://jabber.org/protocol/chatstates",
					new ChatStateExtension.Provider());
			pManager.addExtensionProvider("inactive",
					"http://jabber.org/protocol/chatstates",
					new ChatStateExtension.Provider());
			pManager.addExtensionProvider("gone",
					"http://jabber.org/protocol/chatstates",
					new ChatStateExtension.Provider());
			pManager.addExtensionProvider("offline",
					"http://jabber.org/protocol/offline",
					new OfflineMessageInfo.Provider());
		} catch (Exception e) {
			MyLog.d(TAG, "Create the configuration and connection failure");
			MyLog.e(TAG, e.getMessage(), e);
		}

		/* 定时重连服务器并补发待发送的消息 */

		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Login is tried only while a password is saved; onError clears it to stop these
				// retries.
				if (!isAuthenticated()) {
					if (getAccountPassword().length() > 0) {
						connectServer();
						authenticatServer();
					}
				}

				if (isAuthenticated()) {
					// Pending messages are sent only while the saved goldCoin count is above zero,
					// so a stored "0" or a missing value keeps them queued.
					int coin = Integer
							.parseInt(sharedPrefs.getString("goldCoin", "0"));
					if (coin > 0) {
						// Each item is handled in its own try block, so a failure on one item is
						// logged and the loop goes on to the next.
						List<ChatItem> sendings = chatDao.getSending();
						for (ChatItem item : sendings) {
							try {
								final String friendId = item.getFriendId();
								ChatManager chatManager = connection
										.getChatManager();
								// The peer address is the friend id with the @liao suffix; replies
								// on this chat are only logged.
								Chat chat = chatManager.createChat(friendId
										+ "@liao",
										new MessageListener() {
											@Override
											public void processMessage(
													Chat chat, Message message) {
												MyLog.i(TAG,
														"^_^||"
																+ message
																		.toXML());
												MyLog.i(TAG,
														"^_^||"
																+ message
																		.getFrom()
																+ ":说:"
																+ message
																		.getBody());
											}
										});

								String myId = sharedPrefs.getString("id", "");
								String myName = sharedPrefs.getString("name", "");
								String myIcon = myId + ".jpg";

								Message message = new Message();
								message.setBody(item.getmContent());
								message.setProperty(
										"CHAT_FRIEND_ID", myId);
								message.setProperty(
										"CHAT_FRIEND_NAME",
										myName);
								message.setProperty(
										"CHAT_FRIEND_ICON",
										myIcon);
								// This second CHAT_FRIEND_ID call replaces myId with the item's
								// sender id, since each property name keeps a single value.
								message.setProperty(
										"CHAT_FRIEND_ID",
										item.getSenderId());
								message.setProperty("CHAT_USER_ID", friendId);
								message.setProperty(
										"CHAT_FILE_NAME",
										item.getmFileName());
								message.setProperty(
										"CHAT_FILE_INFO",
										item.getFileSize());
								message.setProperty(
										"CHAT_ADDTIME",
										item.getAddTime());
								message.setProperty("CHAT_TYPE",
										item.getmType());

								chat.sendMessage(message);

								// 0: 私信, 1: 礼物
								boolean success = true;
								// Any pType other than 0 or 1 makes no server call and leaves
								// success true, so the item is confirmed.
								if (item.getpType() == 0) {
									success = serverDao.sendMessage(item.getpId(),
											item.getpValue());
								} else if (item.getpType() == 1) {
									success = serverDao.sendGift(item.getpId(),
											item.getpValue(), item.getpGift());
								}

								if (success) {
									// Status 3 is written for an item the server accepted, and the
									// confirmMessage broadcast is sent after each such item.
									chatDao.confirm(item.getId(), 3);
									getContext()
											.sendOrderedBroadcast(
													new Intent(
															"com.landario.ouba.confirmMessage"),
													null);
								} else {
									// The message has gone out, so the item is marked failed (5)
									// rather than resent, and the connection is dropped, so the next
									// tick logs in again.
									chatDao.confirm(item.getId(), 5);
									disconnectServer();
								}
							} catch (Exception e) {
								MyLog.e(TAG, e.getMessage(), e);
							}
						}
					}
				}
			}
		};
		timer = new Timer();
		// The first run starts at once, and each later run follows 5000 ms after the previous one,
		// all on the Timer's single background thread, so one slow login delays the next tick.
		timer.schedule(timerTask, 0, 1000 * 5);
	}

	private boolean isConnected() {
		// connection can be null when the constructor's setup failed, so it is checked first.
		return connection != null && connection.isConnected();
	}

	private void connectServer() {
		// Locking on this keeps the timer and login threads from calling connect together; the
		// state is checked again inside the lock.
		synchronized (this) {
			if (!isConnected()) {
				try {
					MyLog.d(TAG, "connectServer()...");
					connection.connect();
					MyLog.i(TAG, "connect server successfully");
				} catch (Exception e) {
					MyLog.i(TAG, "connect server failure");
					MyLog.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	public void login() {
		/* 登陆服务器线程 */
		Thread loginThread = new Thread() {
			@Override
			public void run() {
				if (!isConnected()) {
					connectServer();
				}
				if (!isAuthenticated()) {
					authenticatServer();
				}
			}
		};
		loginThread.start();
	}

	private boolean isAuthenticated() {
		return isConnected() && connection.isAuthenticated();
	}

	private void authenticatServer() {
		synchronized (this) {
			// Login is skipped when already logged in or when no password is saved; both cases
			// fall to the else branch.
			if (!isAuthenticated() && getAccountPassword().length() > 0) {
				try {
					MyLog.i(TAG, "authenticatServer()...");
					connection.login(getAccountName(), getAccountPassword());
					// Listeners are added after login and only on success, and the available
					// presence is sent so the server shows this account online.
					connection.addConnectionListener(persistentConnectionListener);
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
					connection.addPacketListener(messagePacketListener,
							new PacketTypeFilter(Message.class));
					// A Packet.class filter matches every packet, so errorPacketListener sees all
					// traffic, messages included.
					connection.addPacketListener(errorPacketListener,
							new PacketTypeFilter(Packet.class));
					context.sendOrderedBroadcast(new Intent(
							"com.landario.ouba.netConnected"), null);
					
					MyLog.i(TAG, "authenticat server successfully");
					MyLog.i(TAG, "online...");
				} catch (Exception e) {
					// Also an unreachable server: login on an unconnected connection throws
					// IllegalStateException, which must not end the timer's thread.
					MyLog.i(TAG, "authenticat server failure");
					MyLog.d(TAG, "==========XMppException start===========");
					MyLog.e(TAG, e.getMessage(), e);
					MyLog.d(TAG, "==========XMppException end  ===========");
				}
			} else {
				// netConnected is broadcast on this path too, then the log lines record which
				// condition blocked the login.
				context.sendOrderedBroadcast(new Intent(
						"com.landario.ouba.netConnected"), null);
				MyLog.d(TAG, "===========server authenticated failure===========");
				if (!isConnected()) {
					MyLog.d(TAG, "Server connection refused");
				}
				if (!connection.isAuthenticated()) {
					MyLog.d(TAG, "Authenticated failure");
				}
				if (getAccountPassword().length() <= 0) {
					MyLog.d(TAG, "password not exist");
				}
				MyLog.d(TAG,
						"===========server authenticated failure end===========");
			}
		}
	}

	public void disconnectServer() {
		synchronized (this) {
			// The unavailable presence goes out before disconnect so the server marks the account
			// offline; netBreaked is broadcast even when nothing was connected.
			if (isAuthenticated()) {
				MyLog.d(TAG, "disconnectServer()...");
				Presence presence = new Presence(Presence.Type.unavailable);
				connection.sendPacket(presence);
				MyLog.i(TAG, "offline...");
				connection.disconnect();
			}
			context.sendBroadcast(new Intent("com.landario.ouba.netBreaked"));
		}
	}

	public void onError() {
		MyLog.d(TAG, "onError()...");
		ServiceManager serviceManager = new ServiceManager(context);
		serviceManager.stopService();
		// An empty password makes the timer and authenticatServer skip every later login until a
		// new password is saved.
		sharedPrefs.edit().putString("password", "").commit();
		context.sendBroadcast(new Intent("com.landario.ouba.ServerError"));
	}

	public void onDestroy() {
		MyLog.d(TAG, "onDestroy()...");
		// The timer is cancelled first so no tick can reconnect after the disconnect that follows.
		timer.cancel();
		disconnectServer();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public Context getContext() {
		return this.context;
	}

	public String getAccountName() {
		MyLog.d(TAG, "AccountName = " + sharedPrefs.getString("id", ""));
		return sharedPrefs.getString("id", "");
	}

	public String getAccountPassword() {
		String password = sharedPrefs.getString("password", "");
		// The password is masked in the log, so the log shows only whether one is saved.
		MyLog.d(TAG, "AccountPassword = " + (password.length() > 0 ? "******" : ""));
		return password;
	}

	public ServerDao getServerDao() {
		return serverDao;
	}

	private String getChatHost() {
		// currentTimeMillis is never negative, so the remainder is 0, 1 or 2 and the default case
		// is not reached; at 1000 ms, 1000 % 3 is 1 and the second host is picked.
		int tag = (int) (System.currentTimeMillis() % 3);
		String host = "";
		switch (tag) {
		case 0:
			host = "chat-server.example";
			break;
		case 1:
			host = "203.0.113.184";
			break;
		case 2:
			host = "203.0.113.187";
			break;
		default:
			host = "chat-server.example";
			break;
		}
		MyLog.d(TAG, " chat host url = " + host);
		return host;
	}
}
