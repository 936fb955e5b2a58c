/*
 * Scans a QR code from the camera preview. onResume opens the camera and starts the preview with
 * this screen as the frame callback, and surfaceCreated attaches the display once the surface
 * exists. onPreviewFrame tries zxing on each frame. The first success stops frame delivery, beeps
 * and calls validate. validate sends the phone number, IMEI and location with the text to
 * WebService.scanValidation on a worker thread. handler receives the reply on the main thread and
 * opens the question screen or the task screen, or shows a refusal dialog. onPause releases the
 * camera.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.WebService;
import com.gallatro.ui.R;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描二维码：相机预览帧交给 zxing 解码，解出后到服务器验证并跳转
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. startPreview binds the display only while
	 * it is true.
	 */
	private boolean hasSurface = false;
	/**
	 * It also makes onResume skip reopening the camera, so coming back while validation is pending
	 * does not restart scanning.
	 */
	private boolean decoded = false; // 解出一次后不再解码
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private ProgressDialogUtils progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Once a code is decoded, the camera stays closed while the screen waits for the server
		// reply.
		if (decoded) {
			return;
		}
		// Camera.open throws a RuntimeException when the camera is busy or unavailable, and it
		// returns null when there is no back camera. Both cases end the screen.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Tools.ToastMessage(this, "无法打开摄像头");
			finish();
			return;
		}
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The callback is cleared before stopPreview and release, so no frame arrives for a
		// released camera.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * If the surface doesn't exist yet, the display is attached later by surfaceCreated, which
	 * restarts the preview.
	 */
	private void startPreview() {
		try {
			if (hasSurface) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		// The preview is stopped and started again so the newly attached display takes effect. It
		// is skipped after a decode so that scanning does not resume.
		if (camera != null && !decoded) {
			camera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	/** 每一帧（NV21）解码一次 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames already queued after a successful decode are dropped here.
		if (decoded || data == null || cam == null) {
			return;
		}
		String text;
		try {
			Camera.Size size = cam.getParameters().getPreviewSize();
			// Uses the whole frame as the crop rectangle: left 0, top 0, full preview width and
			// height. The final false means no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (Exception e) { // 本帧没有二维码
			return;
		} finally {
			// Runs on both success and failure, so no reader state carries over to the next frame.
			reader.reset();
		}
		decoded = true;
		// Stops further frames. The camera itself stays open until onPause.
		cam.setPreviewCallback(null);
		playBeep();
		validate(text);
	}

	private void playBeep() {
		try {
			// create returns null when the sound can't be prepared. Otherwise the player releases
			// itself when playback completes.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 到服务器验证扫描结果 */
	private void validate(final String text) {
		// The dialog stays up until handler receives the reply.
		progressDialog = ProgressDialogUtils.createDialog(this).setMessage("验证中...");
		progressDialog.show();
		SharedPreferences sp = getSharedPreferences("State", MODE_PRIVATE);
		// Values that were never stored are sent as empty strings.
		final String phone = sp.getString("phoneNum", "");
		final String imei = sp.getString("imei", "");
		Location location = Tools.getInstance().getLocation(this);
		// Without a location fix, both coordinates are sent as "0".
		final String lon = location == null ? "0" : String.valueOf(location.getLongitude());
		final String lat = location == null ? "0" : String.valueOf(location.getLatitude());
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the main thread. The reply, which may be null, goes
				// back to handler as what 1.
				ArrayList<String> reply = WebService.scanValidation(phone, text, imei, lon, lat);
				handler.obtainMessage(1, reply).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the finishing check, so it never outlives the screen.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			List<String> reply = (List<String>) msg.obj;
			// 回复：状态 / - / 消息 / 任务ID / 题目JSON数组（可为空）
			String message = line(reply, 2);
			String questions = line(reply, 4).trim();
			// Success requires the trimmed first line to be exactly "1". Example: for
			// ["1","-","ok","42",""], questions is empty, so ScanSucsessTotask opens with
			// scanvalue "ok" and taskID "42".
			if ("1".equals(line(reply, 0).trim())) {
				Intent intent;
				// Questions are recognized only by a leading "[{". An empty array "[]" therefore
				// goes to the task screen.
				if (questions.startsWith("[{")) {
					intent = new Intent(CaptureActivity.this, AfterScanQuestionActivity.class);
					intent.putExtra("str_scanSuccess", message);
					intent.putExtra("str_scanQuestionJsonArray", questions);
				} else {
					intent = new Intent(CaptureActivity.this, ScanSucsessTotask.class);
					intent.putExtra("scanvalue", message);
					intent.putExtra("taskID", line(reply, 3).trim());
				}
				startActivity(intent);
				finish();
			} else {
				// An empty message, which includes a null reply, falls back to the net_error
				// string.
				showRefusal(message.length() == 0 ? getString(R.string.net_error) : message);
			}
		}
	};

	/**
	 * Returns entry i, or "" when the reply is null, too short or holds null there. For example,
	 * line(reply, 3) on a two-entry reply returns "".
	 */
	private static String line(List<String> reply, int i) {
		return reply != null && reply.size() > i && reply.get(i) != null ? reply.get(i) : "";
	}

	/** 扫描失败提示框 */
	private void showRefusal(String message) {
		final Dialog dialog = new Dialog(this, R.style.mydialogstyle);
		dialog.setContentView(R.layout.failsmasalert);
		((TextView) dialog.findViewById(R.id.txtsmnot)).setText(message);
		dialog.findViewById(R.id.btnssmfaleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		// Only the button can close the dialog, and the button also finishes the screen.
		dialog.setCancelable(false);
		dialog.show();
	}
}
