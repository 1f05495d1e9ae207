/*
 * Shows the recharge page in a WebView for the signed-in user. onCreate reads the stored user id
 * and sets the WebView up for fitted, zoomable pages with JavaScript. It then loads the payment
 * page with that id as the userid query parameter. A page client shows the progress bar when a
 * page starts and hides it when the page finishes, and a chrome client feeds the bar the load
 * percentage in between, so all three callbacks drive the same bar.
 */
package com.landario.ouba;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

/*
 * 充值中心WebView页面--充值时所用界面
 */
public class RechargeWebViewActivity extends BaseActivity {
	private String id;
	private WebView mRechargeWebView = null;
	private ProgressBar mWebViewLoadingProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MainApplication.addActivity(this);
		this.setContentView(R.layout.activity_recharge_webview);

		// The id is read only once, here, so if the stored id changes later the loaded URL keeps
		// the old one until the activity is created again.
		id = sharedPrefs.getString("id", "");

		findViewById(R.id.recharge_btn_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						onBackPressed();
					}
				});

		mWebViewLoadingProgressBar = (ProgressBar) findViewById(R.id.pbWebViewLoading);

		mRechargeWebView = (WebView) findViewById(R.id.wvRecharge);
		mRechargeWebView.getSettings().setUseWideViewPort(true); // 设定支持viewport
		// Together with the wide viewport, this zooms the page out on first load so its full width
		// fits the screen.
		mRechargeWebView.getSettings().setLoadWithOverviewMode(true);
		mRechargeWebView.getSettings().setJavaScriptEnabled(true);
		mRechargeWebView.getSettings().setSupportZoom(true); // 设定支持缩放
		mRechargeWebView.getSettings().setBuiltInZoomControls(true);

		mRechargeWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mWebViewLoadingProgressBar.setVisibility(View.VISIBLE);
				return;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebViewLoadingProgressBar.setVisibility(View.GONE);
				return;
			}
		});

		mRechargeWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Receives values from 0 to 100 while a page loads; onPageFinished hides the bar
				// afterwards whatever the last value was.
				mWebViewLoadingProgressBar.setProgress(progress);
				return;
			}
		});

		String url = "http://server.example/payment.php?userid=" + this.id;
		mRechargeWebView.loadUrl(url);
	}

	// 界面进入
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 页面切出
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
