/*
 * Sets a date-valued profile field with a date picker that opens at 1 January 1990. Each change of
 * date rebuilds dateValue as a zero-padded yyyy-MM-dd string. Submit sends the intent's key and
 * that string through UpdateUserInfoTask. On success it stores the string in shared preferences
 * under the same key and closes.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.task.TerminationTask;
import com.landario.ouba.task.UpdateUserInfoTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 日期选择界面
 */
public class SetsDateActivity extends BaseActivity {
	
	private DatePicker datePicker; //日期选择器

	private String key; 	//key标识

	/**
	 * Stays null until the picker reports a change, so submitting the untouched default date does
	 * nothing.
	 */
	private String dateValue; //日期值
	
	/* 请求并发送请求的状态标识 */
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_ERROR = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		
		setContentView(R.layout.activity_sets_date);
		
		((Button) findViewById(R.id.sets_date_btn_return)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		String title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		
		((TextView) findViewById(R.id.sets_date_title)).setText(title);
		
		datePicker = (DatePicker) findViewById(R.id.sets_date_edit);
		// Months are zero-based here, so 0 is January.
		datePicker.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				// Example: year 1990, monthOfYear 8 and day 5 give "09" and "05", so dateValue is
				// "1990-09-05".
				String month = String.valueOf(monthOfYear + 1);
				if (month.length() == 1) {
					month = "0" + month;
				}
				
				String day = String.valueOf(dayOfMonth);
				if (day.length() == 1) {
					day = "0" + day;
				}
				
				dateValue = year + "-" + month + "-" + day;
			}
		});
		
		((Button) findViewById(R.id.sets_date_btn_submit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateValue == null) {
					return;
				}
				new UpdateUserInfoTask(SetsDateActivity.this, new TerminationTask() {

					@Override
					public void onTermination(boolean b, DataResult result) {
						if (b) {
							// The stored value is the same string the update task was given.
							sharedPrefs.edit().putString(key, dateValue).commit();
							toast("恭喜您，设置成功", Toast.LENGTH_SHORT);
							finish();
						} else {
							toast("对不起，操作失败", Toast.LENGTH_SHORT);
						}
					}
					
				}, false).execute(key, dateValue);
			}
			
		});
		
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
	
}
