/*
 * Keeps one shared instance that, when asked, reads the active network from ConnectivityManager
 * and stores a string resource id naming its kind. It then logs that name in debug builds.
 */
package com.landario.ouba.http.netconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.landario.ouba.R;
import com.landario.ouba.util.MyLog;

/**
 * 记下当前网络类型（无连接、WIFI、移动网络）
 */
public class NetApnManagerImpl implements NetApnManager {

	private static final String TAG = "NetApnManagerImpl";
	private static NetApnManagerImpl instance;

	/** 当前网络类型的名称资源 */
	private int netType = R.string.net_type_default;

	/**
	 * Lazily created under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized NetApnManager getInstance() {
		if (instance == null)
			instance = new NetApnManagerImpl();
		return instance;
	}

	@Override
	public void initNetWorkTypes(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing service, no active network, or a network that is not connected all count as no
		// connection. Any connected type other than Wi-Fi, not only mobile, falls to the mobile
		// label.
		if (info == null || !info.isConnected())
			netType = R.string.net_type_no_connection;
		else if (info.getType() == ConnectivityManager.TYPE_WIFI)
			netType = R.string.net_type_wifi;
		else
			netType = R.string.net_type_3G_NET;
		MyLog.d(TAG, "network type = " + context.getString(netType));
	}
}
