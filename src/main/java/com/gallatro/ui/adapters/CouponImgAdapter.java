/*
 * Uses the shared ImageAdapter with MyCouponActivity's static image cache and cycling off, so it
 * shows exactly urls.size() items.
 */
package com.gallatro.ui.adapters;

import android.content.Context;

import com.gallatro.ui.activities.MyCouponActivity;

import java.util.List;

/** 我的优惠券的 Gallery Adapter: 图片取自 MyCouponActivity.imagesCaches */
public class CouponImgAdapter extends ImageAdapter {

	public CouponImgAdapter(List<String> urls, Context context) {
		super(urls, context, MyCouponActivity.imagesCaches, false);
	}
}
