/*
 * Bitmap helpers: scaling, rotating, drawing one image inset over a copied background, and turning
 * a picked or captured photo into two JPEG files in the CAHCE_FILE folder. Those two files are a
 * display copy and a thumbnail, each sized by fitIn and written by save.
 */
package com.landario.ouba.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.landario.ouba.cons.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理
 */
public class ImageTool {

	/**
	 * 缩放到指定宽高
	 */
	public static Bitmap getScaleInBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 旋转指定角度
	 */
	public static Bitmap getZoomRotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Creating from a matrix sizes the result to the rotated bounds, so a 300x200 image turned
		// 90 degrees comes back as 200x300.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 在背景图上、四边留出 padding 像素画上图片，alpha 为图片的不透明度
	 */
	public static Bitmap getCorverBitmap(Bitmap background, Bitmap bitmap, int alpha, int padding) {
		// Draws on a mutable ARGB_8888 copy so the caller's background is left untouched; a null
		// bitmap returns that copy unchanged.
		Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null)
			return result;
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(alpha);
		// The inset is capped at a quarter of the shorter side, so the target keeps at least half
		// of each dimension. A 100x60 background with padding 20 gives min(20, 15) = 15 and the
		// rect (15,15)-(85,45).
		int inset = Math.min(padding, Math.min(result.getWidth(), result.getHeight()) / 4);
		// A null source rect draws the whole image stretched into the target, without keeping its
		// aspect ratio.
		canvas.drawBitmap(bitmap, null,
				new Rect(inset, inset, result.getWidth() - inset, result.getHeight() - inset), paint);
		return result;
	}

	/**
	 * 取得相册（100）或相机（101，CAHCE_FILE/camera.jpg）的图片，缩到 480x800 以内，
	 * 连同 180 以内的小图（名字加 "_"）存入 CAHCE_FILE，返回文件名
	 */
	public static String getZoomBitmap(Activity activity, int requestCode, Intent intent) throws Exception {
		Bitmap bitmap;
		// Code 100 decodes the URI returned by the picker. Any other code reads the camera output
		// file, which relies on Constants.init having set CAHCE_FILE.
		if (requestCode == 100)
			bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(intent.getData()));
		else
			bitmap = BitmapFactory.decodeFile(Constants.CAHCE_FILE + "camera.jpg");
		String fileName = TimeTool.getOnlyKeyStr() + ".jpg";
		save(fitIn(bitmap, 480, 800), new File(Constants.CAHCE_FILE, fileName));
		// The thumbnail name inserts an underscore before the extension, so <key>.jpg pairs with
		// <key>_.jpg. The caller gets only the file name and joins it with CAHCE_FILE.
		save(fitIn(bitmap, 180, 180), new File(Constants.CAHCE_FILE, fileName.replace(".jpg", "_.jpg")));
		return fileName;
	}

	private static Bitmap fitIn(Bitmap bitmap, int maxWidth, int maxHeight) {
		// The larger ratio decides, so both sides fit. 1200x1600 into 480x800 gives max(2.5, 2.0)
		// = 2.5 and 480x640; into 180x180 it gives 8.89 and 135x180. A ratio of 1 or less returns
		// the same bitmap, never enlarged.
		float scale = Math.max((float) bitmap.getWidth() / maxWidth, (float) bitmap.getHeight() / maxHeight);
		if (scale <= 1)
			return bitmap;
		// Each side is at least 1 pixel, because createScaledBitmap rejects the zero size that a
		// very thin image could round to.
		return getScaleInBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / scale)),
				Math.max(1, (int) (bitmap.getHeight() / scale)));
	}

	private static void save(Bitmap bitmap, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Writes JPEG at quality 80; the stream is closed in finally even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
	}
}
