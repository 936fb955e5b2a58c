/*
 * Robolectric tests of the home tab screen Is_newtask_shit and the screens it opens. Each test
 * logs in as the seeded user through home(), waits with until() for the lists that load in the
 * background, reads them as text with rows(), and checks the Intents that taps start. Each list is
 * child 1 of the container with the given id, and child 0 of that container is the pull header.
 * The tests also drive the pull wrapper with synthetic touches, the share dialog, a picture
 * gallery that pages itself, and the offline and broken-server paths through through() and
 * withBrokenReplies().
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.activities.CaptureActivity;
import com.gallatro.ui.activities.CouponShowActivity;
import com.gallatro.ui.activities.ErweiMactivity;
import com.gallatro.ui.activities.Is_newtask_shit;
import com.gallatro.ui.activities.OnlySharesActivity;
import com.gallatro.ui.activities.ProimageActivity;
import com.gallatro.ui.activities.Task_details_activity;
import com.gallatro.ui.adapters.PullToRefreshExpandableListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: ad tasks, scan tasks and ErweiMactivity with its share list, member-only offers. */
public class HomeTabTest extends AppTest {
	/**
	 * Image URL prefix expected in detail extras and in full-size picture links.
	 */
	private static final String IMG = "http://server.example/zhuan/img/";

	/**
	 * isRefresh is static and returnTo sets it to true, so it is cleared before each new home
	 * screen.
	 */
	private Is_newtask_shit home() {
		loginAsSeedUser();
		Is_newtask_shit.isRefresh = false;
		return start(Is_newtask_shit.class, null);
	}

	private static ExpandableListView list(Is_newtask_shit home, int id) {
		// The container holds the pull header as child 0 and the list as child 1, as the pull test
		// relies on through getChildAt(0).
		return (ExpandableListView) ((ViewGroup) home.getWindow().getDecorView().findViewById(id)).getChildAt(1);
	}

	/** Every row of the list, groups and children, one line each. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each position is built fresh with a null convertView, so the text reflects the
			// adapter's data rather than what is on screen; line breaks inside a row become
			// spaces.
			sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row at the flat position and returns the screen it opens. */
	private static Intent tap(Is_newtask_shit home, ExpandableListView list, int position) {
		// The fresh view's position also serves as the id; the returned Intent is null if the tap
		// opened nothing.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(home).getNextStartedActivity();
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Toasts built with their own view carry no plain text, so the texts of that view are read
		// instead.
		return toast.getView() != null ? texts(toast.getView()).trim() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void adTasksShowBothGroupsLoadTheNextPageOnPullAndOpenDetails() {
		ExpandableListView before = list(home(), R.id.id_expandableListViewPhonTask);
		// The first home screen shows three pending ads before task 101 is answered on the server.
		until(() -> before.getAdapter() != null && rows(before).startsWith("未完成任务(3)"));
		HttpService.commitQuestionsList("seedtoken", "860000000000001", "101", "1011", "1", "1012", "2");
		// 新建的首页 (如重新登录后) 从第一页重新加载, 不沿用上一个首页的列表
		Is_newtask_shit home = home();
		ExpandableListView ads = list(home, R.id.id_expandableListViewPhonTask);
		// Five rows: two group headers, two pending tasks and one finished task.
		until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 5);
		String shown = "未完成任务(2)\n"
				+ "街道口书店 30 赚币 已扫描0次 地址:武汉市洪山区珞瑜路10号 有效期:2099-12-31\n"
				+ "汉街甜品 15 赚币 已扫描0次 地址:武汉市武昌区楚河汉街88号 有效期:2099-12-31\n"
				+ "已完成任务(1)\n"
				+ "光谷咖啡 20 赚币 已扫描0次 地址:武汉市洪山区光谷广场1号 有效期:2099-12-31\n";
		assertEquals(shown, rows(ads));

		// 下拉: 加载下一页 (种子数据只有一页, 下一页为空: 列表不变, 没有重复)
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) ads.getParent();
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t; the move drags 290 px down from the touch point,
		// which the test expects to start a load on release.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
		// Right after release the header shows only the loading text, and it becomes GONE when the
		// load ends.
		assertEquals("正在加载…\n", texts(pull.getChildAt(0)));
		until(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(shown, rows(ads));

		// Flat position 1 is the first child of the pending group, because position 0 is that
		// group's header.
		Intent details = tap(home, ads, 1);
		assertEquals(Task_details_activity.class.getName(), details.getComponent().getClassName());
		assertEquals("102 街道口书店 " + IMG + "logo_102.png 30.528 114.356", details.getStringExtra("taskID") + " "
				+ details.getStringExtra("name") + " " + details.getStringExtra("imgurlhead") + " "
				+ details.getStringExtra("lat") + " " + details.getStringExtra("lng"));
	}

