/*
 * Long-running service that owns an XmppManager and three broadcast receivers: network
 * connectivity changes, a send-message action and a login-server action. onCreate builds the
 * manager and then registers the receivers; onDestroy shuts the manager down and unregisters the
 * same three, so every register call must keep a matching unregister or unregisterReceiver throws
 * IllegalArgumentException. Clients bind with the intent from getIntent, receive a
 * MainServiceBinder, and reach the manager through getService().getXmppManager().
 */
package com.landario.ouba;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.landario.ouba.util.MyLog;
import com.landario.ouba.xmpp.XmppManager;
import com.landario.ouba.xmpp.receiver.ConnectivityReceiver;
import com.landario.ouba.xmpp.receiver.LoginServerReceiver;
import com.landario.ouba.xmpp.receiver.SendMessageReceiver;

public class MainService extends Service {

	public static final String SERVICE_NAME = "com.landario.ouba.MainService";

	/** 日志标签 */
	private static final String TAG = "MainService";

	/** 连接管理器 */
	private XmppManager xmppManager;

	/** 网络检测接收器 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);

	/** 发送消息广播接收器 */
	private BroadcastReceiver sendMessageReceiver = new SendMessageReceiver(
			this);

	/** 登录服务器广播接收器 */
	private BroadcastReceiver loginServerReceiver = new LoginServerReceiver(
			this);

	/** 服务绑定器 */
	private final IBinder binder = new MainServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.d(TAG, "MainService.onCreate()...");

		// Created before the receivers are registered, so getXmppManager is non-null once onCreate
		// returns.
		xmppManager = new XmppManager(this);
		registerConnectivityReceiver();
		registerSendMessageReceiver();
		registerLoginServerReceiver();
	}
	
	/**
	 * Because onStartCommand below does not call super, the platform's default path into this
	 * method is not taken for startService calls.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		MyLog.d(TAG, "MainService.onStart()...");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		MyLog.d(TAG, "MainService.onDestroy()...");

		// The manager is shut down before the receivers are removed, and super.onDestroy runs
		// last.
		xmppManager.onDestroy();
		unregisterConnectivityReceiver();
		unregisterSendMessageReceiver();
		unregisterLoginServerReceiver();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the process is killed after a start, the system restarts the service and redelivers
		// the last start intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		MyLog.d(TAG, "MainService.onBind()...");
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		MyLog.d(TAG, "MainService.onRebind()...");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		MyLog.d(TAG, "MainService.onUnbind()...");
		// Returning true asks the system to call onRebind when a client binds again after all
		// clients had unbound.
		return true;
	}

	public static Intent getIntent() {
		// The action names the service; the package keeps the intent explicit, as current platforms
		// require for services.
		return new Intent(SERVICE_NAME).setPackage(MainService.class.getPackage().getName());
	}

	/**
	 * 获取连接管理器
	 * 
	 * @return
	 */
	public XmppManager getXmppManager() {
		return xmppManager;
	}

	/**
	 * 注册网络检测接收器
	 */
	private void registerConnectivityReceiver() {
		MyLog.d(TAG, "registerConnectivityReceiver()...");
		IntentFilter filter = new IntentFilter();
		// Fires whenever network connectivity changes.
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * 注销网络检测接收器
	 */
	private void unregisterConnectivityReceiver() {
		MyLog.d(TAG, "unregisterConnectivityReceiver()...");
		unregisterReceiver(connectivityReceiver);
	}

	/**
	 * 注册发送消息广播接收器
	 */
	private void registerSendMessageReceiver() {
		MyLog.d(TAG, "registerSendMessageReceiver()...");
		IntentFilter filter = new IntentFilter();
		// Only broadcasts sent with exactly this action string reach the send-message receiver;
		// senders must use the same string.
		filter.addAction("com.landario.ouba.sendMessage");
		registerReceiver(sendMessageReceiver, filter);
	}

	/**
	 * 注销发送消息广播接收器
	 */
	private void unregisterSendMessageReceiver() {
		MyLog.d(TAG, "unregisterSendMessageReceiver()...");
		unregisterReceiver(sendMessageReceiver);
	}

	/**
	 * 注册登录服务器广播接收器
	 */
	private void registerLoginServerReceiver() {
		MyLog.d(TAG, "registerLoginServerReceiver()...");
		IntentFilter filter = new IntentFilter();
		// Same rule for the login-server action string.
		filter.addAction("com.landario.ouba.loginServer");
		registerReceiver(loginServerReceiver, filter);
	}

	/**
	 * 注销登录服务器广播接收器
	 */
	private void unregisterLoginServerReceiver() {
		MyLog.d(TAG, "unregisterLoginServerReceiver()...");
		unregisterReceiver(loginServerReceiver);
	}

	/** 定义服务绑定器 */
	public class MainServiceBinder extends Binder {
		/**
		 * Returns the live service instance directly; this works only for clients in the same
		 * process.
		 */
		public MainService getService() {
			return MainService.this;
		}
	}
}
