/*
 * Asks ServerDao for the client version and, given a version, shows a two-button CustomDialog
 * offering the update.
 */
package com.landario.ouba.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.landario.ouba.bean.ClientVersion;
import com.landario.ouba.bean.DataResult;
import com.landario.ouba.dao.ServerDao;
import com.landario.ouba.view.CustomDialog;

/**
 * 版本检查与升级提示
 */
public class UpdataApp {

	public static DataResult<ClientVersion> checkUpdataApp(ServerDao serverDao, Activity context) {
		return serverDao.getClientVersion(context);
	}

	/**
	 * 提示有新版本，确认后用浏览器打开下载地址
	 */
	public static void versionAlert(final ClientVersion clientVersion, final Activity context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("发现新版本");
		// CustomDialog renders the message with Html.fromHtml, so the description may carry HTML
		// markup.
		builder.setMessage(clientVersion.getUpdateDescription());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each listener dismisses the dialog itself, because CustomDialog's buttons only
				// forward clicks.
				dialog.dismiss();
				// ACTION_VIEW hands the URL to whichever app handles it, typically a browser.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clientVersion.getUpdateUrl())));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
