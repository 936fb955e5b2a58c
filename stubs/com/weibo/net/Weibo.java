// Stand-in for Sina Weibo's SDK (com.weibo.net), which no registry serves.
package com.weibo.net;

import android.app.Activity;

/** 登录与发微博；本地替身，不联网：登录即得到一个令牌，有效令牌时发布成功 */
public class Weibo {
	private static Weibo instance;
	private AccessInfo accessInfo;

	public static synchronized Weibo getInstance() {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	public void setAccessToken(AccessInfo info) {
		accessInfo = info;
	}

	/** 登录授权，返回新的授权信息（有效期一天） */
	public AccessInfo authorize(Activity activity) {
		long now = System.currentTimeMillis();
		accessInfo = new AccessInfo("token-" + now, "secret-" + now, now + 24L * 3600 * 1000);
		return accessInfo;
	}

	public boolean isSessionValid() {
		return accessInfo != null && accessInfo.getAccessToken() != null
				&& (accessInfo.getExpiresIn() == 0 || accessInfo.getExpiresIn() > System.currentTimeMillis());
	}

	/** 发布一条微博，授权有效时成功 */
	public boolean update(String status) {
		return isSessionValid() && status != null && status.length() > 0;
	}
}
