/*
 * An image loader shared across the process, obtained through getBitmapManager. loadBitmap records
 * which URL each ImageView currently wants. It then shows a memory-cached bitmap at once, or shows
 * a placeholder and downloads on a pool thread. The result is posted back to the main thread only
 * if the view still wants that URL. downloadBitmap checks the soft-reference cache first, then
 * calls downloadBitmapFromNet. That method fetches the bytes through Nets and decodes them with a
 * power-of-two sample size from ImageUtils.
 */
package com.gallatro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 + 后台下载
 */
public class BitmapManager {
	private static BitmapManager instance;
	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; getCached treats a cleared
	 * or recycled entry as a miss.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// 列表行复用时记录每个ImageView当前要显示的地址
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most four downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized BitmapManager getBitmapManager() {
		if (instance == null)
			instance = new BitmapManager();
		return instance;
	}

	private Bitmap getCached(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	/** 异步加载到imageView，加载前显示placeholder */
	public void loadBitmap(final String url, final ImageView imageView, Bitmap placeholder) {
		// The URL is recorded before the cache check, so even a cache hit makes any pending
		// download for this view's previous URL land as a no-op.
		imageViews.put(imageView, url);
		Bitmap bitmap = getCached(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(placeholder);
		pool.execute(new Runnable() {
			public void run() {
				// Passing 0, 0 asks for full size. The cache is keyed by URL alone, so a copy
				// scaled by an earlier downloadBitmap call with dimensions may be returned
				// instead.
				final Bitmap result = downloadBitmap(url, 0, 0);
				handler.post(new Runnable() {
					public void run() {
						// 视图已被复用到别的地址时不覆盖
						if (result != null && url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(result);
					}
				});
			}
		});
	}

	/** 先查缓存，再下载、缩放到width×height（为0时原尺寸）并缓存 */
	public Bitmap downloadBitmap(String url, int width, int height) {
		Bitmap bitmap = getCached(url);
		if (bitmap == null) {
			bitmap = downloadBitmapFromNet(url, width, height);
			// Scaling happens only when both sizes are positive. createScaledBitmap then stretches
			// the sampled bitmap to exactly width×height.
			if (bitmap != null && width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (bitmap != null)
				cache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/** 下载并按width×height缩小采样（保持比例），失败为null */
	public Bitmap downloadBitmapFromNet(String url, int width, int height) {
		// A null here covers both non-200 responses and I/O errors inside Nets.
		byte[] data = new Nets().downloadResource(null, url);
		if (data == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight; the second decodes with the computed
		// sample. For example, a 1600×1200 source requested at 400×300 gets inSampleSize 4.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
