/*
 * Calls HttpService and WebService directly, without any screen, and checks each reply against the
 * data the server holds: silent login by device id, location upload, head-image upload, task
 * lists, exchanges and the geocoder. Replies are lists, maps or string arrays with fixed
 * positions, where "1" in entry 0 means success. One test points the proxy port at a socket that
 * never answers, to check that login gives up with an empty reply and does not hang.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import android.graphics.Bitmap;

import org.junit.Test;

import com.gallatro.services.HttpService;
import com.gallatro.services.WebService;

/** The service calls no screen makes, each answered by the replacement server. */
public class ServiceCallsTest extends AppTest {

	@Test
	public void hideLoginFindsOrCreatesTheDeviceUserAndLearnsItsPlaceFromUploadLocation() {
		// A new device id: the first login creates the user, and entry 3 is "false" while its
		// place is still unknown.
		List<String> first = HttpService.hideLogin("860000000000009", "", "robolectric");
		assertEquals("1", first.get(0));
		assertEquals("false", first.get(3)); // place not known yet: not served
		// getUploadLocationData takes longitude before latitude; once it names the city, the
		// second login gives the same token in entry 1 and "true" in entry 3.
		assertEquals("武汉", HttpService.getUploadLocationData(first.get(1), "114.33", "30.53"));
		List<String> again = HttpService.hideLogin("860000000000009", "", "robolectric");
		assertEquals(first.get(1), again.get(1));
		assertEquals("true", again.get(3));
	}

	@Test
	public void hideLoginGivesUpOnAServerThatNeverAnswers() throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket silent = new ServerSocket(0)) {
			// The socket is bound but nothing ever reads or writes on it, so a connection through
			// this proxy port gets no reply.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			// The login runs on its own thread under a FutureTask, so a hang fails the test after
			// 30 seconds instead of blocking it.
			FutureTask<List<String>> login = new FutureTask<>(() -> HttpService.hideLogin(IMEI, "", "robolectric"));
			new Thread(login).start();
			assertTrue(login.get(30, TimeUnit.SECONDS).isEmpty());
		} finally {
			// The earlier port is put back in finally, so later tests reach the server again.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void soapHideLoginGivesTheSameDeviceUsersToken() {
		// The SOAP login for the seeded device returns the same "seedtoken" as the HTTP one.
		List<String> soap = WebService.hideLoginService("860000000000001", "13800000001", "");
		assertEquals("1", soap.get(0));
		assertEquals("seedtoken", soap.get(1));
	}

	@Test
	public void uploadedHeadImageBecomesTheProfileUrl() throws Exception {
		File png = File.createTempFile("head", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 4x4 PNG written to a temp file is the uploaded head image.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String url = HttpService.uploadUserHeadImage("seedtoken", png.getPath());
		assertTrue(url, url.startsWith("http://server.example/zhuan/img/avatar_"));
		// Entry 5 of the user data becomes the returned URL.
		assertEquals(url, HttpService.getUserData("seedtoken")[5]);
	}

	@Test
	public void tasksAroundComeNearestFirst() {
		List<String> reply = HttpService.getTaskAroundListInfo("seedtoken", IMEI, "1", "114.356", "30.528");
		assertEquals("1", reply.get(0));
		// Entry 2 is the JSON array of tasks; the bookshop's name appearing before the coffee
		// shop's shows the nearer one listed first for this point.
		assertTrue(reply.get(2), reply.get(2).startsWith("[{") && reply.get(2).indexOf("街道口书店") < reply.get(2).indexOf("光谷咖啡"));
	}

	@Test
	public void hotAreaTasksLeaveOutTheOtherAreas() {
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> task : HttpService.getTaskAreaHotListData("seedtoken", IMEI)) {
			names.append(task.get("name")).append(',');
		}
		// Names are joined with a trailing comma each; exactly these four, in this order.
		assertEquals("光谷咖啡,街道口书店,光谷面馆,珞珈茶社,", names.toString());
	}

	@Test
	public void exchangeRecordsListAnExchange() {
		// No records before the exchange; one exchange of item 401 then gives one record with its
		// name and 1000 credits.
		assertTrue(HttpService.getUserExchangeCoresData("seedtoken").isEmpty());
		assertEquals("1", HttpService.getShopCreditsExchange("seedtoken", "401", "13800000001").get(0));
		List<Map<String, Object>> records = HttpService.getUserExchangeCoresData("seedtoken");
		assertEquals(1, records.size());
		assertEquals("10元话费", records.get(0).get("name"));
		assertEquals("1000", records.get(0).get("credits"));
	}

	@Test
	public void geocoderNamesTheServedCityOnly() {
		List<String> wuhan = HttpService.getLocationAdress(30.53, 114.33);
		assertTrue(wuhan.get(0), wuhan.get(0).contains("\"city\":\"武汉市\""));
		// At (0, 0) the reply is still JSON, with an empty city.
		String nowhere = HttpService.getLocationAdressForJson(0d, 0d);
		assertTrue(nowhere, nowhere.startsWith("{") && nowhere.contains("\"city\":\"\""));
	}
}
