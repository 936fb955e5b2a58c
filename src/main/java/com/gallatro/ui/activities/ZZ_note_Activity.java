/*
 * MessageReceiver handles JPush custom-message broadcasts. It appends each non-empty message text
 * to the static Tools.pushMessageList and sets Tools.isShowPushMessage. The activity lists that
 * shared list in a plain ListView when it opens.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.utils.Tools;

import java.util.ArrayList;

/**
 * 消息通知：列出收到的推送消息
 */
public class ZZ_note_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zz_details_note);
		ListView msg_lst = (ListView) findViewById(R.id.msg_lst);
		// 列表用消息的副本: 打开时收到的新消息不改动列表背后的数据
		msg_lst.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(Tools.pushMessageList)));
	}

	/**
	 * 接收推送消息：加入消息列表，首页显示条数
	 */
	public static class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other broadcast action is ignored.
			if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				return;
			}
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			// Null or empty messages are skipped, so the list has no blank rows.
			if (message != null && message.length() > 0) {
				Tools.pushMessageList.add(message);
				Tools.isShowPushMessage = true;
			}
		}
	}
}
