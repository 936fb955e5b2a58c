/*
 * Stores a weibo AccessInfo in a private SharedPreferences file under three keys: token, secret
 * and expiresIn. Each getAppConfig call makes a new instance, but all instances read the same
 * application-level preferences, so a value written through one is visible to the others.
 */
package com.gallatro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.net.AccessInfo;

/**
 * 保存新浪微博授权信息
 */
public class AppConfig {
	private static final String PREFS = "weibo_access";
	private final SharedPreferences preferences;

	private AppConfig(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	/** 未授权时为null */
	public AccessInfo getAccessInfo() {
		String token = preferences.getString("token", null);
		// The token key alone decides whether an AccessInfo exists. A missing secret or expiry
		// falls back to the defaults passed below.
		if (token == null)
			return null;
		return new AccessInfo(token, preferences.getString("secret", ""), preferences.getLong("expiresIn", 0));
	}

	public void setAccessInfo(AccessInfo info) {
		// commit writes synchronously before returning; its boolean result is not checked.
		preferences.edit().putString("token", info.getAccessToken()).putString("secret", info.getAccessSecret())
				.putLong("expiresIn", info.getExpiresIn()).commit();
	}
}
