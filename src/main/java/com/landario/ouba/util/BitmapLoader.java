/*
 * Loads images by URL. It looks first in a soft-referenced in-memory map keyed by the full URL,
 * then in a file in the given cache folder fetched through FileTool.download, which it decodes and
 * adds to memory. loadBitmap answers at once on a memory hit; otherwise it runs synLoadBitmap on a
 * new thread and posts the result to the main thread through handler. The map is locked on every
 * access because loader threads write to it while the main thread reads.
 */
package com.landario.ouba.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.landario.ouba.tool.FileTool;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片加载：内存缓存、文件缓存（目录内以地址的文件名保存）与下载
 */
public class BitmapLoader {

	private static final String TAG = "BitmapLoader";

	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure; a cleared entry
	 * reads as null and is fetched again.
	 */
	private final Map<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 已缓存的图片立即返回；否则返回 null，另起线程下载后在主线程回调
	 *
	 * @param refresh 为 true 时丢弃缓存重新下载
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final ImageCallBack callBack,
			final String cacheDir, final boolean refresh) {
		// A memory hit returns without calling callBack. On a miss the caller gets null now and
		// the callback later, also with null on failure.
		if (!refresh) {
			Bitmap cached = fromMemory(url);
			if (cached != null)
				return cached;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = synLoadBitmap(url, cacheDir, refresh);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.imageLoad(imageView, bitmap, url);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 在当前线程取得图片，失败时返回 null
	 */
	public Bitmap synLoadBitmap(String url, String cacheDir, boolean refresh) {
		if (!refresh) {
			Bitmap cached = fromMemory(url);
			if (cached != null)
				return cached;
		}
		try {
			// The cache file is named after the text following the last slash, so URLs ending in
			// the same name share one file.
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			File file = new File(cacheDir, fileName);
			// Deleting first keeps FileTool.download from returning the stale copy.
			if (refresh)
				file.delete();
			if (FileTool.download(url, cacheDir, fileName)) {
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				// An undecodable file is returned as null and not cached.
				if (bitmap != null) {
					synchronized (memoryCache) {
						memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				return bitmap;
			}
		} catch (Exception e) {
			// Errors are logged and reported as null, never thrown.
			MyLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	private Bitmap fromMemory(String url) {
		synchronized (memoryCache) {
			SoftReference<Bitmap> ref = memoryCache.get(url);
			return ref == null ? null : ref.get();
		}
	}

	/**
	 * 异步加载完成的回调，bitmap 为 null 表示失败
	 */
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap, String url);
	}
}
