/*
 * Opens the task details screen for task 101 or 102 and checks what it loads, its two-question
 * quiz, and its buttons for collecting, coupons, sharing, dialing and scanning. Before each test a
 * new user logs in at a place in the served city, and its token and device id go into the State
 * preferences, as the launcher stores them. Because open waits until the title, the first question
 * and the members list have all arrived, the helpers can act at once: answer ticks the choices,
 * commits and returns the alert that follows, toast returns the text of the next toast an action
 * causes, and shown finds an open dialog by a view inside it.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.activities.CaptureActivity;
import com.gallatro.ui.activities.CouponShowActivity;
import com.gallatro.ui.activities.Task_details_activity;
import com.gallatro.utils.BitmapManager;
import com.gallatro.utils.FileUtils;
import com.gallatro.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Task details of an ad task opened from the home tab by a new user in a served city. */
public class TaskDetailsTest extends AppTest {
	private String token;

	@Before
	public void newUser() {
		// Item 1 of the login reply is used as the token for every later call.
		token = HttpService.hideLoginForLocation(IMEI, "", "test", "30.53", "114.33").get(1);
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", token).putString("imei", IMEI).commit();
		// Commits are allowed by default; emptyAnswerAndCityNotServedAreRefused turns this off to
		// test the refusal.
		Tools.isCanCommitQuestion = true;
	}

	/** Opens the details with the extras Is_newtask_shit's ad row passes; waits for task, quiz and members. */
	private ActivityController<Task_details_activity> open(String taskId) {
		Intent intent = new Intent(app, Task_details_activity.class).putExtra("taskID", taskId)
				.putExtra("imgurlhead", "http://server.example/zhuan/img/logo_" + taskId + ".png")
				.putExtra("name", "name").putExtra("lat", "30.5050").putExtra("lng", "114.3980");
		ActivityController<Task_details_activity> c = Robolectric.buildActivity(Task_details_activity.class, intent).setup();
		Task_details_activity a = c.get();
		// The three load separately, so waiting for only one could leave the quiz or the members
		// list empty when a test clicks.
		until(() -> text(a, R.id.task_details_goodstitle).length() > 0 && text(a, R.id.txtQution_1).length() > 0
				&& ((ListView) a.findViewById(R.id.lst_yshy)).getAdapter() != null);
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast(Runnable action) {
		// Counts the toasts first, so an earlier toast is not mistaken for the one the action
		// causes.
		int n = ShadowToast.shownToastCount();
		action.run();
		until(() -> ShadowToast.shownToastCount() > n);
		View view = ShadowToast.getLatestToast().getView();
		// A toast with a custom view gives its text through that view; a plain toast has only its
		// text.
		return view == null ? ShadowToast.getTextOfLatestToast() : texts(view).trim();
	}

	private static Dialog hint() {
		return shown(R.id.txt_hello);
	}

	/** The shown dialog holding the view (R.id.id_progressdialog_textview: a loading dialog), or null. */
	private static Dialog shown(int viewId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only a dialog that is still open counts, and the first match is returned.
			if (d.isShowing() && d.findViewById(viewId) != null) {
				return d;
			}
		}
		return null;
	}

	private static AlertDialog answer(Task_details_activity a, int first, int second) {
		// Zero skips the first question, for a second try where only the second question is
		// answered.
		if (first != 0) {
			a.findViewById(first).performClick();
		}
		a.findViewById(second).performClick();
		// Kept before the commit, so waiting for a different latest alert skips any alert shown
		// earlier.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(R.id.btn_qutions_commits).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.id_question_message)).getText().toString();
	}

