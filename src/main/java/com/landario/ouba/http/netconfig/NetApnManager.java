package com.landario.ouba.http.netconfig;

import android.content.Context;

/**
 * 网络类型管理
 */
public interface NetApnManager {

	/** 读取当前的网络类型 */
	public void initNetWorkTypes(Context context);
}
