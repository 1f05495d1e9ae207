/*
 * Lets the user set one profile field, named by the "key" extra, by choosing from a two-level list
 * or by typing into the edit box. The first load uses parentId "0". Tapping an item while still at
 * that level stores its id as parentId and loads its children. Every tap copies the item's name
 * into the edit box. Submit sends key and the trimmed text through UpdateUserInfoTask, and on
 * success saves the same pair in shared preferences and closes. The list task's last flag is false
 * only when key is "region".
 */
package com.landario.ouba;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.adapter.SelectAdapter;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.bean.SelectItem;
import com.landario.ouba.task.ProfessionOrRegionListTask;
import com.landario.ouba.task.TerminationTask;
import com.landario.ouba.task.UpdateUserInfoTask;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 通用选择页
 */
public class SetsSelectActivity extends BaseActivity {
	/**
	 * parentId "0" marks the top level. After the first tap it holds that item's id and is never
	 * reset, so later taps only fill the text.
	 */
	private String key, parentId = "0";

	/**
	 * 设置资料列表
	 */
	private GridView gridView;
	private SelectAdapter adapter;
	private List<SelectItem> items;

	/**
	 * 共用信息
	 */
	private EditText editText;

	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_LOADING = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);

		setContentView(R.layout.activity_sets_select);

		// 按钮初始化
		Button btnReturn = (Button) findViewById(R.id.sets_select_btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 列表
		String title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		TextView mTitle = (TextView) findViewById(R.id.sets_select_title);
		mTitle.setText(title);

		gridView = (GridView) findViewById(R.id.sets_select_grid);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectItem item = (SelectItem) adapter.getItem(position);

				// Only a tap at the top level drills down. For example, picking a top item with id
				// "12" loads the items whose parent is "12".
				if (parentId.equals("0")) {
					parentId = item.getId();
					loading();
				}
				editText.setText(item.getName());
			}
		});
		// The adapter is assigned after the listener but before the screen is shown, so any tap
		// finds it set.
		adapter = new SelectAdapter(this);
		gridView.setAdapter(adapter);

		// 建议输入框
		editText = (EditText) findViewById(R.id.sets_select_edit);
		editText.setText(getIntent().getStringExtra("value"));

		// 提交按钮
		Button btnSubmit = (Button) findViewById(R.id.sets_select_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = editText.getText().toString().trim();
				// Input that is empty after trimming is ignored with no message.
				if (content.length() != 0) {
					new UpdateUserInfoTask(
							SetsSelectActivity.this, new TerminationTask() {
								@Override
								public void onTermination(boolean isSuccess,
										DataResult data) {
									if (isSuccess) {
										// The value is saved locally only after the server
										// accepted it, under the same key sent to the server.
										sharedPrefs.edit().putString(key, content)
												.commit();
										toast("恭喜您，设置成功", Toast.LENGTH_SHORT);
										finish();
									} else {
										toast("对不起，操作失败", Toast.LENGTH_SHORT);
									}
								}
							}, false).execute(key, content);
				}
			}
		});

		// Initial load of the top-level list with parentId "0".
		loading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void loading() {
		new ProfessionOrRegionListTask(this,
				new TerminationTask() {
					@Override
					public void onTermination(boolean isSuccess, DataResult data) {
						if (isSuccess) {
							items = (List<SelectItem>) data.getDataResult();
							// A null or empty result leaves the adapter showing its previous
							// items, so an item with no children keeps the top-level list on
							// screen.
							if (items != null && items.size() > 0) {
								adapter.setItems(items);
							}
						} else {
							toast("获取列表失败", Toast.LENGTH_SHORT);
						}
					}

				}, false, !key.equals("region")).execute(parentId);
	}
}
