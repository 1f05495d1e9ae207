/*
 * Wraps a source in an img tag for message text; the int overload writes the resource id as
 * decimal digits.
 */
package com.landario.ouba.util;

/**
 * 消息里的图片标签：表情与语音图标以资源 id 为 src，聊天图片以文件名为 src
 */
public class HtmlContent {

	public static String getImageContent(int resId) {
		return getImageContent(String.valueOf(resId));
	}

	public static String getImageContent(String source) {
		return "<img src='" + source + "'/>";
	}
}
