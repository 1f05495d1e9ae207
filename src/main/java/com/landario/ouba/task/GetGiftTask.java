/*
 * Fetches the gift list. params[0] is appended unencoded as the type parameter, and netGetGiftList
 * parses the reply into a list of GiftItem.
 */
package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.util.MyLog;

import java.util.List;

public class GetGiftTask extends BaseAsyncTask<List<GiftItem>> {

	public GetGiftTask(Context context, TerminationTask terminationTask,
			boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);
	}

	@Override
	protected DataResult<List<GiftItem>> doInBackground(
			String... params) {
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append("http://api.chatapp.example/ouba/getGiftList?");
		sbUrl.append("type=" + params[0]);

		MyLog.d(TAG, "url = " + sbUrl.toString());
		return httpContentDelegate.netGetGiftList(sbUrl.toString());
	}

}
