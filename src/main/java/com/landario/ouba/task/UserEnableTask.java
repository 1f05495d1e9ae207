package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.util.HelpUtils;

/**
 *判断用户是否是合法用户
 * 
 * 
 */
public class UserEnableTask<Boolean> extends BaseAsyncTask<Boolean> {
	public UserEnableTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);
	}

	@Override
	protected DataResult<Boolean> doInBackground(String... params) {
		String token = HelpUtils.getMD5Auth(params[0]);
		String url = "http://api.chatapp.example/ouba/isValidUser?userid="+params[0]+"&auth="+token;
		DataResult<Boolean> result = (DataResult<Boolean>) httpContentDelegate.netBoolean(url, 0);
		return result;
	}

}
