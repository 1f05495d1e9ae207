package com.landario.ouba;

import android.view.KeyEvent;
import android.widget.Toast;

/**
 * MainActivity主页基类（两次退出）
 * 
 * 1.mExitTime为事件记录的时间
 * 
 * 2.onKeyDown  keyCode == KeyEvent.KEYCODE_BACK 两次退出的事件
 * 
 */
public class MainTabBaseActivity extends BaseActivity {

	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first back press always shows the toast; a second
			// press within 2000 ms exits.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				toast("再按一次将退出【" + getString(R.string.app_name) + "】", Toast.LENGTH_SHORT);
				mExitTime = System.currentTimeMillis();
			} else {
				MainApplication.clearAllActivity();
				finish();
			}
			return true;
		}
		// Other keys, such as volume, keep their usual handling.
		return super.onKeyDown(keyCode, event);
	}
}
