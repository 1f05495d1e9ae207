/*
 * Shows the account screen, choosing between a normal-user panel and a master panel from the
 * "role" preference. onCreate wires the buttons present on both panels and draws once from
 * whatever sharedPrefs already holds. onResume then starts a background fetch through
 * serverDao.getAccount, and the handler redraws on success or toasts on failure. Every figure on
 * screen is read from sharedPrefs, not from the fetch result itself. The logout button stops the
 * service, ends the server session and clears every stored preference before moving to
 * NearActivity.
 */
package com.landario.ouba;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.xmpp.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class AccountActivity extends MainTabBaseActivity {
	private static final int STATE_ERROR = 0;
	private final static int STATE_SUCCESS = 1;

	/**
	 * Created while the activity is being built on the main thread, so this Handler is bound to
	 * the main looper. loading() posts to it from a worker thread, and the view changes here run
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_ERROR:
				toast("对不起，刷新失败", Toast.LENGTH_SHORT);
				break;
			case STATE_SUCCESS:
				initView();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		setContentView(R.layout.activity_account);

		((Button) findViewById(R.id.account_btn_message_notification))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(AccountActivity.this,
								AlertActivity.class);
						startActivity(i);
					}
				});

		((Button) findViewById(R.id.account_btn_black_list))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(AccountActivity.this,
								BlackActivity.class);
						startActivity(i);
					}
				});

		((Button) findViewById(R.id.account_btn_check_version))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(AccountActivity.this,
								VersionActivity.class);
						startActivity(i);
					}
				});

		((Button) findViewById(R.id.account_btn_logout))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// services stop
						ServiceManager sm = new ServiceManager(
								AccountActivity.this);
						sm.stopService();
						// logout
						serverDao.logout();
						// clear shareprf
						try {
							SharedPreferences.Editor edit = sharedPrefs.edit();
							// Removes every key in the snapshot from getAll() through one editor,
							// so nothing from the signed-out account stays stored. Any failure is
							// only printed, and the code still goes on to NearActivity.
							Set<String> keys = sharedPrefs.getAll().keySet();
							for (String key : keys) {
								edit.remove(key);
							}
							edit.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// finish
						Intent i = new Intent(AccountActivity.this,
								NearActivity.class);
						// finish() drops this screen, so Back from NearActivity does not come back
						// to the logged-out account page.
						startActivity(i);
						finish();
					}
				});
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, including right after onCreate, so the screen first shows cached
		// values and then refreshes. Coming back from recharge, payment or other pages also
		// refreshes it.
		loading();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void loading() {
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread. Only a result of exactly 1 counts as success; any
				// other value, for example 0 or -1, is reported as a refresh failure.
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
	 * Called from onCreate and after each successful refresh. Each call hides one panel, shows the
	 * other and sets fresh click listeners, which replace the earlier ones rather than adding
	 * more.
	 */
	private void initView() {
		// A missing role falls back to "0", so an unset role gets the normal panel, while any
		// other string, for example "1", shows the master panel.
		String role = sharedPrefs.getString("role", "0");
		if (role.equals("0")) {
			((LinearLayout) findViewById(R.id.account_normal_layout))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.account_master_layout))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.account_normal))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the summary area starts another getAccount refresh, the same
							// one onResume runs.
							loading();
						}
					});
			((Button) findViewById(R.id.account_btn_recharge))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(AccountActivity.this, RechargeWebViewActivity.class);
							startActivity(i);
						}
					});
			((Button) findViewById(R.id.account_btn_buy_log))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(AccountActivity.this,
									ConsumeActivity.class);
							startActivity(i);
						}
					});

        	((Button) findViewById(R.id.account_btn_master_invent)).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(AccountActivity.this, InventActivity.class);
                    startActivity(i);
                }
            });

			TextView currentGold = ((TextView) findViewById(R.id.account_current_gold));
			// goldCoin defaults to "0", so an empty store reads as a zero balance, with the gold
			// icon drawn at the right end of the text.
			currentGold.setText("账户可用余额："
					+ sharedPrefs.getString("goldCoin", "0") + " ");
			currentGold.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.icon_gold), null);

		} else {
			((LinearLayout) findViewById(R.id.account_master_layout))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.account_normal_layout))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.account_master))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							loading();
						}
					});
			((Button) findViewById(R.id.account_btn_sale_log))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(AccountActivity.this,
									SaleActivity.class);
							startActivity(i);
						}
					});
			((Button) findViewById(R.id.account_btn_pay_modify))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(AccountActivity.this,
									PaymentActivity.class);
							i.putExtra("update", false);
							startActivity(i);
						}
					});
			// account info
			
			TextView masteGold = ((TextView) findViewById(R.id.account_current_master_gold));
			// Same balance rule as the normal panel. The share-ratio line after it uses
			// divideScale with an empty default, so a missing value shows only "%".
			masteGold.setText("账户可用余额："
					+ sharedPrefs.getString("goldCoin", "0") + " ");
			masteGold.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.icon_gold), null);
			
			((TextView) findViewById(R.id.account_current_master_devide))
					.setText("分成比例："
							+ sharedPrefs.getString("divideScale", "") + "%");
			
			TextView masterState = (TextView) findViewById(R.id.account_current_master_state);
			masterState.setText("账户状态：开通 ");
			// masterLevel, defaulting to "0", is turned into a drawable id by
			// Constants.getLevelIcon and shown beside the fixed "open" status text.
			masterState.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(Constants.getLevelIcon(sharedPrefs.getString("masterLevel", "0"))), null);
		}
	}
}
