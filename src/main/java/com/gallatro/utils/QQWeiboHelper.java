/*
 * Shares text and a link by URL-encoding both into the query string of a web share page. The page
 * is opened with an ACTION_VIEW intent, so whichever app handles the link shows it.
 */
package com.gallatro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 分享到腾讯微博：打开腾讯的分享网页
 */
public class QQWeiboHelper {

	public static void shareToQQ(Activity activity, String text, String url) {
		try {
			// Null text or url is sent as an empty parameter. Encoding turns spaces into + and
			// escapes &, so a value cannot break the query.
			String page = "http://share.v.t.qq.com/index.php?c=share&a=index&title="
					+ URLEncoder.encode(text == null ? "" : text, "UTF-8") + "&url="
					+ URLEncoder.encode(url == null ? "" : url, "UTF-8");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
		} catch (ActivityNotFoundException e) { // 没有浏览器
			Tools.ToastMessage(activity, "无法打开腾讯微博分享页面");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed in Java, so this only rethrows an impossible case as
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
