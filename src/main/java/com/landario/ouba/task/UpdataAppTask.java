/*
 * Checks the server for a newer app version and shows the update prompt if there is one.
 * doInBackground hands off to UpdataApp.checkUpdataApp with a ServerDao built on the shared
 * preferences. onPostExecute then compares the returned versionCode with the installed one. The
 * isShowProgress flag marks a check the user started: it controls both the waiting dialog and the
 * already-up-to-date toast.
 */
package com.landario.ouba.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.landario.ouba.bean.ClientVersion;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.dao.impl.ServerDaoImpl;
import com.landario.ouba.util.HelpUtils;
import com.landario.ouba.util.UpdataApp;

/**
 * 更新检测更新异步任务
 * 
 * 
 */
public class UpdataAppTask extends AsyncTask<Void, Void, DataResult<ClientVersion>> {

	private ProgressDialog mProgressDialog;
	private boolean isShowProgress = false;// 是否显示等待加载框
	private Activity mContext;
	private ServerDao serverDao;
	private SharedPreferences sharedPrefs;

	/**
	 * @param context
	 * @param isShowProgress
	 *            是否显示等待加载提示框
	 */
	public UpdataAppTask(Activity context, boolean isShowProgress) {
		mContext = context;
		sharedPrefs = mContext.getSharedPreferences(
				"SHARE_PREFERENCES", Context.MODE_PRIVATE);
		serverDao = new ServerDaoImpl(sharedPrefs);
		this.isShowProgress = isShowProgress;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		if (isShowProgress) {
			// The dialog is created only once and shown only when it is not already visible.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage("正在检查最新版本……");

			}
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();

			}
		}

	}

	@Override
	protected DataResult<ClientVersion> doInBackground(Void... params) {
		return UpdataApp.checkUpdataApp(serverDao, mContext);
	}

	@Override
	protected void onPostExecute(DataResult<ClientVersion> result) {
		super.onPostExecute(result);
		if (isShowProgress && mProgressDialog != null) {
			mProgressDialog.dismiss();

		}
		// msgNo 1 means the server returned version data. For example, a server versionCode of 5
		// against an installed 4 opens the update alert. A 4 against a 4 only toasts, and only
		// when the check was user-started.
		if (result != null && result.getMsgNo() == 1) {
			ClientVersion clientVersion = result.getDataResult();
			if (clientVersion.getVersionCode() > HelpUtils
					.getVersionCode(mContext)) {
				UpdataApp.versionAlert(clientVersion, mContext);

			} else {
				if (isShowProgress)
					Toast.makeText(mContext, "当前版本为最新版，无需升级！", Toast.LENGTH_SHORT)
							.show();

			}

		} else {
			// A null result is reported as a network failure. A non-null result with any other
			// msgNo is dropped without a message.
			if (result == null)
				Toast.makeText(mContext, "由于网络问题未能获取到升级信息",
						Toast.LENGTH_SHORT).show();

		}

	}

}
