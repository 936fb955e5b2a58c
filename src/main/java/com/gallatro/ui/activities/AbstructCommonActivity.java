/*
 * Lets subclasses post an integer code from any thread through sendMessage. commonHandler is
 * created with the activity, so it delivers the code on that thread's looper to the overridable
 * handleMessage.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 首页、任务列表的共同父类: sendMessage 可从任意线程向本界面的主线程发消息,
 * 子类覆盖 handleMessage 处理.
 */
public abstract class AbstructCommonActivity extends Activity {
	private Handler commonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AbstructCommonActivity.this.handleMessage(msg);
		}
	};

	/**
	 * Only the what code is sent, so msg.obj is always null in handleMessage.
	 */
	public void sendMessage(int what) {
		commonHandler.sendEmptyMessage(what);
	}

	/** 在主线程收到 sendMessage 发出的消息 */
	protected void handleMessage(Message msg) {
	}
}
