package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.util.MyLog;

public class UpdateUserInfoTask<Integer> extends BaseAsyncTask<Integer> {

	private Context mContext;

	public UpdateUserInfoTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);
		mContext = context;
	}

	@Override
	protected DataResult<Integer> doInBackground(
			String... params) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append("http://api.chatapp.example/ouba/updateUser?");
		sbUrl.append("email=" + sharedPrefs.getString("email",""));
		sbUrl.append("&key="+params[0]);
		sbUrl.append("&value=" + params[1]);
		MyLog.d(TAG, "UpdateUserInfoTask url = " + sbUrl.toString());
		MyLog.d(TAG, "class name = " + mContext.getClass().getName());
		return (DataResult<Integer>) httpContentDelegate.netInteger(sbUrl.toString(),
				2, mContext);
	}

}
