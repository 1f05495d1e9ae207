/*
 * Asks the server whether the user id in params[0] is valid. The id is sent with an auth value
 * that HelpUtils.getMD5Auth derives from that same id. The boolean reply is parsed with the usual
 * boolean parser type.
 */
package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.http.parser.JSONParser;
import com.landario.ouba.util.HelpUtils;

/**
 *判断用户是否是合法用户
 * 
 * 
 */
public class UserEnableTask extends BaseAsyncTask<Boolean> {
	public UserEnableTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);
	}

	@Override
	protected DataResult<Boolean> doInBackground(String... params) {
		String token = HelpUtils.getMD5Auth(params[0]);
		String url = "http://api.chatapp.example/ouba/isValidUser?userid="+params[0]+"&auth="+token;
		return httpContentDelegate.netBoolean(url, JSONParser.PARSER_BOOLEAN_USUAL_TYPE);
	}

}
