/*
 * Feeds a generated QR code into CaptureActivity's camera preview and follows where each scanned
 * code leads: the question screen, the task message screen, or a refusal dialog. frame builds NV21
 * bytes at the camera's own preview size. scan passes those bytes to the shadow camera's preview
 * callback and waits until the capture screen finishes or shows the refusal. quiz and answer drive
 * the question screen on top of scan. Every test starts as the seed user with asking allowed in
 * preferences.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.activities.AfterScanQuestionActivity;
import com.gallatro.ui.activities.CaptureActivity;
import com.gallatro.ui.activities.ScanSucsessTotask;
import com.gallatro.ui.activities.Task_details_activity;
import com.gallatro.utils.FileUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A camera frame holding a seeded QR text, decoded and routed by CaptureActivity. */
public class ScanTest extends AppTest {

	@Before
	public void seedUser() {
		// Before each test: the seed user, and "youcanask" set true in the "canask" preferences,
		// which the question tests rely on.
		loginAsSeedUser();
		app.getSharedPreferences("canask", Context.MODE_PRIVATE).edit().putBoolean("youcanask", true).commit();
	}

	/** An NV21 preview frame of the camera's size: the QR code in black on white, neutral chroma. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// The code gets three quarters of the frame height on each side, e.g. a 480-high frame
		// gives 360x360, leaving white margins all round.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h * 3 / 4, h * 3 / 4);
		// NV21 is a full Y plane followed by a half-size interleaved VU plane, so w*h*3/2 bytes;
		// for 640x480 that is 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma; the Y bytes are all overwritten below, so only the VU plane keeps
		// this value.
		Arrays.fill(nv21, (byte) 128);
		// Offsets that center the code, e.g. (640-360)/2 = 140 across and (480-360)/2 = 60 down.
		int ox = (w - qr.getWidth()) / 2, oy = (h - qr.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The bounds are checked before qr.get, so pixels outside the code stay white and
				// the matrix is never read outside its size.
				boolean black = x >= ox && y >= oy && x - ox < qr.getWidth() && y - oy < qr.getHeight()
						&& qr.get(x - ox, y - oy);
				// Y 0 is black and 255 white; (byte) 255 is -1 in Java but is read as unsigned
				// luminance.
				nv21[y * w + x] = black ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	/** Scans the code; returns the refusal dialog, or null when the scanner moved on to the next screen. */
	private Dialog scan(String code) throws Exception {
		// A new capture screen for each scan.
		CaptureActivity capture = start(CaptureActivity.class, null);
		// The private camera field is read by reflection, and the frame is built at the preview
		// size it reports.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		// The wait ends either when the capture screen finishes after routing or when a dialog
		// holding txtsmnot (the refusal) appears; && binds tighter than ||, so a dialog without
		// that view does not end it.
		until(() -> capture.isFinishing() || ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtsmnot) != null);
		return capture.isFinishing() ? null : ShadowDialog.getLatestDialog();
	}

	private AfterScanQuestionActivity quiz() throws Exception {
		// This code must route on without a refusal; the next screen's intent is read from the
		// application's shadow, where this start is recorded.
		assertNull(scan("ZZ-QR-201"));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AfterScanQuestionActivity.class.getName(), next.getComponent().getClassName());
		return start(AfterScanQuestionActivity.class, next);
	}

	private static String answer(Activity quiz, int first, int second) {
		((RadioButton) quiz.findViewById(first)).setChecked(true);
		((RadioButton) quiz.findViewById(second)).setChecked(true);
		// The dialog from before the click is kept, so a leftover one from an earlier step is
		// never taken for the result.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		quiz.findViewById(R.id.id_btn_qutions_commits).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	@Test
	public void quizCodeOpensTheQuestionsAndARightAnswerCreditsThePoints() throws Exception {
		AfterScanQuestionActivity quiz = quiz();
		String shown = texts(quiz.getWindow().getDecorView());
		assertTrue(shown, shown.contains("扫描成功，请回答问题") && shown.contains("光谷面馆的招牌是什么？")
				&& shown.contains("A：热干面") && shown.contains("面馆在哪条路？"));
		// Toasts are reset so that the wait below sees only this attempt's toast.
		ShadowToast.reset();
		// through(null, null, ...) runs the submit with the server out of reach, as the inline
		// note says.
		through(null, null, () -> { // the server unreachable: said, and the dialog closes
			((RadioButton) quiz.findViewById(R.id.id_resultA_1)).setChecked(true);
			((RadioButton) quiz.findViewById(R.id.id_resultB_1)).setChecked(true);
			quiz.findViewById(R.id.id_btn_qutions_commits).performClick();
			until(() -> ShadowToast.getLatestToast() != null);
		});
		assertEquals("网络连接错误，请检查网络\n", texts(ShadowToast.getLatestToast().getView()));
		// After the network error the progress dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String dialog = answer(quiz, R.id.id_resultA_1, R.id.id_resultB_1);
		assertTrue(dialog, dialog.contains("回答正确，获得40积分并赠送您一张超值优惠券"));
		// Entry 4 of the user data is the seed user's 2500 points plus the 40 earned: 2540.
		assertEquals("2540", HttpService.getUserData("seedtoken")[4]);
	}

	@Test
	public void wrongAnswerShowsWhichAndCountsTheDaysTriesInTheConfigFile() throws Exception {
		// Seeds the config file with a count of 2 and today's date as yyMMdd; the dialog below
		// reports the tries left for today from that record.
		FileUtils.writeSystemConfig("2\n" + new SimpleDateFormat("yyMMdd").format(new Date()));
		AfterScanQuestionActivity quiz = quiz();
		String dialog = answer(quiz, R.id.id_resultA_2, R.id.id_resultB_1);
		assertTrue(dialog, dialog.contains("第一题答错了,今天还有2次答题机会"));
		// Only the first question's wrong mark shows, since only the first answer is wrong.
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.id_img_erros).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.id_img_erros02).getVisibility());
		// A wrong answer earns nothing: the points stay at 2500.
		assertEquals("2500", HttpService.getUserData("seedtoken")[4]);
	}

	@Test
	public void taskCodeShowsTheMessageThenOneTouchOpensTheTaskDetailsOnce() throws Exception {
		assertNull(scan("ZZ-QR-101"));
		ScanSucsessTotask done = start(ScanSucsessTotask.class, shadowOf(app).getNextStartedActivity());
		assertTrue(texts(done.getWindow().getDecorView()).contains("扫描成功"));
		// A down and an up at the same point and time make one tap.
		long t = SystemClock.uptimeMillis();
		done.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		done.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Task_details_activity.class.getName(), details.getComponent().getClassName());
		assertEquals("101", details.getStringExtra("taskID"));
		// No second start: the tap opens the details once only.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unknownCodeShowsTheRefusal() throws Exception {
		// An unknown code never finishes the capture screen, so scan returns the refusal dialog.
		Dialog refusal = scan("ZZ-QR-999");
		assertTrue(texts(refusal.getWindow().getDecorView()).contains("无效的二维码"));
	}
}