	@Test
	public void aTaskAnsweredRightMovesToTheFinishedGroupOnceWhenHomeReturns() {
		loginAsSeedUser();
		Is_newtask_shit.isRefresh = false;
		// Built with a controller instead of start() so that the same instance can be paused and
		// resumed.
		ActivityController<Is_newtask_shit> c = Robolectric.buildActivity(Is_newtask_shit.class).setup();
		Is_newtask_shit home = c.get();
		ExpandableListView ads = list(home, R.id.id_expandableListViewPhonTask);
		until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 5);
		String shown = rows(ads);
		returnTo(c, "201"); // 广告页显示时答对的扫码题: 广告列表不变
		assertEquals(shown, rows(ads));
		// Returning after task 101 is answered must move it into the finished group without a
		// reload showing it twice.
		returnTo(c, "101");
		assertTrue(rows(ads), rows(ads).startsWith("未完成任务(2)\n街道口书店") && rows(ads).contains("已完成任务(1)\n光谷咖啡"));
		home.findViewById(R.id.txt_erwei_task).performClick();
		ExpandableListView scans = list(home, R.id.id_expandableListView);
		until(() -> scans.getAdapter() != null && scans.getAdapter().getCount() == 5);
		returnTo(c, "201");
		assertTrue(rows(scans), rows(scans).startsWith("未完成任务(2)\n珞珈茶社") && rows(scans).contains("已完成任务(1)\n光谷面馆"));
		// Both static child lists still have exactly two groups, so repeated returns add no extra
		// groups.
		for (String groups : new String[] { "adChildArray", "scanChildArray" }) {
			assertEquals(groups, 2, ((List<?>) ReflectionHelpers.getStaticField(Is_newtask_shit.class, groups)).size());
		}
	}

	/** Comes back to the home tab from a task whose quiz was answered right. */
	private static void returnTo(ActivityController<Is_newtask_shit> home, String answeredTask) {
		Is_newtask_shit.isRefresh = true;
		Is_newtask_shit.taskID = answeredTask;
		// pause then resume runs the screen's resume path with the static flags set, on the same
		// instance.
		home.pause().resume();
		idle();
	}

	@Test
	public void scanTaskOpensItsDetailsWithCouponScanAndShareList() {
		Is_newtask_shit home = home();
		home.findViewById(R.id.txt_erwei_task).performClick();
		ExpandableListView scans = list(home, R.id.id_expandableListView);
		until(() -> scans.getAdapter() != null && scans.getAdapter().getCount() == 5);
		assertEquals("未完成任务(3)\n"
				+ "光谷面馆 40 赚币 已扫描1次 地址:武汉市洪山区鲁磨路3号 有效期:2099-12-31\n"
				+ "珞珈茶社 35 赚币 已扫描1次 地址:武汉市武昌区八一路20号 有效期:2099-12-31\n"
				+ "江滩烧烤 50 赚币 已扫描1次 地址:武汉市江岸区沿江大道99号 有效期:2099-12-31\n"
				+ "已完成任务(0)\n", rows(scans));

		// The Intent from tapping the first scan task starts the details screen directly, so the
		// extras it receives are the real ones.
		ErweiMactivity task = start(ErweiMactivity.class, tap(home, scans, 1));
		View page = task.findViewById(R.id.scro_all_erwei);
		// The page stays hidden until its details have loaded.
		until(() -> page.getVisibility() == View.VISIBLE);
		String shown = texts(page);
		assertTrue(shown, shown.startsWith("光谷面馆\n任务积分：\n40\n二维码采集地点：武汉市洪山区鲁磨路3号\n有效期至：2099-12-31\n"
				+ "领取优惠券\n扫码答题\n任务须知\n本单为指定扫码任务"));
		assertTrue(shown, shown.endsWith("\n到店扫描桌上二维码。\n答对两题得积分并送优惠券。\n"));
		task.findViewById(R.id.btn_erwei_saves).performClick();
		Intent coupon = shadowOf(task).getNextStartedActivity();
		assertEquals(CouponShowActivity.class.getName() + " 5003", coupon.getComponent().getClassName() + " "
				+ coupon.getStringExtra("id_"));
		task.findViewById(R.id.task_erwei_scan).performClick();
		Intent scan = shadowOf(task).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName() + " erweitask", scan.getComponent().getClassName() + " "
				+ scan.getStringExtra("styles"));

		// 分享: 新浪微博 (先授权, 再用存下的授权), 腾讯微博分享页, 短信
		task.findViewById(R.id.btn_erwei_share).performClick();
		// Each later click goes to this dialog object after the share button reopens it.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新浪微博\n腾讯微博\n短信\n", rows(share.getListView()));
		for (int i = 0; i < 2; i++) {
			// The toast is reset each round, so the wait sees this round's success rather than the
			// previous one.
			ShadowToast.reset();
			task.findViewById(R.id.btn_erwei_share).performClick();
			shadowOf(share).clickOnItem(0);
			until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		task.findViewById(R.id.btn_erwei_share).performClick();
		shadowOf(share).clickOnItem(1);
		Intent qq = shadowOf(task).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertTrue(qq.getDataString(), qq.getDataString().startsWith("http://share.v.t.qq.com/index.php?c=share"));
		task.findViewById(R.id.btn_erwei_share).performClick();
		shadowOf(share).clickOnItem(2);
		Intent sms = shadowOf(task).getNextStartedActivity();
		// The SMS intent names no recipient.
		assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("赚赚"));

		// 没有优惠券的扫码任务: 提示, 不打开
		ErweiMactivity noCoupon = start(ErweiMactivity.class, tap(home, scans, 2));
		until(() -> noCoupon.findViewById(R.id.scro_all_erwei).getVisibility() == View.VISIBLE);
		noCoupon.findViewById(R.id.btn_erwei_saves).performClick();
		assertNull(shadowOf(noCoupon).getNextStartedActivity());
		assertEquals("该商家暂未发布优惠券 !", toast());
	}

	@Test
	public void memberOffersGroupByTypeAndOpenTheOfferWithPicturesDialAndFullSize() throws Exception {
		Is_newtask_shit home = home();
		// With no reply, through() sends HTTP to a closed port, so the first load fails and its
		// progress view must still be hidden; the next click loads again.
		through(null, null, () -> { // 取不到时, 再点一次重新加载
			home.findViewById(R.id.txt_menbershare).performClick();
			until(() -> home.findViewById(R.id.relay_phone_lstmenber_progress).getVisibility() == View.GONE);
		});
		home.findViewById(R.id.txt_menbershare).performClick();
		ExpandableListView offers = list(home, R.id.lst_memberOnlyShare);
		until(() -> offers.getAdapter() != null);
		// Flat positions 0 and 3 are the two group headers: once the first group opens with two
		// children, the second header moves to 3.
		tap(home, offers, 0); // 展开两组
		tap(home, offers, 3);
		assertEquals("餐饮美食(2)\n"
				+ "会员专享双人套餐 ￥98 七折 地址:武汉市洪山区光谷广场1号\n"
				+ "会员专享下午茶 ￥38 八折 地址:武汉市武昌区楚河汉街88号\n"
				+ "休闲娱乐(2)\n"
				+ "会员专享KTV欢唱 ￥68 六折 地址:武汉市洪山区珞瑜路10号\n"
				+ "会员专享电影票 ￥29 五折 地址:武汉市洪山区鲁磨路3号\n", rows(offers));

		// Kept as a controller so the test can pause, stop and destroy this screen later.
		ActivityController<OnlySharesActivity> screen = Robolectric.buildActivity(OnlySharesActivity.class,
				tap(home, offers, 1)).setup();
		OnlySharesActivity offer = screen.get();
		// images_ga is read as a field; it has an adapter only once the offer has loaded.
		until(() -> offer.images_ga.getAdapter() != null);
		// The replace joins labels whose values sit in separate TextViews: "价格：\n98\n" becomes
		// "价格：98\n".
		assertEquals("返回\n会员专享双人套餐\n价格：98\n优惠：七折\n开始时间：2024-01-01\n截止时间：2099-12-31\n"
				+ "地址：武汉市洪山区光谷广场1号\n电话：027-87000301\n拨打\n项目状态：在售\n项目简介：光谷人气餐厅\n"
				+ "详细内容：双人套餐含饮品两杯\n交通：停车,无线网络\n",
				texts(offer.getWindow().getDecorView()).replace("：\n", "："));
		// 两张图两个圆点; 5秒后自动翻到第二张, 圆点跟着走
		ViewGroup dots = (ViewGroup) offer.findViewById(R.id.gallery_point_linear);
		assertEquals("cur point", dot(dots, 0) + " " + dot(dots, 1));
		// until() moves the shadow clock 20 ms per round and also sleeps 20 ms, so the 5-second
		// auto flip arrives within its 10 s limit.
		until(() -> offer.images_ga.getSelectedItemPosition() == 1);
		assertEquals("point cur", dot(dots, 0) + " " + dot(dots, 1));
		offer.findViewById(R.id.btn_calls).performClick();
		Intent dial = shadowOf(offer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:027-87000301", dial.getAction() + " " + dial.getDataString());

		Gallery pictures = offer.images_ga;
		// Clicking item 1 must request the second picture at full size.
		pictures.performItemClick(pictures.getSelectedView(), 1, 1);
		Intent full = shadowOf(offer).getNextStartedActivity();
		assertEquals(IMG + "offer_301b.png", full.getStringExtra("isimgurl"));
		offer.findViewById(R.id.btn_back_to).performClick(); // 返回: 离开时自动翻页停下
		// Pausing after back lets the test observe that the screen is finishing; destroy must then
		// end the paging thread, which is read by reflection.
		screen.pause();
		assertTrue(offer.isFinishing());
		screen.stop().destroy(); // 关闭后翻页的线程结束
		Thread pager = ReflectionHelpers.getField(offer, "timeThread");
		until(() -> !pager.isAlive());
		// The full-size screen is started with the same Intent the gallery sent.
		ProimageActivity image = start(ProimageActivity.class, full);
		ImageView big = (ImageView) image.findViewById(R.id.proxq_img);
		until(() -> big.getDrawable() instanceof BitmapDrawable);
		big.performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void scanTaskDetailsFailingOrOfflineCloseTheLoadingDialogAndSaySo() throws Exception {
		loginAsSeedUser();
		// The extras are built by hand rather than tapped, so no home screen is needed.
		Intent task = new Intent().putExtra("taskID", "201").putExtra("name", "光谷面馆");
		// Every request returns a one-record list with no fields; the screen must still close its
		// loading dialog and show a toast.
		withBrokenReplies(() -> {
			start(ErweiMactivity.class, task);
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		assertEquals("网络状态不佳,请稍后再试", toast());
		// With no active network, no dialog may stay up and the net_error string is shown.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(ErweiMactivity.class, task);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.net_error), toast());
	}

	private static String dot(ViewGroup dots, int i) {
		// A dot is identified by the drawable resource its background was created from; any other
		// background gives "?".
		int id = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
		return id == R.drawable.feature_point_cur ? "cur" : id == R.drawable.feature_point ? "point" : "?";
	}
}
