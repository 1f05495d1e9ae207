/*
 * Base for the app's network tasks. A subclass overrides doInBackground to build a request URL and
 * call the shared HTTP agent. This class shows an optional cancelable dialog before the work, then
 * on the UI thread closes it, treats msgNo 1 as success and hands the result to the
 * TerminationTask callback. The constructor sets the SharedPreferences handle and the HTTP agent
 * for subclasses to use.
 */
package com.landario.ouba.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.landario.ouba.R;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.http.HttpServerAgent;
import com.landario.ouba.http.HttpServerAgentImpl;
import com.landario.ouba.util.MyLog;

/**
 * 父类异步任务,完成网络连接状态判断，数据显示等等功能的封装
 * 
 * 
 */
public class BaseAsyncTask<T> extends AsyncTask<String, Void, DataResult<T>> {

	// 成功时msgNo的值
	private static final int SUCCESS_STATUS = 1;

	public static final String TAG = "BaseAsyncTask";

	private ProgressDialog mProgress;

	// 是否是显示进度条
	private boolean showProgress;
	// 成功与失败回调接口
	private TerminationTask mTerminationTask;
	// 上下文对象
	private Context mContext;
	// HTTP抽象类
	protected HttpServerAgent httpContentDelegate;
	protected SharedPreferences sharedPrefs;

	/**
	 * Creates a task with no callback, so onPostExecute reports nothing and shows no toast.
	 */
	public BaseAsyncTask(Context context, boolean isShowProgress) {
		this(context, null, isShowProgress);

	}

	public BaseAsyncTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress) {
		mContext = context;
		mTerminationTask = terminationTask;
		showProgress = isShowProgress;
		sharedPrefs = context.getSharedPreferences(
				"SHARE_PREFERENCES", Context.MODE_PRIVATE);
		httpContentDelegate = HttpServerAgentImpl.getInstance();

	}

	@Override
	protected void onPreExecute() {

		if (showProgress) {
			mProgress = new ProgressDialog(mContext);
			mProgress.setMessage(mContext.getString(R.string.processing));
			// Cancelling the dialog, for example with the back key, also cancels the task, so
			// AsyncTask runs onCancelled instead of onPostExecute.
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					BaseAsyncTask.this.cancel(true);

				}
			});
			mProgress.show();
		}
	}

	@Override
	protected void onPostExecute(DataResult<T> result) {
		try {
			// The dialog exists only when showProgress was true. An IllegalArgumentException from
			// cancel is logged, not rethrown.
			if (mProgress != null) {
				mProgress.cancel();
			}
		} catch (IllegalArgumentException e) {
			MyLog.e(TAG, "Got Exception", e);
		}
		boolean isSuccess = false;

		if (SUCCESS_STATUS == result.getMsgNo()) {
			isSuccess = true;
		}
		// Toasts appear only when a callback is present, and always after the callback has run.
		if (mTerminationTask != null) {
			mTerminationTask.onTermination(isSuccess, result);
			
			// HTTP 200 means the request reached the server
			if (result.getNetStatus() != 200) {
				Toast.makeText(mContext, "网络不顺畅", Toast.LENGTH_SHORT).show();
			} else {
				// When the server answered with HTTP 200 but msgNo is not 1, its message is
				// toasted, unless the message is the literal text null.
				if (!isSuccess)
				if(!"null".equals(result.getMessage()))
					Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	protected DataResult<T> doInBackground(String... params) {

		return null;

	}

}
