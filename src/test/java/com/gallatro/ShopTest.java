/*
 * Exercises the shop screen New_shop_exhange and the screens it opens for phone credit, goods and
 * donations, checking what the screens say and the points the server then holds. shop logs in the
 * seed user, waits for the points line and the three phone-credit rows, and switches to goods or
 * donation when asked; tapRow, dialog, untilDialog and toast then drive and read each step. points
 * reads the server's available points. refusing points the proxy port at a local server that
 * answers 503 and restores the port when closed, so refused requests can be tested.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.activities.DonateCommitActivity;
import com.gallatro.ui.activities.New_shop_exhange;
import com.gallatro.ui.activities.ProimageActivity;
import com.gallatro.ui.activities.Receiver_info_changeActivity;

/** Shop tab: lists and points, phone credit, goods, donation, goods picture. */
public class ShopTest extends AppTest {

	/** The seeded user's shop, its points shown; tab 0 phone credit, 1 goods, 2 donation. */
	private New_shop_exhange shop(int tab) {
		loginAsSeedUser();
		New_shop_exhange shop = start(New_shop_exhange.class, null);
		// The regex matches once the points have arrived (a full-width colon and digits); three
		// phone-credit rows mean that list has loaded.
		until(() -> shopText(shop, R.id.txt_show_scores).matches(".*：\\d+") && list(shop, 0).getCount() == 3);
		if (tab > 0) {
			// Tab 1 clicks goods and any other positive tab clicks donation; both lists then hold
			// two rows.
			shop.findViewById(tab == 1 ? R.id.txt_goods_ : R.id.txt_donation).performClick();
			until(() -> list(shop, tab).getCount() == 2);
		}
		return shop;
	}

	private static String shopText(New_shop_exhange shop, int id) {
		return texts(shop.findViewById(id)).trim();
	}

	private static ListView list(New_shop_exhange shop, int tab) {
		// The tab indexes this array, so a tab outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.id_lst_huafei, R.id.id_lst_goods, R.id.id_lst_donation };
		return (ListView) shop.getWindow().getDecorView().findViewById(ids[tab]);
	}

