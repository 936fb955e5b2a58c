/*
 * An ImageAdapter set up with the shared Is_member_only_share_activity.imagesCache and the last
 * flag false; all behaviour comes from ImageAdapter.
 */
package com.gallatro.ui.adapters;

import android.content.Context;

import com.gallatro.ui.activities.Is_member_only_share_activity;

import java.util.List;

/** 会员专享详情的分享图片 Gallery Adapter: 图片取自 Is_member_only_share_activity.imagesCache */
public class ShareGalleryAdapter extends ImageAdapter {

	public ShareGalleryAdapter(List<String> urls, Context context) {
		super(urls, context, Is_member_only_share_activity.imagesCache, false);
	}
}
