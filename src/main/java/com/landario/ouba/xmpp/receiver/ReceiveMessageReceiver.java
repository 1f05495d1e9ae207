/*
 * Shows a system notification for a received chat message. It handles the ordered receiveMessage
 * broadcast and always consumes it. Unless message notices are turned off in the default
 * preferences, it builds a notification that opens ChatActivity for the sending friend. Sound and
 * vibration follow their own switches. The notification id comes from the friend's numeric id, so
 * a newer message from the same friend replaces the earlier notification.
 */
package com.landario.ouba.xmpp.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.landario.ouba.ChatActivity;
import com.landario.ouba.R;
import com.landario.ouba.util.MyLog;

import java.util.Random;

/**
 * 客户端收消息广播处理
 * 
 */
public final class ReceiveMessageReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MessageReceiver";
	/**
	 * Seeded with the clock. It supplies the PendingIntent request codes below.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	protected SharedPreferences sharedPrefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(TAG, "MessageReceiver.onReceive()...");
		// These private preferences hold the user id that is compared with the sender below. The
		// notice switches are read from the default preferences instead.
		sharedPrefs = context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
		
		String action = intent.getAction();
		MyLog.d(TAG, "action="+action);		
		if("com.landario.ouba.receiveMessage".equals(action)) {
			// The abort comes before the settings check, so lower-priority receivers never get the
			// message, even when notices are off.
			abortBroadcast();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getBoolean("SETTINGS_MESSAGE_NOTICE_ENABLED", true)) {
				String friendId = intent.getStringExtra("friendId");
				String friendIcon = intent.getStringExtra("friendIcon");
				String friendName = intent.getStringExtra("friendName");
				String userId = sharedPrefs.getString("id","");
				
				// The notice is skipped only when the sender id equals the user id. For example,
				// friendId "12" with stored id "12" gives no notice. A missing friendId still gets
				// a notice.
				if (friendId == null || userId == null || (!friendId.equals(userId))) {
					String ticker = friendName+ "发来新消息";
					Notification notification = new Notification();
					notification.icon = R.drawable.icon;
					notification.defaults = Notification.DEFAULT_LIGHTS;
					if (prefs.getBoolean("SETTINGS_VOICE_NOTICE_ENABLED", true)) {
						// Sound is on by default and plays the bundled raw msg resource. Vibration
						// below is off unless it is turned on.
						notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.msg);
					}
					if (prefs.getBoolean("SETTINGS_VIBRATE_NOTICE_ENABLED", false)) {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.when = System.currentTimeMillis();
					notification.tickerText = ticker;
					
					Intent chatIntent = new Intent(context, ChatActivity.class);
					chatIntent.putExtra("friendId", friendId);
					chatIntent.putExtra("friendIcon", friendIcon);
					chatIntent.putExtra("friendName", friendName);
					
					// NEW_TASK is needed to start an activity from a receiver's context.
					// SINGLE_TOP together with CLEAR_TOP reuses a ChatActivity that is already on
					// top of the task.
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					PendingIntent contentIntent = 
						PendingIntent.getActivity(context, random.nextInt(), chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = contentIntent;
					notification.extras.putCharSequence(Notification.EXTRA_TITLE, ticker);
					notification.extras.putCharSequence(Notification.EXTRA_TEXT, "");
					NotificationManager notificationManager = 
						(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Example: friendId "1024" gives notification id 1024. A non-numeric or
					// missing id keeps 0, so all such senders share one notification slot.
					int noticeId = 0;
					try {
						noticeId = Integer.parseInt(friendId);
					} catch (NumberFormatException e) {
						// A missing or non-numeric sender id keeps notification id 0.
					}
					notificationManager.notify(noticeId, notification);
				}
			} else {
				MyLog.w(TAG, "Notificaitons disabled.");
			}
		}
	}
}
