/*
 * Shows the user's sales figures read from shared preferences: chat days, total income, and income
 * and counts for gifts and messages. onCreate fills the views from whatever is already stored.
 * Each onResume starts a background account fetch through serverDao. When the fetch returns 1, the
 * handler calls initView again to redraw from the stored values; any other result gives an error
 * toast.
 */
package com.landario.ouba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/*
 * <pre>
 * 销售详情
 * </pre>
 */
public class SaleActivity extends BaseActivity {
	private static final int STATE_ERROR = 0;
	private static final int STATE_SUCCESS = 1;

	/**
	 * 创建一个handler对象，然后与线程结合，利用线程响应处理Handler消息队列中的消息
	 */
	private Handler handler = new Handler() {
		/* 通过handleMessage方法处理消息 */
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread and receives only the codes that loading posts, so view
			// updates stay off the worker thread.
			switch (msg.what) {
			case STATE_ERROR:
				toast("对不起，更新失败", Toast.LENGTH_SHORT);
				break;
			case STATE_SUCCESS:
				initView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 提交异常报告客户端服务器---umeng
		MobclickAgent.onError(this);

		// 应用中activity添加集合
		MainApplication.addActivity(this);

		this.setContentView(R.layout.activity_sale);

		initView();
	}

	// 界面进入
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to this screen, not only the first, so a failing fetch shows the
		// error toast again on each resume.
		loading();
	}

	// 页面切出
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 网络加载
	private void loading() {
		new Thread() {
			public void run() {
				// Network call kept off the main thread; any value other than 1 counts as failure.
				int result = serverDao.getAccount();
				if (result == 1) {
					handler.sendEmptyMessage(STATE_SUCCESS);
				} else {
					handler.sendEmptyMessage(STATE_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Called from onCreate and again after each successful fetch; it only reads preferences and
	 * sets texts, so a repeat call replaces the texts and the return listener.
	 */
	private void initView() {
		// 返回按钮
		Button returnBtn = (Button) findViewById(R.id.sale_btn_return);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 聊天天数展示页面
		TextView saleChatSumTextView = (TextView) findViewById(R.id.sale_chat_sum);
		// Chat days fall back to "0" when the key is missing; the other figures show only their
		// label and unit in that case.
		saleChatSumTextView.setText("聊天天数："
				+ sharedPrefs.getString("chatDays", "0") + "天");

		// 总收入面板
		TextView saleTotalGoldTextView = (TextView) findViewById(R.id.sale_total_gold);
		saleTotalGoldTextView.setText("总收入："
				+ sharedPrefs.getString("totalIncome", "")
				+ "金币");

		// 收礼金币面板
		TextView saleGiftGoldTextView = (TextView) findViewById(R.id.sale_gift_gold);
		saleGiftGoldTextView
				.setText(sharedPrefs.getString("reciveGiftValue",
						"") + "金币");

		// 收礼个数
		TextView saleGiftSumTextView = (TextView) findViewById(R.id.sale_gift_sum);
		saleGiftSumTextView.setText("收礼："
				+ sharedPrefs.getString("reciveGiftNumber", "")
				+ "件");

		// 消息面板
		TextView saleMessageGoldTextView = (TextView) findViewById(R.id.sale_message_gold);
		saleMessageGoldTextView
				.setText(sharedPrefs.getString("incomeValue", "")
						+ "金币");

		TextView saleMessageSumTextView = (TextView) findViewById(R.id.sale_message_sum);
		saleMessageSumTextView.setText("销售消息数："
				+ sharedPrefs.getString("incomeNumber", "")
				+ "条");
	}
}
