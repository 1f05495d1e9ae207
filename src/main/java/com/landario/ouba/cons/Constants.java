/*
 * Resolves the app's storage root once and derives three cache folder paths from it, each created
 * on disk and ending in a slash so callers can append a file name directly. init must run before
 * any path is read, since the fields stay null until then.
 */
package com.landario.ouba.cons;

import android.content.Context;

import com.landario.ouba.R;

import java.io.File;

/**
 * 常量：应用自己的缓存目录（均以"/"结尾，MainApplication 启动时创建）与等级图标
 */
public class Constants {

	/** 应用存储根目录 */
	public static String SDCARD_PATH;
	/** 聊天文件（图片、语音）缓存 */
	public static String CAHCE_FILE;
	/** 头像缓存 */
	public static String CAHCE_ICON;
	/** 相册缓存 */
	public static String CAHCE_PHOTO;

	public static void init(Context context) {
		// Falls back to internal storage when external storage is unavailable.
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		SDCARD_PATH = folder(root, "");
		CAHCE_FILE = folder(root, "file");
		CAHCE_ICON = folder(root, "icon");
		CAHCE_PHOTO = folder(root, "photo");
	}

	private static String folder(File root, String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 等级图标：等级 1 到 3 各有一枚，其余等级用第一枚
	 */
	public static int getLevelIcon(String level) {
		if ("3".equals(level))
			return R.drawable.icon_rank_3;
		if ("2".equals(level))
			return R.drawable.icon_rank_2;
		return R.drawable.icon_rank_1;
	}
}
