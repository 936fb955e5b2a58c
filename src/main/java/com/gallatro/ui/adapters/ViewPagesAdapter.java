/*
 * A pager adapter over a fixed list of pre-built page views. Each page view is also its own key
 * object, so isViewFromObject is an identity check. instantiateItem and destroyItem just add or
 * remove that same view in the ViewPager.
 */
package com.gallatro.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 
 * @describe ViewPager的页卡：每页是一个已填充好的View
 */
public class ViewPagesAdapter extends PagerAdapter {
	private final List<View> pages;

	public ViewPagesAdapter(List<View> pages) {
		// The list is held directly, not copied. After changing it, call notifyDataSetChanged on
		// this adapter.
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages.get(position));
	}
}
