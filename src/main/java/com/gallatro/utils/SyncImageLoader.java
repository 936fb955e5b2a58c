/*
 * Loads list images on one new thread per request. Each thread waits on a shared monitor while
 * loading is locked. lock pauses new loads and ends the first-load phase; unlock wakes the waiting
 * threads. Once first load is over, a woken thread loads only if its position lies within the
 * range last passed to setLoadLimit. Drawables are cached in memory by URL through soft
 * references, and each result or error is delivered to the listener on the main thread.
 */
package com.gallatro.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表图片异步加载：滚动时lock()暂停，停止后setLoadLimit()+unlock()只加载可见行
 */
public class SyncImageLoader {
	private final Object lock = new Object();
	private volatile boolean mAllowLoad = true;
	/**
	 * This flag is cleared by the first lock call; after that, the visible range filters every
	 * request.
	 */
	private volatile boolean firstLoad = true; // 第一次滚动前全部加载
	private volatile int mStartLoadLimit = 0;
	private volatile int mStopLoadLimit = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored and the previous limits stay in force.
		if (startLoadLimit > stopLoadLimit)
			return;
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		// Threads already past the wait keep loading; only threads that have not yet reached it
		// will block.
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			// mAllowLoad is set before notifyAll, so woken threads see true and leave their wait
			// loop.
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					while (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							// An interrupted waiting thread drops its request without calling
							// either listener method.
							return;
						}
					}
				}
				// The range is checked after the wait, so the limits set before unlock decide. For
				// example, with limits 10–17, position 5 is skipped and gets no callback at all.
				if (firstLoad || (t >= mStartLoadLimit && t <= mStopLoadLimit))
					load(t, imageUrl, listener);
			}
		});
		// Daemon threads do not keep the process alive while they are blocked waiting.
		thread.setDaemon(true);
		thread.start();
	}

	private void load(final Integer t, String imageUrl, final OnImageLoadListener listener) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		Drawable cached = ref == null ? null : ref.get();
		if (cached == null) {
			// A null URL, a failed download and undecodable data all end in onError.
			byte[] data = imageUrl == null ? null : new Nets().downloadResource(null, imageUrl);
			cached = data == null ? null : Drawable.createFromStream(new ByteArrayInputStream(data), imageUrl);
			if (cached != null)
				imageCache.put(imageUrl, new SoftReference<Drawable>(cached));
		}
		final Drawable drawable = cached;
		handler.post(new Runnable() {
			public void run() {
				if (drawable != null)
					listener.onImageLoad(t, drawable);
				else
					listener.onError(t);
			}
		});
	}
}
