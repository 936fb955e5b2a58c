// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: a push service,
// not rebuilt. It keeps the on/off state; a push message reaches the app as the broadcast
// ACTION_MESSAGE_RECEIVED with the text in EXTRA_MESSAGE, which the app's own receiver takes.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean stopped = false;

	public static void resumePush(Context context) {
		stopped = false;
	}

	/**
	 * Only sets a flag; JPush also stops delivery.
	 */
	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
