/*
 * Sends a gift from the logged-in user, whose id comes from the stored id preference, to the user
 * in params[0]. params[1] is the payValue and params[2] the giftId, all appended unencoded.
 * netInteger parses the reply with the gift-sending parser type.
 */
package com.landario.ouba.task;

import android.content.Context;
import android.content.Intent;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.http.parser.JSONParser;

public class SendMessageOrGifTask extends BaseAsyncTask<Integer> {

	private Context mContext;

	public SendMessageOrGifTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress, Intent intent) {
		super(context, terminationTask, isShowProgress);
		mContext = context;
	}

	@Override
	protected DataResult<Integer> doInBackground(
			String... params) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append("http://api.chatapp.example/ouba/sendGift?");
		sbUrl.append("fromId=" + sharedPrefs.getString("id",""));
		sbUrl.append("&toId="+params[0]);
		sbUrl.append("&payValue="+params[1]);
		sbUrl.append("&giftId="+params[2]);
		return httpContentDelegate.netInteger(sbUrl.toString(),
				JSONParser.SEND_GIF_INTEGER_TYPE, mContext);
	}

}
