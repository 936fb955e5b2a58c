package com.gallatro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.sun.net.httpserver.HttpServer;

import zhuanserver.ZhuanServer;

/** Base of the job tests: the replacement server, a device with an id and a place in Wuhan, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String IMEI = "860000000000002";
	protected Application app;
	private final List<Activity> started = new ArrayList<Activity>();

	@Before
	public void startDevice() {
		ZhuanServer.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		place(30.53, 114.33);
	}

	protected void place(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Stores the seeded user's login as AppStartActivity stores a token. */
	protected void loginAsSeedUser() {
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", "seedtoken")
				.putString("imei", "860000000000001").putString("phoneNum", "13800000001").commit();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent.setClass(app, type))
				.setup().get();
		started.add(activity);
		idle();
		return activity;
	}

	/**
	 * Takes the screens off the window: their own timers (a gallery that flings itself every few
	 * seconds) go on after a test, and a fling on a shown gallery reposts itself until the clock moves.
	 */
	@After
	public void closeScreens() {
		for (Activity activity : started) {
			View decor = activity.getWindow().getDecorView();
			if (decor.isAttachedToWindow()) {
				activity.getWindowManager().removeViewImmediate(decor);
			}
		}
	}

	/** Runs the main thread's due work; bounded, since a gallery's fling posts itself again until the clock moves. */
	protected static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** Runs the main looper until the condition holds, worker threads included, the clock going on; at most 10 s. */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the action with the app's HTTP calls sent to a server whose every reply is a list of one record without fields. */
	protected static void withBrokenReplies(Runnable action) throws IOException {
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", exchange -> {
			byte[] reply = "1\ntoken\n[{}]\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		broken.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
		try {
			action.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			broken.stop(0);
		}
	}

	/** The texts of every shown TextView under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
