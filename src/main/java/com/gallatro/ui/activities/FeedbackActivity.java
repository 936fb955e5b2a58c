/*
 * Feedback screen that sends the user's message and contact text to the server. The commit button
 * checks the network and rejects blank input, then calls sendMsgtoServer, which stores the server
 * reply in listMsg on a worker thread and posts to handler. The handler treats a first reply
 * element of "1" as success and clears both fields. The back button finishes the screen, the
 * service row starts a phone call through Tools, and foucusLister recolors whichever field gains
 * or loses focus.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;

/**
 * 意见反馈界面
 */
public final class FeedbackActivity extends Activity {

	private Button btn_feedback_back = null;
	private RelativeLayout relay_kefu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's activity list.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.isfeedback);
		msgtext = (EditText) findViewById(R.id.edt_input_feedback);
		// Both input fields share one focus listener.
		msgtext.setOnFocusChangeListener(foucusLister);
		msn = (EditText) findViewById(R.id.edt_input_contacts);
		msn.setOnFocusChangeListener(foucusLister);
		commit = (Button) findViewById(R.id.btn_commit);
		commit.setOnClickListener(feedbackClickListener);
		// Wires the back button and the service row to the same click listener as commit.
		init();
	}

	public void init() {
		btn_feedback_back = (Button) findViewById(R.id.btn_back_feedback);
		btn_feedback_back.setOnClickListener(feedbackClickListener);

		relay_kefu = (RelativeLayout) findViewById(R.id.relay_kefu);
		relay_kefu.setOnClickListener(feedbackClickListener);
	}

	private EditText msgtext;
	private EditText msn;
	private Button commit;
	private ArrayList<String> listMsg = new ArrayList<String>();
	private ProgressDialogUtils progressDialog = null;

	private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back_feedback:
				finish();
				break;

			// 调用打电话功能api
			case R.id.relay_kefu:

				// Delegates the call to Tools with a fixed number.
				Tools.showCallPhone(FeedbackActivity.this, "4000123456");

				break;

			case R.id.btn_commit:
				// 判断网络是否连接
				if (Tools.getInstance().isNetworkConnected(
						FeedbackActivity.this)) {
					// Message and contact are joined with no separator. Example: "slow" + "abc" is
					// sent as "slowabc".
					String sendMsgString = msgtext.getText().toString()
							+ msn.getText().toString();
					SharedPreferences setting = FeedbackActivity.this
							.getSharedPreferences("State",
									Context.MODE_PRIVATE);
					// As in the task screen, a missing token falls back to the literal "token".
					String tokenString = setting.getString("token", null);
					if (tokenString == null) {
						tokenString = "token";
					}
					// Input that is only whitespace shows a prompt and sends nothing.
					if (!sendMsgString.trim().equals("")) {
						progressDialog = ProgressDialogUtils.createDialog(
								FeedbackActivity.this).setMessage("反馈提交...");
						progressDialog.show();
						sendMsgtoServer(tokenString, sendMsgString);
					} else {
						Tools.ToastMessage(FeedbackActivity.this,
								"请输入您的意见或者建议,谢谢您的支持");
					}
				} else {
					Tools.ToastMessage(FeedbackActivity.this, R.string.net_error);
				}
				break;
			}
		}
	};

	/**
	 * Runs on the main thread after the worker posts. The dialog is dismissed in both branches,
	 * and only a first element of "1" clears the inputs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (listMsg != null) {
				if (listMsg.get(0).toString().trim().equals("1")) {// 提交成功
					progressDialog.dismiss();
					Tools.ToastMessage(FeedbackActivity.this, "谢谢您的反馈！");
					msgtext.setText("");
					msn.setText("");
				} else {
					progressDialog.dismiss();
					Tools.ToastMessage(FeedbackActivity.this,
							"系统繁忙，请稍后再试，谢谢您的支持！");
				}
			}

			super.handleMessage(msg);

		}
	};

	private View.OnFocusChangeListener foucusLister = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The cast holds because the listener is only set on the two EditText fields.
			EditText et = (EditText) v;
			// Unfocused fields turn gray and the focused one blue, in both hint and text color.
			if (!hasFocus) {
				et.setHintTextColor(getResources().getColor(R.color.text_gray));
				et.setTextColor(getResources().getColor(R.color.text_gray));
			} else {
				et.setHintTextColor(getResources().getColor(R.color.back_blue));
				et.setTextColor(getResources().getColor(R.color.back_blue));
			}
		}

	};

	/*
	 * 发送反馈到后台
	 */
	private void sendMsgtoServer(final String tokenString,
			final String sendMsgString) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// listMsg is replaced with the server reply before the message is posted, so the
				// handler reads the new value.
				listMsg = HttpService.sendFeedBackMsg(tokenString,
						sendMsgString);

				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired with onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
