/*
 * Checks where the launcher goes after it starts and what it stores, against the test server.
 * launch waits for the launcher to finish and returns the Intent it started, while dialogOfLaunch
 * waits for the alert it shows instead and keeps that launcher in a field, so a test can press a
 * button and then check that it finished. dialogOfLaunchThrough sends the app's HTTP to another
 * port for a single launch. Tests that launch twice rely on the State preferences that the first
 * launch wrote.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.ui.activities.AppStartActivity;
import com.gallatro.ui.activities.WelcomActivity;
import com.gallatro.utils.Tools;

/** The launcher logs in silently, stores the token and opens the guide, later the main screen; its error dialogs. */
public class StartTest extends AppTest {

	/** Starts the launcher and waits until it has opened the next screen; returns that screen's Intent. */
	private Intent launch() {
		AppStartActivity a = start(AppStartActivity.class, null);
		// The launcher finishes itself once it has started the next screen, so once it is
		// finishing the recorded next Intent is set.
		until(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Set by dialogOfLaunch so a test can check, after pressing a dialog button, that this
	 * launcher finished; it holds the latest launch only.
	 */
	private AppStartActivity launcher;

	/** Starts the launcher and waits for its dialog. */
	private AlertDialog dialogOfLaunch() {
		// Clears earlier alerts, so that a second launch in the same test does not return the
		// first launch's dialog at once.
		ShadowAlertDialog.reset();
		launcher = start(AppStartActivity.class, null);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Starts the launcher with the app's HTTP calls sent to another port, and waits for its dialog. */
	private AlertDialog dialogOfLaunchThrough(int proxyPort) {
		// Kept so the finally block can restore the earlier proxy port and later launches in the
		// test reach the usual server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		try {
			return dialogOfLaunch();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Presses a dialog button (its listener runs from the main looper). */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The preferences the launcher writes the token and device id into; the tests read them to see
	 * what a launch stored.
	 */
	private SharedPreferences state() {
		return app.getSharedPreferences("State", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunShowsGuideThenMainScreenLaterRunsGoStraightThere() {
		// Cleared first, so the check below proves that this launch set the flag and not an
		// earlier test.
		Tools.isCanCommitQuestion = false;
		Intent next = launch();
		assertEquals(WelcomActivity.class.getName(), next.getComponent().getClassName());
		// Kept to compare with the token after the second launch: a later run must reuse it
		// instead of logging in as a new user.
		String token = state().getString("token", "");
		assertFalse(token.isEmpty());
		assertEquals(IMEI, state().getString("imei", ""));
		assertTrue(Tools.isCanCommitQuestion);
		// The default test place resolves to this city, and the launcher saves the city name in
		// the canask preferences.
		assertEquals("武汉", app.getSharedPreferences("canask", Context.MODE_PRIVATE).getString("cityname", ""));

		WelcomActivity welcome = start(WelcomActivity.class, next);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		assertTrue(texts(pager).contains("看广告，答问题，轻松赚积分"));
		// Shows each remaining guide page in turn before start is pressed; page 0's text was
		// checked just above.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			idle();
		}
		welcome.findViewById(R.id.startBtn).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(ZhuanApplication.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// later run: straight to the main screen, same user
		assertEquals(ZhuanApplication.class.getName(), launch().getComponent().getClassName());
		assertEquals(token, state().getString("token", ""));
	}

	@Test
	public void noDeviceIdOrNoServerEndsTheApp() throws Exception {
		// With a null device id the app must stop before any login, and the dialog's positive
		// button ends the launcher.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		AlertDialog dialog = dialogOfLaunch();
		assertEquals("获取不到设备码，无法使用赚赚。", shadowOf(dialog).getTitle().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		assertTrue(launcher.isFinishing());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// A server socket on port 0 gets a free port, and closing it at once leaves a port where
		// connections are refused, so the login request fails without any server answering.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		dialog = dialogOfLaunchThrough(closed);
		assertEquals("获取不到服务器数据，请稍后再试", shadowOf(dialog).getTitle().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(launcher.isFinishing());
		// The failed login leaves no token in the preferences.
		assertEquals("", state().getString("token", ""));
	}

	@Test
	public void serverRefusalShowsServerErrorDialog() throws Exception {
		// Port 0 picks a free loopback port, and every path answers 503 with length -1, which
		// sends headers and no body: the server is reached but refuses.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		refusing.start();
		try {
			assertEquals("获取不到服务器数据，请稍后再试",
					shadowOf(dialogOfLaunchThrough(refusing.getAddress().getPort())).getTitle().toString());
		} finally {
			// Stopped with no delay even when the assertion fails, so the port is freed for later
			// tests.
			refusing.stop(0);
		}
	}

	@Test
	public void cityNotServedShowsNoticeThenGoesOn() {
		// Set true first, so the check below proves that the launch cleared it.
		Tools.isCanCommitQuestion = true;
		// Coordinates 0,0 give no city: the launcher reports that location is off and turns
		// question commits off, yet the negative button still logs in and goes on to the guide.
		place(0, 0);
		AlertDialog dialog = dialogOfLaunch();
		assertEquals("您尚未开启定位功能,无法确定您所在的城市。", shadowOf(dialog).getMessage().toString());
		assertFalse(Tools.isCanCommitQuestion);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(state().getString("token", "").isEmpty());
		assertEquals(WelcomActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// A known city that is not served: with the token kept from the first launch, this run
		// goes straight to the main screen after the notice, and youcanask is saved as false.
		place(39.90, 116.40); // 北京
		dialog = dialogOfLaunch();
		assertEquals("您所在城市尚未开通答题兑换服务，部分功能将无法正常使用。", shadowOf(dialog).getMessage().toString());
		assertFalse(app.getSharedPreferences("canask", Context.MODE_PRIVATE).getBoolean("youcanask", true));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ZhuanApplication.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsDialog() {
		// No active network: the launcher shows the network error, and its negative button quits.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlertDialog dialog = dialogOfLaunch();
		assertEquals("网络连接错误，无法正常使用赚赚", shadowOf(dialog).getTitle().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE); // 退出
		assertTrue(launcher.isFinishing());
	}
}