	private static View row(ListView list, int pos) {
		// Builds a fresh row view from the adapter instead of taking one from the screen, so
		// clicks on it run the adapter's own listeners.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Taps the row's exchange button (the same id in the phone and goods rows). */
	private static void tapRow(New_shop_exhange shop, int tab, int pos) {
		// Donation rows have their own button id; phone and goods rows share one.
		row(list(shop, tab), pos).findViewById(tab == 2 ? R.id.img_donate_duihuan_shop : R.id.img_duihuan_shop).performClick();
		idle();
	}

	private static int points() {
		String[] u = HttpService.getUserData("seedtoken");
		// Available points = entry 4 less entry 1; by this reckoning the seed user starts at 2500.
		return Integer.parseInt(u[4]) - Integer.parseInt(u[1]);
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// "" when no toast has been shown, so the wait conditions can compare text without a null
		// check.
		return t == null ? "" : texts(t.getView()).trim();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogText() {
		return texts(dialog().getWindow().getDecorView());
	}

	/** Waits for a new dialog that is not the given one. */
	private static void untilDialog(AlertDialog old) {
		// Passing null waits for any showing dialog.
		until(() -> dialog() != old && dialog() != null && dialog().isShowing());
	}

	/** Answers the app's requests with 503 until closed. */
	private static AutoCloseable refusing() throws IOException {
		// Port 0 lets the system pick a free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path gets 503 with no body (length -1).
		server.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
		server.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Closing puts the earlier proxy port back and stops the server at once.
		return () -> {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		};
	}

	@Test
	public void shopShowsThreeListsAndPoints() throws Exception {
		New_shop_exhange refused;
		try (AutoCloseable server = refusing()) {
			refused = start(New_shop_exhange.class, null);
			// Even when refused, the phone list's progress must be hidden.
			until(() -> refused.getWindow().getDecorView().findViewById(R.id.relay_huafei_progress).getVisibility() == View.GONE);
		}
		// After the refusing server closes, clicking the phone tab asks again and gets the three
		// rows.
		refused.findViewById(R.id.txt_huafei).performClick(); // a refused list is asked for again
		until(() -> list(refused, 0).getCount() == 3);
		New_shop_exhange shop = shop(0);
		assertEquals("您当前可用积分为：2500", shopText(shop, R.id.txt_show_scores));
		assertTrue(texts(row(list(shop, 0), 0)).contains("10元话费\n"));
		shop.findViewById(R.id.txt_goods_).performClick();
		until(() -> list(shop, 1).getCount() == 2);
		// The exact goods row: button, name, price label, price, then the points it needs.
		assertEquals("兑换\n保温杯\n商品价格\n：\n2.0元\n所需积分：\n200\n", texts(row(list(shop, 1), 0)));
		shop.findViewById(R.id.txt_donation).performClick();
		until(() -> list(shop, 2).getCount() == 2);
		assertTrue(texts(row(list(shop, 2), 1)).contains("助学图书\n"));
	}

	@Test
	public void phoneCreditBindsNumberFirstThenTakesPoints() {
		// Entry 2 is "0" before any number is bound and "1" after.
		assertEquals("0", HttpService.userIfExchange("seedtoken").get(2));
		New_shop_exhange shop = shop(0);
		tapRow(shop, 0, 0);
		AlertDialog ask = dialog();
		assertTrue(dialogText().contains("请输入需要充值的手机号码"));
		((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText("13900000009");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog bind = dialog();
		// Before the first exchange the shop asks to bind the entered number to this phone.
		assertTrue(dialogText().contains("赚赚软件将绑定13900000009为本手机唯一充值号码，是否同意?"));
		bind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilDialog(bind);
		assertTrue(dialogText().contains("兑换成功，10元话费将充值到13900000009"));
		// 2500 less the 1000 for phone credit leaves 1500.
		assertEquals(1500, points());
		assertEquals("1", HttpService.userIfExchange("seedtoken").get(2));
	}

	@Test
	public void phoneCreditRefusesBadNumberAndShortPoints() throws Exception {
		// This screen starts before any login here, so it reads no points for its user.
		New_shop_exhange unknown = start(New_shop_exhange.class, null); // no points read for a user the server does not know
		until(() -> shopText(unknown, R.id.txt_show_scores).endsWith("：0") && list(unknown, 0).getCount() == 3);
		tapRow(unknown, 0, 0);
		// With 0 points the shop refuses locally with a toast.
		assertEquals("您的积分不足，赶紧去看广告答题赚积分吧!", toast());
		New_shop_exhange shop = shop(0);
		tapRow(shop, 0, 0);
		((EditText) find(dialog().getWindow().getDecorView(), EditText.class)).setText("12345");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("号码为空或输入有误!", toast());
		// a number bound before: no asking; the server refuses a card dearer than the points
		HttpService.getShopCreditsExchange("seedtoken", "401", "13900000009");
		New_shop_exhange again = reopened(1500);
		try (AutoCloseable server = refusing()) {
			tapRow(again, 0, 0);
			// A 503 reply shows the busy toast, and the progress dialog must be closed afterwards.
			until(() -> toast().equals("网络繁忙,稍后再试!"));
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AlertDialog before = dialog();
		// Row 1 costs more than the 1500 left, so the server refuses and the points stay.
		tapRow(again, 0, 1);
		untilDialog(before);
		assertEquals("很遗憾\n积分不足\n返回兑换页面\n", dialogText());
		assertEquals(1500, points());
		// under the 1000 points that phone credit needs, the shop refuses by itself
		HttpService.getShopCreditsExchange("seedtoken", "401", "13900000009");
		// A second exchange leaves 500, under the 1000 phone credit needs, so the shop refuses
		// without asking the server.
		tapRow(reopened(500), 0, 0);
		assertEquals("您的积分不足，赶紧去看广告答题赚积分吧!", toast());
	}

	private New_shop_exhange reopened(int points) {
		New_shop_exhange shop = start(New_shop_exhange.class, null);
		// Also waits for the "isExchangePhoneFee" preference, which marks a number as already
		// bound.
		until(() -> shopText(shop, R.id.txt_show_scores).endsWith("：" + points) && list(shop, 0).getCount() == 3
				&& app.getSharedPreferences("userinfos", Context.MODE_PRIVATE).getBoolean("isExchangePhoneFee", false));
		return shop;
	}

	/** The goods row's button opens the receiver screen the way the shop starts it. */
	private Receiver_info_changeActivity receiver(New_shop_exhange shop, boolean addressOnFile) {
		// The button's route depends on whether an address is on file, so this waits for the kept
		// preference and the static flag to match the expected case.
		until(() -> app.getSharedPreferences("userinfos", Context.MODE_PRIVATE).contains("isExchangeGoods")
				&& New_shop_exhange.isExchangeGoods == addressOnFile);
		tapRow(shop, 1, 0);
		Intent next = shadowOf(shop).getNextStartedActivity();
		// The first goods row is item 501.
		assertEquals("501", next.getStringExtra("taskID"));
		return start(Receiver_info_changeActivity.class, next);
	}

	private static void fill(Activity a, int[] ids, String... values) {
		// values are read by the index of ids, so fewer values than ids throws.
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static final int[] RECEIVER = { R.id.edt_receier, R.id.edt_receier_address, R.id.edt_mobiles };

	@Test
	public void goodsTakesAddressThenUsesAddressOnFile() {
		Receiver_info_changeActivity first = receiver(shop(1), false);
		// The first time, with no address on file, there is no on-file button.
		assertEquals(View.GONE, first.findViewById(R.id.btn_to_commits).getVisibility());
		fill(first, RECEIVER, "张三", "武汉市洪山区珞喻路1号", "13900000009");
		first.findViewById(R.id.btn_to_amendcommits).performClick();
		untilDialog(null);
		assertTrue(dialogText().contains("兑换成功，保温杯将寄往武汉市洪山区珞喻路1号"));
		// 2500 less the 200 for the cup leaves 2300, and the next exchange leaves 2100.
		assertEquals(2300, points());
		AlertDialog before = dialog();
		Receiver_info_changeActivity later = receiver(shop(1), true);
		Button onFile = (Button) later.findViewById(R.id.btn_to_commits);
		assertEquals("按已存地址兑换", onFile.getText().toString());
		onFile.performClick();
		untilDialog(before);
		assertTrue(dialogText().contains("兑换成功，保温杯将寄往武汉市洪山区珞喻路1号"));
		assertEquals(2100, points());
	}

	@Test
	public void receiverRefusesMissingFieldsBadPhoneAndShortPoints() throws Exception {
		loginAsSeedUser();
		// The screen is started without the shop here, so the static flag is set by hand to the
		// no-address case.
		New_shop_exhange.isExchangeGoods = false;
		// The extras the shop would pass; 3000 points is more than the seed user's 2500.
		Intent intent = new Intent().putExtra("taskID", "502").putExtra("namesss", "蓝牙耳机").putExtra("creditss", "3000");
		Receiver_info_changeActivity screen = start(Receiver_info_changeActivity.class, intent);
		View submit = screen.findViewById(R.id.btn_to_amendcommits);
		fill(screen, RECEIVER, "张三", "", "13900000009");
		submit.performClick();
		assertEquals("收货人、详细地址、收货手机号码都不能为空", toast());
		fill(screen, RECEIVER, "张三", "武汉市洪山区珞喻路1号", "139000");
		submit.performClick();
		assertEquals("号码为空或输入有误!", toast());
		fill(screen, RECEIVER, "张三", "武汉市洪山区珞喻路1号", "13900000009");
		submit.performClick();
		// Valid fields reach the server, which refuses for short points; nothing is spent.
		until(() -> toast().equals("积分不足"));
		assertEquals(2500, points());
		try (AutoCloseable server = refusing()) {
			submit.performClick();
			// A 503 reply shows the network error toast.
			until(() -> toast().equals("网络错误"));
		}
	}

	@Test
	public void donateGivesPoints() {
		New_shop_exhange shop = shop(2);
		tapRow(shop, 2, 0);
		DonateCommitActivity donate = start(DonateCommitActivity.class, shadowOf(shop).getNextStartedActivity());
		fill(donate, DONATE, "李四", "13900000009");
		((RadioButton) donate.findViewById(R.id.id_donate_radio_male)).setChecked(true);
		donate.findViewById(R.id.id_donate_btn_to_commits).performClick();
		untilDialog(null);
		assertTrue(dialogText().contains("感谢您的爱心，已捐出50积分"));
		// 2500 less the 50 donated leaves 2450.
		assertEquals(2450, points());
	}

	private static final int[] DONATE = { R.id.id_donate_edtxtnicks, R.id.id_donate_edtxtPhones };

	@Test
	public void donateRefusesWrongPhoneAndShortPoints() {
		// A fresh device user with no points; its token goes into "State", where the screen reads
		// it.
		String token = HttpService.hideLoginForLocation("860000000000009", "", "", "30.53", "114.33").get(1);
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", token).commit();
		Intent intent = new Intent().putExtra("taskID", "601").putExtra("scorename", "爱心午餐").putExtra("creditdonate", "50");
		DonateCommitActivity donate = start(DonateCommitActivity.class, intent);
		View submit = donate.findViewById(R.id.id_donate_btn_to_commits);
		// A ten-digit number is refused before any request.
		fill(donate, DONATE, "李四", "1390000000");
		submit.performClick();
		assertEquals("手机号填写有误", toast());
		fill(donate, DONATE, "", "13900000009");
		submit.performClick();
		assertEquals("手机号、姓名不能为空", toast());
		fill(donate, DONATE, "李四", "13900000009");
		submit.performClick();
		// Valid fields reach the server, which refuses the new user's donation for short points.
		until(() -> toast().equals("积分不足"));
	}

	@Test
	public void goodsRowOpensPictureFullSize() {
		New_shop_exhange shop = shop(1);
		ListView goods = list(shop, 1);
		// Clicking goods row 1 (item 502) opens its big picture by URL.
		goods.performItemClick(row(goods, 1), 1, 1);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals("http://server.example/zhuan/img/goods_502_big.png", next.getStringExtra("isimgurl"));
		ProimageActivity picture = start(ProimageActivity.class, next);
		// The picture loads asynchronously, so this waits until the image view has a drawable.
		until(() -> ((ImageView) picture.findViewById(R.id.proxq_img)).getDrawable() != null);
	}

	/**
	 * Depth-first search that returns the first view of the type in child order, or null; used for
	 * the dialog's EditText, which is looked up by type rather than by id.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