	@Test
	public void detailsShowTaskMembersHintDialAndScan() {
		// Another device answers task 101 first, so the members list has an entry to show.
		HttpService.commitQuestionsList("seedtoken", "860000000000001", "101", "1011", "1", "1012", "2");
		((Map<?, ?>) ReflectionHelpers.getField(BitmapManager.getBitmapManager(), "cache")).clear();
		List<ActivityController<Task_details_activity>> opened = new ArrayList<>();
		// The details open inside requestedOnMainThread, whose returned list must be empty for
		// this screen, the members' avatars included.
		assertEquals("[]", requestedOnMainThread(() -> opened.add(open("101"))).toString()); // avatars too
		ActivityController<Task_details_activity> c = opened.get(0);
		Task_details_activity a = c.get();
		// Only the part before the quiz heading followed by the merchant name is compared; the
		// earlier heading, followed by the button labels, stays in.
		assertEquals("光谷咖啡\n20\n积分\n答题赚积分\n优惠券\n收藏\n扫一扫\n分享\n电话\n光谷咖啡\n地址：武汉市洪山区光谷广场1号\n"
				+ "电话：027-87000101", texts(a.findViewById(R.id.scro_all)).split("\n答题赚积分\n光谷")[0]);
		String picture = shadowOf(((BitmapDrawable) ((ImageView) a.findViewById(R.id.task_details_imgs)).getDrawable())
				.getBitmap()).getDescription();
		// The description is passed as the message, so a failure shows what the image holds.
		assertTrue(picture, picture.endsWith("bytes"));
		assertTrue(texts(a.findViewById(R.id.lst_yshy)).startsWith("小明\n20"));
		Dialog hint = hint();
		assertEquals("该页面可以上下滑动,欣赏图片回答问题赚积分,积分可兑换奖品及话费\n不再提示\n我知道了\n",
				texts(hint.getWindow().getDecorView()));
		// Don't-show-again is ticked before closing; on reopening at the end no hint may appear,
		// so the choice outlives this activity.
		hint.findViewById(R.id.check_yes_no).performClick();
		hint.findViewById(R.id.exitBtn11).performClick();
		assertNull(hint());

		a.findViewById(R.id.task_details_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:027-87000101", dial.getAction() + " " + dial.getDataString());
		a.findViewById(R.id.saomabtn_).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The first screen is torn down before the second one opens, so only one instance is live.
		c.pause().stop().destroy();
		open("101");
		assertNull("don't show again is kept", hint());
	}

	@Test
	public void detailsThatCannotBeHadOrWithoutPictureCloseTheLoadingDialog() throws Exception {
		// Only the task id is passed, so these runs go without the picture and place extras that
		// open adds.
		Intent intent = new Intent(app, Task_details_activity.class).putExtra("taskID", "101");
		// With the server unreachable the screen says so in a toast, and the loading dialog must
		// not stay open.
		through(null, null, () -> assertEquals("网络状态不佳,请稍后再试 !",
				toast(() -> Robolectric.buildActivity(Task_details_activity.class, intent).setup())));
		assertNull(shown(R.id.id_progressdialog_textview));
		// A reply for the taskDetail call holding one task whose picture address leads nowhere.
		String task = "1\n-\n[{\"id\":101,\"title\":\"-\",\"addr\":\"光谷广场1号\",\"credits\":20,\"name\":\"光谷咖啡\",\"scan\":0,"
				+ "\"start\":\"\",\"end\":\"\",\"tel\":\"\",\"url\":\"http://server.example/zhuan/none\",\"rules\":\"\",\"couponid\":\"no\"}]\n";
		through("taskDetail", task, () -> { // the picture's address answers 404: the texts show all the same
			Task_details_activity a = Robolectric.buildActivity(Task_details_activity.class, intent).setup().get();
			until(() -> text(a, R.id.task_details_goodstitle).equals("光谷咖啡"));
		});
		// The loading dialog closes even though the picture never loads.
		assertNull(shown(R.id.id_progressdialog_textview));
	}

	@Test
	public void rightAnswersCreditPointsFinishTheTaskAndOfferTheCoupon() throws Exception {
		Task_details_activity a = open("101").get();
		// A1 and B2 are the right answers, and the reply credits the task's 20 points.
		AlertDialog d = answer(a, R.id.resultA_1, R.id.resultB_2);
		assertEquals("回答正确，获得20积分并赠送您一张超值优惠券", message(d));
		// Item 4 of the user data is the points total: 20 from this task alone, since the user is
		// new.
		assertEquals("20", HttpService.getUserData(token)[4]);
		// The task moves from the unfinished list to the finished list.
		assertEquals("101", HttpService.getTaskADfinishedData(token, IMEI, 1).get(0).get(3));
		for (List<String> row : HttpService.getTaskADUnfinishedData(token, IMEI, 1)) {
			assertTrue(!row.get(3).equals("101"));
		}
		// The dialog's positive button claims the coupon; the first try hits an unreachable
		// server, then the dialog is shown again and the claim goes through.
		through(null, null, () -> assertEquals("网络状态不佳,请稍后再试 !",
				toast(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick())));
		assertNull(shown(R.id.id_progressdialog_textview));
		d.show(); // claimed again
		assertEquals("领取优惠券成功 ,请到更多里面使用该优惠券!",
				toast(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertEquals("5001", HttpService.getCouponDatas(token, IMEI).get(0).get("couponid"));
	}

	@Test
	public void wrongAnswersAreNamedAndCountedFiveADayInTheConfigFile() {
		// The config file holds the count of wrong answers, then the day as yyMMdd; a day other
		// than today resets the count. Example: from 4 and 000101, one wrong answer leaves 1 and
		// today's date.
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		FileUtils.writeSystemConfig("4\n000101"); // another day's wrong answers do not count
		ActivityController<Task_details_activity> c = open("101");
		Task_details_activity a = c.get();
		// Only the first answer is wrong, so its error mark shows and the second one stays hidden.
		assertEquals("第一题答错了,今天还有4次答题机会,答案都在上面图片中哦", message(answer(a, R.id.resultA_2, R.id.resultB_2)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_erros).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.img_erros02).getVisibility());
		c.pause().stop().destroy();
		assertEquals("1\n" + today, FileUtils.readSystemConfig());

		// Five is the limit: at 5 the reply says there are no more tries today, and any later
		// commit on the same day is refused straight away.
		FileUtils.writeSystemConfig("3\n" + today); // both wrong: the fourth and fifth of the day
		a = open("101").get();
		assertEquals("很抱歉，您答题错误已达5次，要到明天才能回答哦!", message(answer(a, R.id.resultA_2, R.id.resultB_1)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_erros).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_erros02).getVisibility());
		// A further try after the limit, answering only the second question.
		assertEquals("很抱歉,您今天答题错误已达5次,要到明天才能回答哦!", message(answer(a, 0, R.id.resultB_2)));
	}

	@Test
	public void emptyAnswerAndCityNotServedAreRefused() throws Exception {
		Task_details_activity a = open("101").get();
		// With only the first question answered, the commit is refused with a toast.
		a.findViewById(R.id.resultA_1).performClick();
		assertEquals("题目答案不能为空 !", toast(() -> a.findViewById(R.id.btn_qutions_commits).performClick()));
		a.findViewById(R.id.resultB_2).performClick(); // the server unreachable: said, and the dialog closes
		through(null, null, () -> assertEquals("网络状态不佳,请稍后再试",
				toast(() -> a.findViewById(R.id.btn_qutions_commits).performClick())));
		assertNull(shown(R.id.id_progressdialog_textview));
		// Without the served-city flag the commit is refused; the empty finished list shows that
		// neither this try nor the unreachable one recorded the task.
		Tools.isCanCommitQuestion = false;
		Task_details_activity b = open("101").get();
		b.findViewById(R.id.resultA_1).performClick();
		b.findViewById(R.id.resultB_2).performClick();
		assertEquals("非开通服务地区用户不能参与此活动 !", toast(() -> b.findViewById(R.id.btn_qutions_commits).performClick()));
		assertTrue(HttpService.getTaskADfinishedData(token, IMEI, 1).isEmpty());
	}

	@Test
	public void collectListsTheMerchantOnce() throws Exception {
		Task_details_activity a = open("101").get();
		View collect = a.findViewById(R.id.btn_to_collection);
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore the connection after the offline check.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null); // offline, then the server unreachable: said, the dialog closes
		assertEquals("网络连接错误，请检查网络", toast(collect::performClick));
		assertNull(shown(R.id.id_progressdialog_textview));
		shadowOf(net).setActiveNetworkInfo(online);
		through(null, null, () -> assertEquals("网络状态不佳,请稍后再试 !", toast(collect::performClick)));
		assertNull(shown(R.id.id_progressdialog_textview));
		// With the server back, the first collect succeeds and lists task 101's merchant, and a
		// second one is refused as a duplicate.
		assertEquals("收藏商家成功 !", toast(collect::performClick));
		assertEquals("101", HttpService.getCollectionData(token, IMEI).get(0).get("id"));
		assertEquals("您已经收藏过该商家 !", toast(collect::performClick));
	}

