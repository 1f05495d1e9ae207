/*
 * Loads a selectable list of either professions or regions, picked by the flag given at
 * construction. Both requests send params[0], unencoded, as parentId. Both replies go through the
 * same netProfessionList call, which turns them into SelectItem lists.
 */
package com.landario.ouba.task;

import android.content.Context;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.util.MyLog;

import java.util.List;

public class ProfessionOrRegionListTask extends
		BaseAsyncTask<List<SelectItem>> {

	private Context mContext;
	private boolean isProfesion = true;

	public ProfessionOrRegionListTask(Context context,
			TerminationTask terminationTask, boolean isShowProgress,
			boolean isProfesion) {
		super(context, terminationTask, isShowProgress);
		mContext = context;
		this.isProfesion = isProfesion;

	}

	@Override
	protected DataResult<List<SelectItem>> doInBackground(
			String... params) {
		StringBuffer sbUrl = new StringBuffer();
		// true picks the profession list, false the region list.
		if (isProfesion)
			sbUrl.append("http://api.chatapp.example/ouba/getProfessionList?");
		else
			sbUrl.append("http://api.chatapp.example/ouba/getRegionList?");
		sbUrl.append("parentId=" + params[0]);

		MyLog.d(TAG, "url = " + sbUrl.toString());
		return httpContentDelegate.netProfessionList(sbUrl.toString());
	}

}
