/*
 * Stand-alone helpers: MD5 and a keyed request signature built on Md5Tool, and an email format
 * check. It also looks up the package version and channel, falling back to 0 or empty text on
 * failure, and masks server-supplied words in displayed text.
 */
package com.landario.ouba.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.landario.ouba.tool.Md5Tool;

import org.json.JSONArray;

import java.util.regex.Pattern;

/**
 * 通用工具：版本、渠道、接口签名、邮箱校验、敏感词过滤
 */
public class HelpUtils {

	private static final String TAG = "HelpUtils";

	/** 接口签名密钥，与服务器约定 */
	private static final String AUTH_KEY = "ouba";

	/**
	 * Whole-string match: a local part of letters, digits and ._%+-, then an @. After that comes a
	 * domain of letters, digits, dots and hyphens, then a final dot and at least two letters. A
	 * domain with no dot fails, and so does not-an-email.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static String getMD5(String str) {
		return new Md5Tool().getMD5Str(str);
	}

	/** 接口签名：参数加密钥的 MD5 */
	public static String getMD5Auth(String str) {
		// The secret is appended after the text and the hex digest of the whole string is the
		// signature, so both sides must join in the same order.
		return getMD5(str + AUTH_KEY);
	}

	public static boolean emailFormat(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return "";
		}
	}

	/** 渠道：清单 meta-data UMENG_CHANNEL，没有时为空 */
	public static String getChannelInfo(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null)
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		return "";
	}

	/**
	 * 把文本中的过滤词（服务器下发，存于 filter）换成同样长度的 *，保留其余文字与图片
	 */
	public static Spanned getFilterReplaceString(Context context, CharSequence text) {
		SpannableStringBuilder result = new SpannableStringBuilder(text);
		SharedPreferences sharedPrefs = context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
		try {
			// The word list is a JSON array of strings in the SHARE_PREFERENCES file; with none
			// saved, the default empty array leaves the text unchanged.
			JSONArray words = new JSONArray(sharedPrefs.getString("filter", "[]"));
			for (int i = 0; i < words.length(); i++) {
				String word = words.getString(i);
				// An empty word is skipped because indexOf of an empty string matches at the same
				// position again and again, so the loop below would never advance.
				if (word.length() == 0)
					continue;
				StringBuilder stars = new StringBuilder();
				for (int j = 0; j < word.length(); j++)
					stars.append('*');
				// Stars replace exactly the word's length, so indexes stay valid and the search
				// resumes just past the masked part. With the word bad, "bad and bad" becomes "***
				// and ***". Matching is case-sensitive.
				for (int index = result.toString().indexOf(word); index >= 0;
						index = result.toString().indexOf(word, index + word.length())) {
					// replace on the SpannableStringBuilder keeps the spans, such as images, on
					// the text it does not touch.
					result.replace(index, index + word.length(), stars);
				}
			}
		} catch (Exception e) {
			// A malformed list stops filtering at that point; words already masked stay masked.
			MyLog.e(TAG, e.getMessage(), e);
		}
		return result;
	}
}
