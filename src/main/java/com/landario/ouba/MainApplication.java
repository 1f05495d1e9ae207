/*
 * Keeps process-wide static state: a set of live activities that clearAllActivity can finish
 * together, plus static fields other code reads and writes. On process start it initializes
 * Constants and detects network types before any activity runs.
 */
package com.landario.ouba;

import android.app.Activity;
import android.app.Application;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.http.netconfig.NetApnManager;
import com.landario.ouba.http.netconfig.NetApnManagerImpl;

import java.util.HashSet;
import java.util.Set;

public class MainApplication extends Application {

	/** 日志标签 */
	private static final String TAG = MainApplication.class.getSimpleName();

	/**
	 * A HashSet, so finishing order in clearAllActivity is unspecified and adding the same
	 * activity twice keeps one entry.
	 */
	public static Set<Activity> activitySet = new HashSet<Activity>();

	/**
	 * 添加Activity
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		activitySet.add(activity);
	}

	/**
	 * 清除所有Activity, 退出程序
	 */
	public static void clearAllActivity() {
		if (activitySet != null && activitySet.size() > 0) {
			for (Activity activity : activitySet) {
				// Activities already finishing are skipped so finish is not requested twice.
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * 选中Tab项
	 */
	public static int POSITION = 0;

	public static int isExist;
	public static String OPERATION;
	public static String DATATYPE;
	public static String MOBILEID;
	public static String DESCRIPTION;
	public static String DATAID;

	/** 渠道登陆->登陆方式 */
	public static String SINA = "SINA";
	public static String QQ = "QQ";
	public static String TAOBAO = "TAOBAO";

	/** 用药详情是否可见 */
	public static boolean mIsVisibleCollocationDetail = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.init(this);

		/** 初始化网络类型 */
		NetApnManager networkManager = NetApnManagerImpl.getInstance();
		// Uses the application context so the manager holds no reference to a short-lived
		// component.
		networkManager.initNetWorkTypes(getApplicationContext());

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
