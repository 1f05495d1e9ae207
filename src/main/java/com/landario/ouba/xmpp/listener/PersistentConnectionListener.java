/*
 * Logs the XMPP connection's lifecycle events at error level. It acts only when automatic
 * reconnection fails: it then asks the shared XmppManager to disconnect. The closed, reconnecting
 * and reconnected events only write a log line.
 */
package com.landario.ouba.xmpp.listener;

import com.landario.ouba.util.MyLog;
import com.landario.ouba.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionListener;

public class PersistentConnectionListener implements ConnectionListener {
	
	private static final String TAG = "PersistentConnectionListener";
	private final XmppManager xmppManager;
	
	public PersistentConnectionListener(XmppManager xmppManager) {
    	this.xmppManager = xmppManager;
    }
	
	public void connectionClosed() {
		MyLog.e(TAG, "connectionClosed()...");    	
	}

	public void connectionClosedOnError(Exception e) {
		MyLog.e(TAG, "connectionClosedOnError()...");
		MyLog.e(TAG, "Error: "+e.getMessage());
		MyLog.e(TAG, e.getMessage(), e);
	}

	public void reconnectingIn(int seconds) {
		MyLog.e(TAG, "reconnectingIn()...");
	}

	public void reconnectionFailed(Exception e) {
		MyLog.e(TAG, "reconnectionFailed()...");
		MyLog.e(TAG, e.getMessage(), e);
		
		// After reconnection gives up, the connection is dropped. Getting back online is left to
		// the next login call, such as the one ConnectivityReceiver makes when a network becomes
		// available.
		xmppManager.disconnectServer();
	}

	public void reconnectionSuccessful() {
		MyLog.e(TAG, "reconnectionSuccessful()...");    	
	}
}
