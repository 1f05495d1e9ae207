/*
 * Logs in with the email in params[0] and the password in params[1], each URI-encoded, plus the
 * installed version name. netInteger parses the reply with the login parser type into an integer
 * result.
 */
package com.landario.ouba.task;

import android.content.Context;
import android.net.Uri;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.http.parser.JSONParser;
import com.landario.ouba.util.HelpUtils;

public class LoginTask extends BaseAsyncTask<Integer> {
	/**
	 * A separate copy of the context, because the base class keeps its own context field private.
	 */
	private Context mContext;

	public LoginTask(Context context, TerminationTask terminationTask,
			boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);
		mContext = context;
	}

	@Override
	protected DataResult<Integer> doInBackground(
			String... params) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append("http://json-linux.chatapp.example:8080/ouba/");
		sbUrl.append("login.action?email=" + Uri.encode(params[0]));
		sbUrl.append("&password=" + Uri.encode(params[1]));
		sbUrl.append("&version=" + HelpUtils.getVersionName(mContext));
		return httpContentDelegate.netInteger(sbUrl.toString(),
				JSONParser.LOGIN_INTEGER_TYPE, mContext);
	}

}
