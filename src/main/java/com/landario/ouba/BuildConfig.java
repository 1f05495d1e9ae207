package com.landario.ouba;

/**
 * 自动生成，勿改动
 */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
