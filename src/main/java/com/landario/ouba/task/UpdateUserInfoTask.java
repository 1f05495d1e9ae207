/*
 * Updates one profile field for the account named by the stored email, which is URI-encoded.
 * params[0] is the field key, appended unencoded, and params[1] the new value, UTF-8 URL-encoded.
 * The full URL and the caller's class name are logged before netInteger sends the request and
 * parses the reply with the public parser type.
 */
package com.landario.ouba.task;

import android.content.Context;
import android.net.Uri;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.http.parser.JSONParser;
import com.landario.ouba.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateUserInfoTask extends BaseAsyncTask<Integer> {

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
		// Uri.encode escapes the at sign, so a@b becomes a%40b.
		sbUrl.append("email=" + Uri.encode(sharedPrefs.getString("email","")));
		sbUrl.append("&key="+params[0]);
		try {
			sbUrl.append("&value=" + URLEncoder.encode(params[1], "utf-8"));
		} catch (UnsupportedEncodingException e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		MyLog.d(TAG, "UpdateUserInfoTask url = " + sbUrl.toString());
		MyLog.d(TAG, "class name = " + mContext.getClass().getName());
		return httpContentDelegate.netInteger(sbUrl.toString(),
				JSONParser.PUBLIC_INTEGER_TYPE, mContext);
	}

}
