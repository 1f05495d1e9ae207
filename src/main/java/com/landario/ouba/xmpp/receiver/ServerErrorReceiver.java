/*
 * Handles an account error. It shows a long toast for every broadcast it receives, and for the
 * ServerError action it ends the app's own process about one second later.
 */
package com.landario.ouba.xmpp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.landario.ouba.util.MyLog;

/**
 * 当用户账号异常时
 * 
 */
public final class ServerErrorReceiver extends BroadcastReceiver {
	private static final String TAG = "ServerErrorReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(TAG, "ServerErrorReceiver.onReceive()...");
		String action = intent.getAction();
		MyLog.d(TAG, "action="+action);
		
		Toast.makeText(context, "对不起，账号异常", Toast.LENGTH_LONG).show();
		
		if ("com.landario.ouba.ServerError".equals(action)) {
			//延时一秒后结束进程
			Thread thread = new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			};
			thread.start();
		}
	}

	/**
	 * Handler() with no arguments binds to the Looper of the thread that creates this receiver.
	 * The one-second delay leaves the toast on screen before killProcess ends the process.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		};
	};
}
