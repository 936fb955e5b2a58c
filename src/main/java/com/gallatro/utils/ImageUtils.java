/*
 * Decodes images at reduced resolution. A bounds-only decode first fills outWidth and outHeight,
 * calculateInSampleSize picks a power-of-two divisor, and a second decode applies it.
 * BitmapManager uses the same calculation for network bytes.
 */
package com.gallatro.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需缩小解码图片，节省内存
 */
public class ImageUtils {

	/** 不小于reqWidth×reqHeight的最大2的幂缩放；宽或高为0时不限制该边 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		// The sample keeps doubling while one more halving still leaves each constrained side at
		// or above its request. For example, width 1000 with reqWidth 300 reaches 2 (500 ≥ 300)
		// and stops there because 1000/4 = 250 < 300. With both requests at 0, the loop never runs
		// and the sample stays 1.
		while ((reqWidth > 0 || reqHeight > 0)
				&& (reqWidth <= 0 || options.outWidth / (sample * 2) >= reqWidth)
				&& (reqHeight <= 0 || options.outHeight / (sample * 2) >= reqHeight))
			sample *= 2;
		return sample;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
