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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import zhuanserver.ZhuanServer;

/** Base of the tests: the replacement server, a device with an id and a place in Wuhan, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * This device id differs from the one loginAsSeedUser stores, so a silent login from this
	 * device makes a second user.
	 */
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
		// Every test starts in Wuhan. Tests that need another place call place again.
		place(30.53, 114.33);
	}

	protected void place(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * Runs the action with the app's HTTP calls sent elsewhere: to a local server answering the reply to
	 * paths that end in path and 404 to the rest, or, with no reply, to a closed port (server unreachable).
	 */
	protected static void through(String path, String reply, Runnable action) throws IOException {
		// The proxy port is saved and restored in the finally block, so later tests route as
		// before.
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system choose a free loopback port.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			// The path is matched as a suffix, so an empty path answers every request.
			byte[] body = exchange.getRequestURI().getPath().endsWith(path) ? reply.getBytes(StandardCharsets.UTF_8) : null;
			// A length of -1 sends a 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		// With no reply the server is never started. The port comes from a socket that is closed
		// right away, so connections to it are refused.
		if (reply != null) {
			other.start();
			System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
		} else {
			// try-with-resources closes the socket before the action runs.
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
		}
		try {
			action.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			// Stopping a server that was never started is part of the no-reply path too.
			other.stop(0);
		}
	}

	/** The paths that the app requests from the main thread while the action runs (requests belong on a worker). */
	protected static List<String> requestedOnMainThread(Runnable action) {
		ProxySelector all = ProxySelector.getDefault();
		// select can be called from worker threads as well as the main thread.
		List<String> paths = new CopyOnWriteArrayList<String>();
		// This wraps the default selector and records only lookups made on the main looper. It
		// delegates every call, so routing is unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					paths.add(uri.getPath());
				}
				return all.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				all.connectFailed(uri, address, e);
			}
		});
		try {
			action.run();
		} finally {
			ProxySelector.setDefault(all);
		}
		return paths;
	}

	/** Stores the seeded user's login as AppStartActivity stores a token. */
	protected void loginAsSeedUser() {
		// commit writes synchronously, so a screen started right after reads the login.
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", "seedtoken")
				.putString("imei", "860000000000001").putString("phoneNum", "13800000001").commit();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass points a caller's intent at the type, which keeps its extras. A null intent
		// gets a plain one.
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
			// Only decors still attached are removed. A screen already taken off is skipped.
			if (decor.isAttachedToWindow()) {
				activity.getWindowManager().removeViewImmediate(decor);
			}
		}
	}

	/** Runs the main thread's due work; bounded, since a gallery's fling posts itself again until the clock moves. */
	protected static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The cap of 10000 tasks ends the loop even when a self-reposting task keeps the looper
		// busy.
		for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** Runs the main looper until the condition holds, worker threads included, the clock going on; at most 10 s. */
	protected static void until(BooleanSupplier condition) {
		// The deadline uses the wall clock, because the shadow clock is moved on by hand below.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			// Moving the shadow clock 20 ms makes delayed posts due. The real sleep gives worker
			// threads time to finish their requests.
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
		// The empty path makes every request get this reply.
		through("", "1\ntoken\n[{}]\n", action);
	}

	/** The texts of every shown TextView under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no line.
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
