// Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves:
// it always answers that there is no newer version, so nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
