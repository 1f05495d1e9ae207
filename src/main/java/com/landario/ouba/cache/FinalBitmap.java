/*
 * Wraps one BitmapLoader per instance to show remote images in views that lists may recycle. The
 * cache is chosen from the url: paths containing /cache/photo/ use the photo cache, and everything
 * else uses the icon cache.
 */
package com.landario.ouba.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.BitmapLoader;

/**
 * 把网络图片显示到 ImageView：列表行会被复用，所以只在该视图仍对应同一地址时才显示
 */
public class FinalBitmap {

	private final BitmapLoader loader = new BitmapLoader();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String url) {
		// The tag is set before loading, so a late callback for a view that has since been rebound
		// to another url compares unequal and is dropped.
		imageView.setTag(url);
		Bitmap bitmap = loader.loadBitmap(imageView, url, new BitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView view, Bitmap bitmap, String url) {
				if (bitmap != null && url.equals(view.getTag()))
					view.setImageBitmap(bitmap);
			}
		}, url.contains("/cache/photo/") ? Constants.CAHCE_PHOTO : Constants.CAHCE_ICON, false);
		// A non-null return means the loader already has the image, so it is shown without waiting
		// for the callback.
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}
}
