/*
 * Holds a Context and uses it to stop the service named by MainService.getIntent().
 */
package com.landario.ouba.xmpp;

import android.content.Context;

import com.landario.ouba.MainService;

/**
 * 聊天服务的启停
 */
public class ServiceManager {

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void stopService() {
		context.stopService(MainService.getIntent());
	}
}
