/*
 * Follows the device's network state. On each broadcast it asks ConnectivityManager for the active
 * network. If that network is connected, it logs in through the MainService's XmppManager;
 * otherwise it disconnects. The action is only logged and not checked, so any broadcast this
 * receiver is registered for triggers the check. It needs the MainService constructor, because the
 * no-argument one leaves mainService null.
 */
package com.landario.ouba.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.landario.ouba.MainService;
import com.landario.ouba.util.MyLog;

/**
 * 设备网络状态广播接收器
 * 
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectivityReceiver";
	private MainService mainService;
	
	public ConnectivityReceiver() {}
	
	public ConnectivityReceiver(MainService mainService) {
		this.mainService = mainService;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MyLog.d(TAG,"action="+action);
		
		ConnectivityManager connectivityManager = 
        	(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null, and the code takes the disconnect branch.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
        	MyLog.d(TAG, "network available");
        	mainService.getXmppManager().login();
        } else {
        	MyLog.e(TAG, "network unavailable");
        	mainService.getXmppManager().disconnectServer();
        }
	}
}
