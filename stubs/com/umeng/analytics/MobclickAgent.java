// Stand-in for Umeng's analytics SDK (com.umeng.analytics), which no registry serves:
// an ad and statistics service, not rebuilt. Only the members the app calls; they count nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event, String label) {
	}
}
