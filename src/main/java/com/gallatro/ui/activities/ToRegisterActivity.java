/*
 * Registration screen: it prefills the device phone number, and on a register tap shows a progress
 * dialog and calls WebService.registerService on a worker thread. The call sends the IMEI, phone
 * number, password and model. Success is toasted only when the first reply entry is "1", and the
 * dialog is then dismissed through handler.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gallatro.application.MyApplication;
import com.gallatro.services.WebService;
import com.gallatro.ui.R;
import com.gallatro.utils.PhoneInfoTools;
import com.gallatro.utils.Tools;

import java.util.ArrayList;

/**
 * 
 * @ClassName: ToRegisterActivity
 * @Description: 用户注册Activity
 * 
 */
public class ToRegisterActivity extends Activity {

	private Button btnToRegister = null; // 注册按钮
	private EditText editxtPhoneNumber = null; // 电话号码编辑框
	private EditText edttxtPsw = null; // 密码编辑框
	private Button btnToRgsBack = null;
	private String tel_numbers;
	private String tel_pwd;
	private PhoneInfoTools phoneInfoTools;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(ToRegisterActivity.this); // 添加Activity
		setContentView(R.layout.to_register);
		phoneInfoTools = new PhoneInfoTools(this);
		btnToRegister = (Button) findViewById(R.id.btn_toregisters);
		btnToRegister.setOnClickListener(toRegisterBtnListener);
		btnToRgsBack = (Button) findViewById(R.id.btn_back_regist);
		btnToRgsBack.setOnClickListener(toRegisterBtnListener);
		tel_numbers = phoneInfoTools.getNativePhoneNumber(); //获取本机电话号码
		editxtPhoneNumber = (EditText) findViewById(R.id.edt_number_register);
		// The number field is prefilled only when the device reported a non-empty number.
		if (!tel_numbers.equals("")) {
			editxtPhoneNumber.setText(tel_numbers);
		}
		edttxtPsw = (EditText) findViewById(R.id.edt_psw_register);
	}

	/**
	 * Created on the main thread; any message dismisses the current dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};
	ProgressDialog progressDialog = null;

	/**
	 * 注册界面显示的Button相关的事件监听器
	 */
	private View.OnClickListener toRegisterBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_toregisters:
				// Indeterminate and cancelable, so the user can close it before the reply comes.
				progressDialog = ProgressDialog.show(ToRegisterActivity.this,
						null, "载入数据...", true, true);
				// Read on the main thread before the worker starts, so the worker never touches
				// the views.
				final String phoneNumber = editxtPhoneNumber.getText().toString().trim();
				final String password = edttxtPsw.getText().toString().trim();
				new Thread() {
					public void run() {
				final ArrayList<String> mArrayList = WebService.registerService(
						phoneInfoTools.getPhoneIMEI(), phoneNumber, password,
						phoneInfoTools.getPhoneModel());
				runOnUiThread(new Runnable() {
					public void run() {
				// An empty reply, or a first entry other than "1", counts as failure.
				if (!mArrayList.isEmpty() && mArrayList.get(0).toString().trim().equals("1")) {
					Tools.ToastMessage(ToRegisterActivity.this, "注册成功");
				} else {
					Tools.ToastMessage(ToRegisterActivity.this, "注册失败");
				}
					}
				});
				// Posted after the toast runnable, so on the main thread the toast runs first and
				// the dialog closes after it.
				handler.sendEmptyMessage(0);
					}
				}.start();
				break;

			case R.id.btn_back_regist:
				finish();
				break;
			}
		}
	};

}
