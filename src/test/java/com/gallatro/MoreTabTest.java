/*
 * Drives the more tab's screens and the home tab's push-notice badge in Robolectric, against the
 * server the app reaches over HTTP. Most tests first make a fresh device user with newUser, which
 * stores the token and device id where the screens read them. They then use open to click a
 * more-tab row and start the activity that click asked for, passing the recorded intent.
 * Server-side state is set up or checked directly through HttpService calls, so each test can
 * compare what a screen shows with what the server holds. Toast texts are read through toastText.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.ui.activities.AboutActivity;
import com.gallatro.ui.activities.AboutMoreActivity;
import com.gallatro.ui.activities.Is_newtask_shit;
import com.gallatro.ui.activities.MyCollectionActivity;
import com.gallatro.ui.activities.MyCouponActivity;
import com.gallatro.ui.activities.Task_details_activity;
import com.gallatro.ui.activities.ZZ_Recomands;
import com.gallatro.ui.activities.ZZ_note_Activity;
import com.gallatro.ui.activities.Zz_xieY_activity;
import com.gallatro.utils.Filess;
import com.gallatro.utils.Tools;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The more tab and the push notices on the home tab. */
public class MoreTabTest extends AppTest {
	/**
	 * Token of the user made by newUser; tests that never call newUser leave it null.
	 */
	private String token;

	/** A new user: silent login as AppStartActivity does it, token and device id kept in prefs. */
	private void newUser() {
		// Entry 1 of the silent-login reply is the token; the other entries are not checked here.
		token = HttpService.hideLoginForLocation(IMEI, "", "test", "30.53", "114.33").get(1);
		// Screens read the token and device id from the "State" preferences, so both must be
		// written before any activity starts; commit writes them at once rather than later.
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", token)
				.putString("imei", IMEI).commit();
	}

