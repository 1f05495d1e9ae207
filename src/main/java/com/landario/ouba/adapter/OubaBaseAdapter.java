/*
 * Base for adapters that show network images; each subclass gets its own FinalBitmap, created in
 * the constructor.
 */
package com.landario.ouba.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.landario.ouba.cache.FinalBitmap;

/**
 * 列表适配器基类：提供行内网络图片的显示
 */
public abstract class OubaBaseAdapter extends BaseAdapter {

	protected FinalBitmap mFinalBitmap;

	public OubaBaseAdapter(Context context) {
		mFinalBitmap = FinalBitmap.create(context);
	}
}
