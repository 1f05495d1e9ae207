/*
 * Shows a paged list of nearby users that can be switched between recommend, location, popularity
 * and filter modes from a drop-down popup. onCreate builds a base request URL from the stored
 * location and email, with a placeholder where the action name goes. loading swaps that
 * placeholder for the current mode's action and page and runs a NearTask, whose result arrives at
 * terminationTaskImpl. initData restarts a mode at page 1 and the footer button fetches the next
 * page. GpsLocationReceiver rewrites the location part of the base URL and reloads when a "gps"
 * broadcast arrives.
 */
package com.landario.ouba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.adapter.NearAdapter;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.NearItem;
import com.landario.ouba.task.NearTask;
import com.landario.ouba.task.TerminationTask;
import com.landario.ouba.view.FilterDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * @Description: 附近页面,包括 附近列表页,<br>
 *               以及标题栏下拉列表提供的切换类别显示,搜索功能
 */
public class NearActivity extends MainTabBaseActivity implements View.OnClickListener {

	// topmenu
	private RelativeLayout mTopMenuRelativeLayout = null;

	private TableLayout bottomLayout;
	private ListView listView;
	private NearAdapter adapter;
	/**
	 * 1-based. It is reset to 1 on every mode change, refresh and location broadcast, and only the
	 * footer button increments it.
	 */
	private int page;

	private String mFilterValue = "";// 按照年龄 星座 工作筛选中选择的值
	/**
	 * loading reads 0 as age, 1 as profession and 2 as birthday; both fields go back into
	 * FilterDialog so it reopens with the last choice.
	 */
	private int mFilterType = 0; // 按照年龄 星座 工作筛选中选择的值的ID
	private GpsLocationReceiver mGpsLocationReceiver;
	private IntentFilter mFilter;

	// 标题
	private TextView titleView;

	// 标题栏筛选框
	private PopupWindow mPopupWindow = null;

	// 主页列表 类型(推荐,位置,人气,筛选)
	private int currentType = TYPE_RECOMMEND;
	// 获取主页列表的参数
	private StringBuffer mUrlParams = new StringBuffer();
	private LayoutInflater mLayoutInflater;

	/**
	 * loading replaces this with replaceAll, which takes a regex; the placeholder has no regex
	 * metacharacters, so it matches literally.
	 */
	private static final String METHOD_PLACEHOLDER = "XXX";
	/**
	 * Default coordinates, used when nothing is stored or a broadcast carries unusable values.
	 */
	private static final String GPS_LAT = "39.90960456049752";
	private static final String GPS_LNG = "116.3972282409668";