	@Test
	public void couponIsShownAndClaimedOnce() throws Exception {
		Task_details_activity a = open("101").get();
		// The coupon button starts CouponShowActivity with the task's coupon id, 5001.
		a.findViewById(R.id.btn_to_saves).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("5001", next.getStringExtra("id_"));
		// The log is cleared, so the check below covers only what was logged from here on.
		ShadowLog.reset();
		CouponShowActivity c = start(CouponShowActivity.class, next);
		ImageView coupon = (ImageView) c.findViewById(R.id.imgs_coupon);
		// The coupon image arrives later, so this waits until its bitmap is set.
		until(() -> shadowOf(((BitmapDrawable) coupon.getDrawable()).getBitmap()).getDescription().endsWith("bytes"));
		assertEquals(View.VISIBLE, c.findViewById(R.id.scro_).getVisibility());
		// 登录凭据和设备码不写进系统日志
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(token) || l.msg.contains(IMEI)));
		View claim = c.findViewById(R.id.btn_to);
		// The first claim succeeds and the coupon appears in the user's list; the second one is
		// refused.
		assertEquals("收藏优惠券成功 !", toast(claim::performClick));
		assertEquals("5001", HttpService.getCouponDatas(token, IMEI).get(0).get("couponid"));
		assertEquals("您已经收藏过该商家优惠券 !", toast(claim::performClick));
		// With broken replies, opening the coupon screen again gives the network toast.
		withBrokenReplies(() -> assertEquals("网络状态不佳,请稍后再试 ！", toast(() -> start(CouponShowActivity.class, next))));

		// Task 102 has no coupon, so its button only shows a toast and starts nothing.
		Task_details_activity none = open("102").get();
		assertEquals("该商家暂未发布优惠券 !", toast(() -> none.findViewById(R.id.btn_to_saves).performClick()));
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void shareListOffersSinaTencentAndSms() {
		Task_details_activity a = open("101").get();
		View share = a.findViewById(R.id.btn_share);
		share.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = list.getListView();
		StringBuilder names = new StringBuilder();
		// Each item's label is read by building its view from the list's adapter.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			names.append(((TextView) items.getAdapter().getView(i, null, items)).getText()).append(' ');
		}
		assertEquals("新浪微博 腾讯微博 短信 ", names.toString());
		// Item 0 shares and shows a toast, item 1 starts a view Intent for an http share address,
		// and item 2 starts an SMS draft whose body names the app.
		assertEquals("分享成功", toast(() -> shadowOf(list).clickOnItem(0)));
		share.performClick();
		shadowOf(list).clickOnItem(1);
		Intent tencent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tencent.getAction());
		assertTrue(tencent.getDataString().startsWith("http://share.v.t.qq.com/"));
		share.performClick();
		shadowOf(list).clickOnItem(2);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("赚赚"));
	}
}
