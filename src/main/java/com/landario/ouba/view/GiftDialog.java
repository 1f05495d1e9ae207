/*
 * Shows a titled grid dialog of gifts, fills it from the server in the background, and hands the
 * tapped gift and the dialog to an OnGiftItemClick callback. createDialog shows the dialog and
 * empties the adapter, so no list from an earlier opening appears. It then calls loading, whose
 * GetGiftTask reports back through a TerminationTask. The items field is shared between these
 * steps and is replaced by the loaded list.
 */
package com.landario.ouba.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landario.ouba.R;
import com.landario.ouba.adapter.GiftAdapter;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.GiftItem;
import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.dao.impl.ServerDaoImpl;
import com.landario.ouba.task.GetGiftTask;
import com.landario.ouba.task.TerminationTask;

import java.util.ArrayList;
import java.util.List;

public class GiftDialog {
	private static final String TAG = "GiftDialog";
	private Context context;
	private CustomDialog dialog;
	private GiftAdapter adapter;
	private List<GiftItem> items;
	private ServerDao serverDao;

	public GiftDialog(Context context) {
		this.context = context;

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"SHARE_PREFERENCES", Context.MODE_PRIVATE);
		serverDao = new ServerDaoImpl(sharedPrefs);

		adapter = new GiftAdapter(context);
		items = new ArrayList<GiftItem>();
	}

	/**
	 * mType is passed to GetGiftTask as text, so 2 is sent as "2".
	 */
	public void createDialog(final OnGiftItemClick itemClick, int mType) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.gift, null);
		GridView grid = (GridView) view.findViewById(R.id.gift_grid);
		grid.setAdapter(adapter);
		grid.setSelector(new ColorDrawable(0));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The dialog field is read when the tap happens, after create() has assigned it,
				// so the callback receives the open dialog.
				itemClick.onClick((GiftItem) adapter.getItem(position), dialog);
			}
		});
		builder.setTitle("请选择");
		builder.setContentView(view);
		dialog = builder.create();
		dialog.show();

		// 清空礼物容器
		items.clear();
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		// 加载礼物数据
		loading(mType);
	}

	private void loading(int mType) {
		TerminationTask task = new TerminationTask() {
			@Override
			public void onTermination(boolean isExecution, DataResult result) {
				if (isExecution) {
					// The unchecked cast assumes the task returns a list of GiftItem; a failed run
					// or a null or empty result leaves the grid showing the cleared list.
					items = (List<GiftItem>) result.getDataResult();
					// 初始化礼物容器
					if (null != items && items.size() > 0) {
						adapter.setItems(items);
					}
				}
			}
		};
		new GetGiftTask(context, task, false).execute(mType + "");
	}

	public interface OnGiftItemClick {
		void onClick(GiftItem item, DialogInterface dialog);
	}

}
