/*
 * The push toggle is stored in the "isbool" prefs under "ison_off", default on. It is mirrored
 * into Tools.IS_AUTOPUSH and applied with JPush resumePush or stopPush. Clearing deletes the plain
 * files directly inside Tools.IMAGE_CACHE, and the size label is recomputed after each clear.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.utils.Tools;

import java.io.File;

/**
 * 系统设置：推送开关、清除图片缓存
 */
public class XiTong_setting extends Activity implements View.OnClickListener {
	private CheckBox tuisongCheck;
	private TextView txt_huancun;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xitong_set_xmls);
		sp = getSharedPreferences("isbool", MODE_PRIVATE);
		tuisongCheck = (CheckBox) findViewById(R.id.tuisongCheck);
		txt_huancun = (TextView) findViewById(R.id.txt_huancun);
		// The stored value is set before the listener is attached, so the initial state doesn't
		// rewrite prefs or call JPush.
		tuisongCheck.setChecked(sp.getBoolean("ison_off", true));
		tuisongCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean on) {
				// commit writes synchronously before JPush is told.
				sp.edit().putBoolean("ison_off", on).commit();
				Tools.IS_AUTOPUSH = on;
				if (on) {
					JPushInterface.resumePush(XiTong_setting.this);
				} else {
					JPushInterface.stopPush(XiTong_setting.this);
				}
			}
		});
		findViewById(R.id.btn_set_back).setOnClickListener(this);
		findViewById(R.id.relay_tuisong).setOnClickListener(this);
		findViewById(R.id.relay_clear).setOnClickListener(this);
		showCacheSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_back:
			finish();
			break;
		case R.id.relay_tuisong: // 推送开关
			// toggle fires the change listener, so tapping the row takes the same save-and-JPush
			// path as tapping the box.
			tuisongCheck.toggle();
			break;
		case R.id.relay_clear: // 清除缓存
			File[] files = cacheFiles();
			if (files != null) {
				for (File f : files) {
					// Only files directly in the directory are deleted. Subdirectories and their
					// contents are left alone.
					if (f.isFile()) {
						f.delete();
					}
				}
			}
			// The size is recomputed after deleting, so any file that survived still counts.
			showCacheSize();
			Tools.ToastMessage(this, "缓存已清除");
			break;
		}
	}

	private File[] cacheFiles() {
		// Null when no cache path is set, or when listFiles returns null because the path isn't a
		// readable directory.
		return Tools.IMAGE_CACHE == null ? null : new File(Tools.IMAGE_CACHE).listFiles();
	}

	private void showCacheSize() {
		long size = 0;
		File[] files = cacheFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		// Shown in KB with two decimals, for example 3072 bytes gives "3.00KB".
		txt_huancun.setText(String.format("%.2fKB", size / 1024f));
	}
}
