/*
 * Shows one large image. The URL comes from the "isimgurl" extra. A worker thread downloads it
 * with Nets.downloadResource and decodes it, and handler puts the Bitmap on proxq_img. Tapping the
 * image or the close view finishes the screen.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;
import com.gallatro.utils.Nets;

/**
 * 查看大图（extra isimgurl），点击关闭
 */
public class ProimageActivity extends Activity {
	private ImageView proxq_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imgsf);
		proxq_img = (ImageView) findViewById(R.id.proxq_img);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.proxq_gb).setOnClickListener(close);
		proxq_img.setOnClickListener(close);
		final String url = getIntent().getStringExtra("isimgurl");
		// With a missing or empty URL the image stays blank, but tapping still closes the screen.
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				byte[] data = new Nets().downloadResource(ProimageActivity.this, url);
				// A failed download posts nothing. decodeByteArray returns null for undecodable
				// bytes, and handler ignores null.
				if (data != null) {
					handler.obtainMessage(1, BitmapFactory.decodeByteArray(data, 0, data.length)).sendToTarget();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The worker can finish after the screen has closed, so a finishing screen is left
			// untouched.
			if (msg.obj != null && !isFinishing()) {
				proxq_img.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};
}
