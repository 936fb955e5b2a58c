/*
 * Positions map to urls by modulo, and each view shows whatever bitmap the supplied map holds for
 * that url at getView time. Nothing here loads images, so a newly cached bitmap appears only when
 * the view is rebuilt.
 */
package com.gallatro.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gallatro.ui.activities.GalleryActivity;

import java.util.List;
import java.util.Map;

/**
 * GalleryActivity 的图片 Adapter: 显示所属界面已下载到静态缓存里的图片 (键为 url),
 * 还没有时显示缓存里的 "background_non_load". 首页/优惠券/分享的 Gallery Adapter 继承它.
 */
public class ImageAdapter extends BaseAdapter {
	private List<String> urls;
	private Context context;
	private Map<String, Bitmap> imagesCache;
	/** 循环显示: 位置对图片数取模 */
	private boolean cycle;

	public ImageAdapter(List<String> urls, Context context) {
		// Public default: GalleryActivity.imagesCache with no cycling.
		this(urls, context, GalleryActivity.imagesCache, false);
	}

	/**
	 * Package-private, so subclasses in this package choose the cache and the cycling.
	 */
	ImageAdapter(List<String> urls, Context context, Map<String, Bitmap> imagesCache, boolean cycle) {
		this.urls = urls;
		this.context = context;
		this.imagesCache = imagesCache;
		this.cycle = cycle;
	}

	@Override
	public int getCount() {
		// Examples: cycling off with 3 urls gives 3. Cycling on with an empty list gives 0, which
		// avoids a modulo by zero in getView.
		return cycle && !urls.isEmpty() ? Integer.MAX_VALUE : urls.size();
	}

	@Override
	public Object getItem(int position) {
		// With cycling off, positions stay below the size, so the modulo leaves them unchanged.
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		Bitmap bitmap = imagesCache.get(urls.get(position % urls.size()));
		// If the placeholder is missing too, setImageBitmap(null) clears the image.
		imageView.setImageBitmap(bitmap != null ? bitmap : imagesCache.get("background_non_load"));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
