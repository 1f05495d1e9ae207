package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;

public class UpdateMasterTask<Integer> extends BaseAsyncTask<Integer> {

	private Context mContext;

	public UpdateMasterTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);
		mContext = context;
	}

	@Override
	protected DataResult<Integer> doInBackground(
			String... params) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append("http://api.chatapp.example/ouba/updateMaster?");
		sbUrl.append("userId=" + sharedPrefs.getString("id",""));
		sbUrl.append("&key="+params[0]);
		sbUrl.append("&value=" + params[1]);
		return (DataResult<Integer>) httpContentDelegate.netInteger(sbUrl.toString(),
				2, mContext);
	}

}