	private View footLoadingView;
	private static final int TYPE_RECOMMEND = 1;
	private static final int TYPE_LOCATION = 2;
	private static final int TYPE_HOT = 3;
	private static final int TYPE_FILTER = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_near);

		// 监听定位改变的广播
		initReceiver();

		mLayoutInflater = LayoutInflater.from(this);

		// The email is sent only for a logged-in user; otherwise the request carries an empty
		// email value.
		String email = sharedPrefs.getString("email", "");

		// 判断登录
		if (!sharedPrefs.getBoolean("isLogin", false))
			email = "";

		String lat = sharedPrefs.getString("lat", GPS_LAT);
		String lng = sharedPrefs.getString("lng", GPS_LNG);

		// METHOD_PLACEHOLDER 是请求方法名的占位符,加载时替换
		mUrlParams.append("http://server.example:8080/ouba/").append(METHOD_PLACEHOLDER)
				.append("&lat=").append(lat).append("&lng=").append(lng)
				.append("&email=").append(Uri.encode(email));

		// initView creates the adapter and title view and initPopupWindow creates the popup;
		// initData uses all three, so it must run last.
		initView();
		initPopupWindow();
		initData(TYPE_RECOMMEND, "推荐");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		mTopMenuRelativeLayout = (RelativeLayout) findViewById(R.id.rlTopMenu);
		bottomLayout = (TableLayout) findViewById(R.id.near_bottom_layout);
		titleView = (TextView) findViewById(R.id.near_title);
		listView = (ListView) findViewById(R.id.near_list);
		adapter = new NearAdapter(this);
		page = 1;

		footLoadingView = LayoutInflater.from(this).inflate(
				R.layout.list_foot_next, null);
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(footLoadingView);
		listView.setAdapter(adapter);
		footLoadingView.findViewById(R.id.list_foot_next_btn)
				.setOnClickListener(this);

		findViewById(R.id.near_btn_refresh).setOnClickListener(this);
		findViewById(R.id.near_menu_login).setOnClickListener(this);
		findViewById(R.id.near_menu_regist).setOnClickListener(this);

		// 判断登录状态
		if (isAuthenticated())
			bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化标题栏下拉的Popupwindow
	 */
	private void initPopupWindow() {
		View view = mLayoutInflater.inflate(R.layout.filter_popupwindow, null);

		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setAnimationStyle(R.style.LeftPopupwindowAnimation);
		// The background drawable together with outside-touchable and focusable lets a touch
		// outside the popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		// 触摸时关闭弹出框
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow.equals(null);
				}
				return false;
			}
		});

		findViewById(R.id.near_btn_menu).setOnClickListener(this);

		view.findViewById(R.id.near_btn_menu_recommend).setOnClickListener(this);
		view.findViewById(R.id.near_btn_menu_hot).setOnClickListener(this);
		view.findViewById(R.id.near_btn_menu_location).setOnClickListener(this);
		view.findViewById(R.id.near_btn_menu_find).setOnClickListener(this);
		view.findViewById(R.id.near_btn_menu_filter).setOnClickListener(this);
	}

	private void initReceiver() {
		mGpsLocationReceiver = new GpsLocationReceiver();
		mFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so any "gps" broadcast while the activity
		// exists triggers a reload.
		mFilter.addAction("gps");
		registerReceiver(mGpsLocationReceiver, mFilter);
	}

	/**
	 * 获取列表,筛选,刷新
	 */
	private void loading() {
		String url;
		switch (currentType) {
		case TYPE_RECOMMEND:
			// The modes differ only in the action name that replaces the placeholder.
			url = mUrlParams.toString().replaceAll(
					METHOD_PLACEHOLDER, "getNearListByRecommend.action?page=" + page);
			new NearTask(this, terminationTaskImpl, false).execute(url);
			break;
		case TYPE_LOCATION:
			url = mUrlParams.toString().replaceAll(
					METHOD_PLACEHOLDER, "getNearListByLocation.action?page=" + page);
			new NearTask(this, terminationTaskImpl, false).execute(url);
			break;
		case TYPE_HOT:
			url = mUrlParams.toString().replaceAll(
					METHOD_PLACEHOLDER, "getNearListByIncome.action?page=" + page);
			new NearTask(this, terminationTaskImpl, false).execute(url);
			break;
		case TYPE_FILTER:
			// The filter is applied to a copy, so filter parameters never build up in the base URL
			// across loads; an unknown filter type adds no parameter.
			StringBuffer tmpUrl = new StringBuffer(mUrlParams);
			switch (mFilterType) {
			case 0:
				tmpUrl.append("&age=").append(mFilterValue);
				break;
			case 1:
				tmpUrl.append("&profession=").append(mFilterValue);
				break;
			case 2:
				tmpUrl.append("&birthday=").append(mFilterValue);
				break;
			}
			url = tmpUrl.toString().replaceAll(
					METHOD_PLACEHOLDER, "getNearList.action?page=" + page);
			new NearTask(this, terminationTaskImpl, false).execute(url);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGpsLocationReceiver != null) {
			unregisterReceiver(mGpsLocationReceiver);
		}

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	private boolean isAuthenticated() {
		String password = sharedPrefs.getString("password", "");
		// Only a non-empty stored password is checked, not the isLogin flag that onCreate uses.
		if (password.length() > 0)
			return true;
		else
			return false;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.near_btn_menu:
			if (mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			else
				mPopupWindow.showAsDropDown(mTopMenuRelativeLayout, 0, 8);
			break;
		case R.id.near_btn_refresh:
			// Refresh restarts the current mode from page 1 with an empty list.
			page = 1;
			adapter.clear();
			loading();
			break;
		case R.id.near_menu_regist:
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.near_menu_login:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.near_btn_menu_recommend:
			initData(TYPE_RECOMMEND, "推荐");
			break;
		case R.id.near_btn_menu_location:
			initData(TYPE_LOCATION, "位置");
			break;
		case R.id.near_btn_menu_hot:
			initData(TYPE_HOT, "人气");
			break;
		case R.id.near_btn_menu_filter:
			FilterDialog filterDialog = new FilterDialog(this);
			// The dialog starts on the current filter. On a choice, it closes, stores the type and
			// value, and switches to filter mode through initData.
			filterDialog.createDialog(new FilterDialog.OnFilterItemClick() {

				@Override
				public void onClick(int type, String filterValue,
						DialogInterface dialog) {
					dialog.dismiss();
					mFilterValue = filterValue;
					mFilterType = type;
					initData(TYPE_FILTER, "筛选");
				}
			}, mFilterType, mFilterValue);
			break;
		case R.id.near_btn_menu_find:
			Intent intent1 = new Intent(this, FindActivity.class);
			startActivity(intent1);
			mPopupWindow.dismiss();
			break;
		case R.id.list_foot_next_btn:
			// Requests the following page of the same mode.
			page++;
			loading();
			break;

		default:
			break;
		}
	}

	/**
	 * 首次初始化 清空列表数据,设置类型显示当前类型名字,设置类型,加载数据,隐藏筛选框
	 */
	private void initData(int type, String name) {
		page = 1;
		// The list is emptied before loading, so rows from the previous mode never mix with the
		// new ones; the popup is closed last.
		adapter.clear();
		currentType = type;
		titleView.setText(name);
		loading();
		mPopupWindow.dismiss();
	}

	class GpsLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String lat = intent.getStringExtra("lat");
			String lng = intent.getStringExtra("lng");
			// Missing values fall back to the defaults here and unparsable ones in the catch, so
			// parsing always ends with usable doubles.
			if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
				lat = GPS_LAT;
				lng = GPS_LNG;
			}

			double latValue;
			double lngValue;
			try {
				latValue = Double.parseDouble(lat);
				lngValue = Double.parseDouble(lng);
			} catch (NumberFormatException e) {
				lat = GPS_LAT;
				lng = GPS_LNG;
				latValue = Double.parseDouble(lat);
				lngValue = Double.parseDouble(lng);
			}

			// Only a latitude in (0, 90] and a longitude in (0, 180] are stored; for example, a
			// latitude of -33.8 fails, which leaves the stored location and the URL unchanged.
			if (latValue > 0.0 && latValue <= 90.0 && lngValue > 0
					&& lngValue <= 180.0) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("lat", lat);
				editor.putString("lng", lng);
				editor.commit();
				String params = mUrlParams.toString();
				// Replaces the text from "&lat=" up to, but not including, "&email=";
				// "&lat=1&lng=2&email=x" becomes "&lat=3&lng=4&email=x".
				mUrlParams.replace(params.indexOf("&lat="), params.indexOf("&email="), "&lat=" + lat + "&lng=" + lng);
			}

			// The list reloads even when the coordinates were rejected.
			page = 1;
			adapter.clear();
			loading();
		}
	}

	private TerminationTask terminationTaskImpl = new TerminationTask() {

		@Override
		public void onTermination(boolean isOnLoading, DataResult data) {
			// Only a loading result with message number 1 counts as success. An empty or null list
			// then shows a "no more data" toast, and any other result shows a "load failed" toast.
			if (isOnLoading && data.getMsgNo() == 1) {
				List<NearItem> recommend = (List<NearItem>) data
						.getDataResult();
				if (recommend != null && !recommend.isEmpty()) {
					adapter.setItems(recommend);
				} else
					Toast.makeText(NearActivity.this, "对不起，没有更多的数据了",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(NearActivity.this, "对不起，加载失败",
						Toast.LENGTH_SHORT).show();
		}
	};

}
