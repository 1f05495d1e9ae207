/*
 * Receives the broadcast it is registered for and only writes a debug log line; it starts no
 * service or activity.
 */
package com.landario.ouba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landario.ouba.util.MyLog;

/**
 * 监听设备开机启动
 */
public class BootUpReceiver extends BroadcastReceiver
{
    private static final String TAG = "BootUpReceiver";
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	MyLog.d(TAG, "BootUpReceiver...");
    }
}
