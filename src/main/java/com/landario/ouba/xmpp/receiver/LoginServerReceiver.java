/*
 * Starts the XMPP login when the loginServer broadcast arrives. It uses the XmppManager of the
 * MainService passed to the constructor and then stops the broadcast from reaching lower-priority
 * receivers.
 */
package com.landario.ouba.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landario.ouba.MainService;
import com.landario.ouba.util.MyLog;
import com.landario.ouba.xmpp.XmppManager;

/**
 * 登录到服务器
 */
public class LoginServerReceiver extends BroadcastReceiver {

	private static final String TAG = "LoginServerReceiver";
	private MainService mainService;
	
	public LoginServerReceiver() {}
	
	public LoginServerReceiver(MainService mainService) {
		this.mainService = mainService;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(TAG, "LoginServerReceiver.onReceive()...");

		String action = intent.getAction();
		MyLog.d(TAG, "action="+action);
		if("com.landario.ouba.loginServer".equals(action)) {
			try {
				//登录服务器
				XmppManager xmppManager = mainService.getXmppManager();
				// If login throws, the catch below logs the error and the abort is skipped, so the
				// broadcast goes on to the next receiver.
				xmppManager.login();
				//取消发送
				abortBroadcast();
			} catch (Exception e) {
				MyLog.e(TAG,e.getMessage(), e);
			}
		}
	}
}