	/** Clicks a row of the more tab and starts the screen it asks for. */
	private Activity open(int row) throws Exception {
		// A fresh more-tab screen on each call, so its shadow holds only the intent from this
		// click.
		AboutMoreActivity more = start(AboutMoreActivity.class, null);
		more.findViewById(row).performClick();
		// The click only records the intent; the activity it names is then built with that same
		// intent, so any extras the row sets reach the new screen.
		Intent next = shadowOf(more).getNextStartedActivity();
		// asSubclass throws a ClassCastException if the started class is not an Activity.
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	private static String toastText() {
		// Toasts here carry a view, so their text is gathered from it; the expected strings end
		// with a newline after each text. Throws a NullPointerException if no toast has been shown
		// yet.
		return texts(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void pushMessageIsCountedOnHomeAndListed() {
		newUser();
		// The push list and its flag are static and outlive a test, so they are reset to make the
		// count start from zero.
		Tools.pushMessageList.clear();
		Tools.isShowPushMessage = false;
		// Three messages, one of them empty; the count of 2 checked below shows the empty one is
		// neither counted nor listed.
		for (String message : new String[] { "新任务：光谷咖啡", "", "汉街甜品上新" }) {
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
					.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		}
		// An opened-notification broadcast that carries a message extra must not add to the list
		// either.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "not a message"));
		idle();

		Is_newtask_shit home = start(Is_newtask_shit.class, null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.relay_note_num).getVisibility());
		// 2 = the two non-empty received messages; the empty one and the opened notification are
		// left out.
		assertEquals("2", ((TextView) home.findViewById(R.id.note_num)).getText().toString());
		home.findViewById(R.id.task_btn_note).performClick();
		ZZ_note_Activity notes = start(ZZ_note_Activity.class, shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) notes.findViewById(R.id.msg_lst);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds the second non-empty message, so the list keeps arrival order.
		assertEquals("汉街甜品上新", list.getAdapter().getItem(1));
		// A message that arrives while the list is open changes the data under the adapter.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "光谷面馆上新")); // 列表打开时收到
		idle();
		// The layout pass that follows the touch-mode change must not throw after that change.
		list.onTouchModeChanged(true); // 用户一触屏, 列表重新布局: 不出错
		notes.finish(); // 关闭了的界面不留在应用的列表里
		start(ZZ_note_Activity.class, null);
		// activityList is read by reflection; the finished screen must be gone from it once a new
		// notes screen has started.
		assertFalse(((List<?>) ReflectionHelpers.getField(MyApplication.getInstance(), "activityList")).contains(notes));
	}

	@Test
	public void collectedMerchantOpensDetailsInCollectionMode() throws Exception {
		newUser();
		// Entry 0 is "1" when the collection succeeds; collecting merchant 102 gives the list
		// something to show.
		assertEquals("1", HttpService.sendIDofCollection(token, IMEI, "102").get(0));
		Activity collection = open(R.id.relay_shouc);
		ListView list = (ListView) collection.findViewById(R.mainactivity.zhuan_listview_collection);
		// The list loads asynchronously; for one collected merchant it shows two rows, and the
		// merchant is at position 1.
		until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("街道口书店"));

		// With a null view, performItemClick still runs the item-click listener for position 1.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(collection).getNextStartedActivity();
		assertEquals(Task_details_activity.class.getName(), details.getComponent().getClassName());
		assertEquals("102", details.getStringExtra("taskID"));
		assertTrue(details.getStringExtra("imgurlhead").endsWith("logo_102.png"));
		// The details screen is told it was opened from the collection list.
		assertTrue(details.getBooleanExtra("isMyCollection", false));
	}

	@Test
	public void nothingCollectedOrClaimedShowsTheEmptyNotices() throws Exception {
		newUser();
		open(R.id.relay_shouc);
		// The lists load asynchronously, so the test waits for the empty-list toast instead of
		// checking right after start.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您暂未收藏任何商家!\n", toastText());
		Activity coupons = open(R.id.relay_youhuiquan);
		// A count of 2 means the coupon screen's own toast has arrived after the collection one.
		until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("您暂未收藏优惠券!\n", toastText());
		assertEquals(View.GONE, coupons.findViewById(R.id.gallery_coupon).getVisibility());
	}

	@Test
	public void brokenRepliesCloseTheProgressOfCollectionAndCoupons() throws Exception {
		newUser();
		// While the replies are broken, each screen must still hide its progress layout, or these
		// waits never end.
		withBrokenReplies(() -> {
			Activity collection = start(MyCollectionActivity.class, null);
			until(() -> collection.findViewById(R.id.relay_collection).getVisibility() == View.GONE);
			Activity coupons = start(MyCouponActivity.class, null);
			until(() -> coupons.findViewById(R.id.relay_coupon).getVisibility() == View.GONE);
		});
	}

	@Test
	public void usedCouponLeavesMyCoupons() throws Exception {
		newUser();
		assertEquals("1", HttpService.sendCouponid_collections(token, IMEI, "5001").get(0));
		assertEquals("1", HttpService.sendCouponid_collections(token, IMEI, "5003").get(0));
		MyCouponActivity coupons = (MyCouponActivity) open(R.id.relay_youhuiquan);
		TextView count = (TextView) coupons.findViewById(R.id.txt_coupon_counts);
		Gallery gallery = (Gallery) coupons.findViewById(R.id.gallery_coupon);
		// The count reads N张, so two collected coupons show as "2张".
		until(() -> "2张".equals(count.getText().toString()));
		String first = (String) gallery.getAdapter().getItem(0);
		// The use is clicked only after the first coupon's picture is in the static imagesCaches.
		until(() -> MyCouponActivity.imagesCaches.containsKey(first)); // the pictures are loaded

		coupons.findViewById(R.id.btn_use_coupon).performClick();
		// Using a coupon asks for confirmation; the positive button of the latest dialog confirms
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "1张".equals(count.getText().toString()));
		assertEquals("优惠券已使用\n", toastText());
		// The gallery and the server both drop to one coupon, and the remaining one is not the
		// first one shown, so the coupon at position 0 was the one used.
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals(1, HttpService.getCouponDatas(token, IMEI).size());
		assertFalse(first.equals(gallery.getAdapter().getItem(0)));

		// The second use in the same visit must act on the already shortened list.
		coupons.findViewById(R.id.btn_use_coupon).performClick(); // the other one, in the same visit
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "0张".equals(count.getText().toString()));
		assertEquals(0, HttpService.getCouponDatas(token, IMEI).size());
		// With no coupon left, confirming a use yields the empty notice instead of a request.
		coupons.findViewById(R.id.btn_use_coupon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("您暂未领取优惠券或者已经使用完!\n", toastText());
	}

