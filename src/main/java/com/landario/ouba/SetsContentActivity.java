/*
 * Edits one text-valued profile field, with the title, preference key and starting value supplied
 * by the caller's intent. Submit trims the text and ignores it when empty. For a birthday key it
 * also requires a strict yyyy-MM-dd date. It then sends key and value through UpdateUserInfoTask.
 * Only on a successful result is the value written to shared preferences under the same key and
 * the screen closed, which the settings screen picks up when it resumes.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.bean.DataResult;
import com.landario.ouba.task.TerminationTask;
import com.landario.ouba.task.UpdateUserInfoTask;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 内容设置界面
 */
public class SetsContentActivity extends BaseActivity {
	
	private EditText editText; //编辑框

	/**
	 * Preference key from the intent. It names both the server field sent and the preference
	 * written.
	 */
	private String key; 	//key标识

	/* 请求并发送请求的状态标识 */
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_ERROR = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		
		setContentView(R.layout.activity_sets_content);
		
		((Button) findViewById(R.id.sets_content_btn_return)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		String title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		
		((TextView) findViewById(R.id.sets_content_title)).setText(title);
		
		editText = (EditText) findViewById(R.id.sets_content_edit);
		editText.setText(getIntent().getStringExtra("value"));
		
		((Button) findViewById(R.id.sets_content_btn_submit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String content = editText.getText().toString().trim();
				// A blank entry does nothing, so this screen cannot set a field to empty.
				if (content.length() == 0) {
					return;
				}
				
				if (key.equals("birthday")) {
					try {
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						// Strict, and the whole text must be the date: "2000-13-01" and
						// "2000-01-01abc" are refused.
						dateFormat.setLenient(false);
						ParsePosition position = new ParsePosition(0);
						// parse returns null on a bad date instead of throwing, and stops at the
						// first unparsed character. For "2000-01-01abc" the index is 10 against a
						// length of 13, so it is refused. Both failures become a ParseException so
						// one catch shows the format toast.
						if (dateFormat.parse(content, position) == null || position.getIndex() < content.length()) {
							throw new ParseException(content, position.getIndex());
						}
					} catch (Exception e) {
						toast("格式不对", Toast.LENGTH_SHORT);
						return;
					}
				}
				
				new UpdateUserInfoTask(SetsContentActivity.this, new TerminationTask() {

					@Override
					public void onTermination(boolean b, DataResult dataResult) {
						if (b) {
							sharedPrefs.edit().putString(key, content).commit();
							toast("恭喜您，设置成功", Toast.LENGTH_SHORT);
							finish();
						} else {
							// On failure nothing is stored and the screen stays open for another
							// try.
							toast("对不起，操作失败", Toast.LENGTH_SHORT);
						}
					}
					
				}, false).execute(key, content);
				
			}
			
		});
		
		TextView noteView = (TextView) findViewById(R.id.sets_content_note);
		// Only the birthday key shows the format hint; other keys hide the note.
		if (key.equals("birthday")) {
			noteView.setText("参考格式:1990-01-01");
		} else {
			noteView.setVisibility(View.GONE);
		}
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
