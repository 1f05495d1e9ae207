/*
 * Loads the friend list from a complete URL that the caller builds and passes as params[0];
 * nothing is appended here.
 */
package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.NearItem;

import java.util.List;

public class NearTask extends BaseAsyncTask<List<NearItem>> {

	public NearTask(Context context, TerminationTask terminationTask,
			boolean isShowProgress) {
		super(context, terminationTask, isShowProgress);

	}

	@Override
	protected DataResult<List<NearItem>> doInBackground(
			String... params) {
		String url = params[0];
		return httpContentDelegate.netFindFriendList(url);
	}

}