	@Test
	public void pushSwitchIsKeptAndAppliedByTheMainScreenAndCacheIsCleared() throws Exception {
		newUser();
		// A 2048-byte file in the image cache makes the shown cache size non-zero.
		Filess.saveImage("http://server.example/zhuan/img/coupon_5001.png", new byte[2048]);
		Activity settings = open(R.id.relay_xtsz);
		CheckBox push = (CheckBox) settings.findViewById(R.id.tuisongCheck);
		TextView cache = (TextView) settings.findViewById(R.id.txt_huancun);
		assertTrue(push.isChecked());
		// The shown size is the assertion message, printed if it still reads 0.00KB.
		assertTrue(cache.getText().toString(), !cache.getText().toString().equals("0.00KB"));

		// One click turns push off in three places: the kept "ison_off" preference,
		// Tools.IS_AUTOPUSH, and JPush itself.
		settings.findViewById(R.id.relay_tuisong).performClick();
		assertFalse(app.getSharedPreferences("isbool", Context.MODE_PRIVATE).getBoolean("ison_off", true));
		assertFalse(Tools.IS_AUTOPUSH);
		assertTrue(JPushInterface.isPushStopped(app));
		// Resuming push and raising the flag again stands for a new start; starting
		// ZhuanApplication must read the kept off choice and stop push again.
		JPushInterface.resumePush(app); // the next start: the main screen applies the kept choice
		Tools.IS_AUTOPUSH = true;
		start(ZhuanApplication.class, null);
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(Tools.IS_AUTOPUSH);

		// The second click turns the choice back on, and push is stopped by hand, so the next
		// start must resume it and raise the flag.
		settings.findViewById(R.id.relay_tuisong).performClick();
		JPushInterface.stopPush(app);
		start(ZhuanApplication.class, null);
		assertFalse(JPushInterface.isPushStopped(app));
		assertTrue(Tools.IS_AUTOPUSH);

		settings.findViewById(R.id.relay_clear).performClick();
		// Clearing deletes every file in the cache directory and resets the shown size to 0.00KB.
		assertEquals(0, new File(Tools.IMAGE_CACHE).listFiles().length);
		assertEquals("0.00KB", cache.getText().toString());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionDialsHotlineAndOpensRecommendationAndAgreement() throws Exception {
		Activity about = open(R.id.relay_about_zZ);
		assertEquals("赚赚 1.0", ((TextView) about.findViewById(R.id.txtzzbb)).getText().toString());
		// Tapping the hotline row asks before dialing; confirming starts an intent whose data is a
		// tel: URI with that number.
		about.findViewById(R.id.re_phoneofkefu).performClick();
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打 4000000000 吗？", shadowOf(dial).getMessage().toString());
		dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getDataString());

		// Both rows start their screens with intents recorded on the about screen, which are then
		// built here.
		about.findViewById(R.id.re01_recomand).performClick();
		Activity recommend = start(ZZ_Recomands.class, shadowOf(about).getNextStartedActivity());
		assertTrue(texts(recommend.getWindow().getDecorView()).contains("赚赚——由示例文化传媒公司推出"));
		about.findViewById(R.id.re02_recomand).performClick();
		Activity agreement = start(Zz_xieY_activity.class, shadowOf(about).getNextStartedActivity());
		assertTrue(texts(agreement.getWindow().getDecorView()).contains("赚赚用户协议"));
		// The back button finishes the agreement screen.
		agreement.findViewById(R.id.btn_back).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void feedbackIsSentAndThankedAndEmptyIsRefused() throws Exception {
		newUser();
		Activity feedback = open(R.id.relay_yjfk);
		EditText text = (EditText) feedback.findViewById(R.id.edt_input_feedback);
		// An empty opinion is refused with a toast and no request.
		feedback.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入您的意见或者建议,谢谢您的支持", ShadowToast.getTextOfLatestToast());

		text.setText("希望多些光谷的任务");
		((EditText) feedback.findViewById(R.id.edt_input_contacts)).setText("QQ 12345 & 微信 a+b 100%");
		feedback.findViewById(R.id.btn_commit).performClick();
		until(() -> "谢谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		// The input box is emptied once the thanks toast is shown.
		assertEquals("", text.getText().toString());
		// The stored feedback is read back from the server; it holds the opinion and the contact
		// joined with nothing between them.
		String stored = new String(new URL("http://server.example/__feedback").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		// The stored text is the assertion message, so a mangled character shows up in the
		// failure.
		assertTrue(stored, stored.contains("希望多些光谷的任务QQ 12345 & 微信 a+b 100%"));
	}
}
