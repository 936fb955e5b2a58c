/*
 * Package-private adapter for a looping image strip. With any urls, the count is Integer.MAX_VALUE
 * and each position maps to url index position % size. Each view starts a BitmapManager load and
 * shows taskbgimg until the image arrives.
 */
package com.gallatro.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gallatro.ui.R;
import com.gallatro.utils.BitmapManager;

import java.util.List;

/**
 * OnlySharesActivity 的图片 Adapter: 循环显示, 图片由 BitmapManager 异步加载.
 * (圆点 changePointView 随 GuideGallery 的选中项更新.)
 */
class ImageAdapter extends BaseAdapter {
	private List<String> urls;
	private Context context;
	private Bitmap loadingBitmap;

	public ImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
		// Decoded once and shared by every view as the placeholder.
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.taskbgimg);
	}

	@Override
	public int getCount() {
		// An empty list reports zero items, so getItem and getView never take a modulo by zero.
		return urls.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: position 5 with 3 urls gives index 2.
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		BitmapManager.getBitmapManager().loadBitmap(urls.get(position % urls.size()), imageView, loadingBitmap);
		return imageView;
	}
}
