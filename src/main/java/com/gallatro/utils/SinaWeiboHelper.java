/*
 * A static helper around the Weibo singleton, which each entry point creates lazily. authorize
 * saves the new AccessInfo through AppConfig and then shares. shareMessage posts the text on a new
 * thread and reports the result on the UI thread. Callers set the public progressDialog, and it is
 * dismissed and cleared here once a post finishes.
 */
package com.gallatro.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.weibo.net.AccessInfo;
import com.weibo.net.Weibo;

/**
 * 分享到新浪微博
 */
public class SinaWeiboHelper {
	private static Weibo weibo;
	public static ProgressDialog progressDialog; // 调用者显示的"分享"进度框

	public static boolean isWeiboNull() {
		return weibo == null;
	}

	public static void initWeibo() {
		weibo = Weibo.getInstance();
	}

	public static void setAccessToken(String token, String secret, long expiresIn) {
		if (weibo == null)
			initWeibo();
		weibo.setAccessToken(new AccessInfo(token, secret, expiresIn));
	}

	/** 后台发布，完成后在UI线程关闭进度框并提示结果 */
	public static void shareMessage(final Activity activity, final String text) {
		if (weibo == null)
			initWeibo();
		new Thread() {
			@Override
			public void run() {
				// update blocks, which is why it runs on its own thread; its boolean chooses the
				// toast text.
				final boolean ok = weibo.update(text);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
							// The field is cleared after dismissing, so a later share that
							// finishes does not dismiss a dialog that is already gone. Callers
							// must set it again for each share.
							progressDialog = null;
						}
						Tools.ToastMessage(activity, ok ? "分享成功" : "分享失败，请重新授权");
					}
				});
			}
		}.start();
	}

	/** 登录授权，保存授权信息后分享 */
	public static void authorize(Activity activity, String text) {
		if (weibo == null)
			initWeibo();
		// authorize runs on the calling thread. A null result means no grant, so nothing is saved
		// or posted.
		AccessInfo info = weibo.authorize(activity);
		if (info == null) {
			Tools.ToastMessage(activity, "授权失败");
			return;
		}
		AppConfig.getAppConfig(activity).setAccessInfo(info);
		shareMessage(activity, text);
	}
}
