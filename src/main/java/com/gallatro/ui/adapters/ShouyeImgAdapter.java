/*
 * An ImageAdapter bound to ShouYeActivity.syImagesCache with the last flag true; everything else
 * is inherited from ImageAdapter.
 */
package com.gallatro.ui.adapters;

import android.content.Context;

import com.gallatro.ui.activities.ShouYeActivity;

import java.util.List;

/** 首页滚动广告的 Gallery Adapter (循环显示): 图片取自 ShouYeActivity.syImagesCache */
public class ShouyeImgAdapter extends ImageAdapter {

	public ShouyeImgAdapter(List<String> urls, Context context) {
		super(urls, context, ShouYeActivity.syImagesCache, true);
	}
}
