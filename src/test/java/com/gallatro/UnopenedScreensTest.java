/*
 * Starts app screens directly under Robolectric, each with only the Intent extras it reads, and
 * checks the rows they list, the dialogs they open and the Intents their taps start. Before each
 * test a device login is made through HttpService, and its token and IMEI are put in the "State"
 * preferences. The task-list tests share the task and list fields. openTaskList fills them after
 * resetting TaskActivity's statics, and sortBy and tap then act on them. Expected names and ids,
 * such as task 203 at 江滩烧烤, come from the data the requests reach. Blocks run inside through or
 * withBrokenReplies are expected to meet a reply that cannot be read.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.ui.activities.GalleryActivity;
import com.gallatro.ui.activities.Is_member_only_share_activity;
import com.gallatro.ui.activities.MainTopRightDialog;
import com.gallatro.ui.activities.ProimageActivity;
import com.gallatro.ui.activities.SearchActivity;
import com.gallatro.ui.activities.ShouYeActivity;
import com.gallatro.ui.activities.TaskActivity;
import com.gallatro.ui.activities.Task_details_activity;
import com.gallatro.utils.Tools;

/** The screens nothing in the tree opens, each started by the Intent extras it reads. */
public class UnopenedScreensTest extends AppTest {
	/**
	 * Image URLs and the image cache keys checked below are this prefix plus a file name, e.g. IMG
	 * + "logo_201.png".
	 */
	private static final String IMG = "http://server.example/zhuan/img/";

	/**
	 * Runs before every test, so each test starts logged in as the device IMEI placed at 30.53,
	 * 114.33.
	 */
	@Before
	public void newUser() {
		// Element 1 of the returned list is taken as the token.
		String token = HttpService.hideLoginForLocation(IMEI, "", "robolectric", "30.53", "114.33").get(1);
		// commit() writes synchronously, so the token and IMEI are stored before the test body
		// starts any screen.
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", token).putString("imei", IMEI).commit();
	}

	/** Text of the list's row at the position (row 0 of the task lists is the pull header). */
	private static String row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row. The expected strings show each
		// text of the row followed by a newline.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * The position is passed as the row id too. idle() lets the click's posted work run before the
	 * next started Intent is read; that Intent is null when nothing was started.
	 */
	private static Intent tap(Activity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Set by openTaskList and used by the task-list tests and sortBy.
	 */
	private TaskActivity task;
	private ListView list;

	/** Opens the task list (by time) as a first visit in this process would. */
	private void openTaskList() {
		// These indexes and the score list are static, so values left by an earlier test in the
		// same process would otherwise carry over.
		ReflectionHelpers.setStaticField(TaskActivity.class, "timeListIndex", 1);
		ReflectionHelpers.setStaticField(TaskActivity.class, "scoreListIndex", 1);
		TaskActivity.task_scoreList.clear();
		task = start(TaskActivity.class, null);
		list = task.findViewById(R.mainactivity.zhuan_listview_unfinish);
		// 7 rows is the pull header at position 0 plus the six tasks of page 1.
		until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 7);
	}

	/** Taps a sort tab and waits until its loading dialog closes. */
	private void sortBy(int tab) {
		task.findViewById(tab).performClick();
		// Reads the latest dialog, which is the one the tap just opened.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void byTimeNewestFirstMoreOnScrollAndTapOpensDetails() throws Exception {
		openTaskList();
		assertTrue(row(list, 1).startsWith("江滩烧烤\n50\n"));
		assertTrue(row(list, 6).startsWith("光谷咖啡\n"));
		// Selecting the last row and laying the items out puts the list at its bottom before the
		// scroll listener is told that scrolling stopped.
		list.setSelection(6);
		shadowOf(list).populateItems();
		// The private scroll listener is read by reflection so that an idle scroll state can be
		// delivered without a real fling.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView footer = ReflectionHelpers.getField(task, "listview_footer_more");
		// load_full in the footer marks that page 2 came back with no more tasks.
		until(() -> footer.getText().toString().equals(task.getString(R.string.load_full)));
		assertEquals(7, list.getCount()); // page 2 is empty: the six tasks, none twice
		through("task", "1\n-\n[{}]\n", () -> { // page 3 cannot be read: the list stays, page 3 is asked again later
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			until(() -> footer.getText().toString().equals(task.getString(R.string.load_error)));
		});
		assertEquals(7, list.getCount());
		// The failed read of page 3 left the time index at 2, the last page that was read.
		assertEquals(2, (int) ReflectionHelpers.getStaticField(TaskActivity.class, "timeListIndex"));
		// Row 1 is task 203; its id and latitude travel as strings.
		Intent details = tap(task, list, 1);
		assertEquals(Task_details_activity.class.getName(), details.getComponent().getClassName());
		assertEquals("203", details.getStringExtra("taskID"));
		assertEquals("30.59", details.getStringExtra("lat"));
	}

	@Test
	public void byPointsHighestFirstByDistanceNearestFirst() {
		openTaskList();
		// The tab is clicked inside requestedOnMainThread, and its result must print as an empty
		// list.
		assertEquals("[]", requestedOnMainThread(() -> sortBy(R.id.Lin_jifen_sort)).toString());
		assertTrue(row(list, 1).startsWith("江滩烧烤\n50\n"));
		assertTrue(row(list, 6).startsWith("汉街甜品\n15\n"));
		place(30.59, 114.30); // the device is by 江滩烧烤
		assertEquals("[]", requestedOnMainThread(() -> sortBy(R.id.Lin_juli_sort)).toString());
		// The device sits on task 203's own coordinates, so its distance formats as 0.0km and it
		// sorts first. The row text is the failure message.
		assertTrue(row(list, 1), row(list, 1).startsWith("江滩烧烤\n0.0km\n50\n"));
		assertEquals("203", tap(task, list, 1).getStringExtra("taskID"));
	}

	@Test
	public void businessAreaPickedInTheDialogListsItsTasksAndATapCarriesThePlace() {
		openTaskList();
		task.findViewById(R.id.Lin_shangquan_sort).performClick();
		idle();
		// The area tab starts MainTopRightDialog for a result, so the request is read from the
		// shadow instead of being started.
		ShadowActivity.IntentForResult asked = shadowOf(task).getNextStartedActivityForResult();
		// Only create() runs, which is enough for the area list to load and for a tap to set the
		// result.
		MainTopRightDialog dialog = Robolectric.buildActivity(MainTopRightDialog.class, asked.intent).create().get();
		ListView areas = dialog.findViewById(R.id.lstshangquan);
		assertNull(areas.getAdapter()); // 商圈在后台线程取, 不挡住界面
		until(() -> areas.getAdapter() != null);
		assertEquals("光谷\n", row(areas, 0));
		assertEquals(3, areas.getCount());
		// Area 0 is 光谷.
		areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
		assertTrue(dialog.isFinishing());
		// The request Intent lets the shadow find the request code under which the dialog's result
		// goes back to the task list.
		shadowOf(task).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// 3 rows are the header plus the two tasks of 光谷.
		until(() -> list.getCount() == 3);
		assertTrue(row(list, 1).startsWith("光谷咖啡\n"));
		assertTrue(row(list, 2).startsWith("光谷面馆\n"));
		Intent details = tap(task, list, 2);
		assertEquals("201", details.getStringExtra("taskID"));
		assertEquals("30.507", details.getStringExtra("lat"));
		assertEquals("114.4", details.getStringExtra("lng"));
	}

	@Test
	public void searchAndShareButtons() {
		openTaskList();
		task.findViewById(R.id.task_btn_to_serch).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
		task.findViewById(R.id.btnMenbersHeads).performClick();
		// The share button shows an AlertDialog whose items are read from its ListView: item 0 is
		// 新浪微博 and item 2 is 短信.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新浪微博\n", row(share.getListView(), 0));
		assertEquals("短信\n", row(share.getListView(), 2));
		// Choosing 短信 must start an ACTION_SENDTO Intent whose sms_body carries the app's text.
		shadowOf(share).clickOnItem(2);
		Intent sms = shadowOf(task).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("赚赚"));
	}

	@Test
	public void homeShowsFeaturedTasksInGalleryAndList() {
		ShouYeActivity home = start(ShouYeActivity.class, null);
		ListView list = home.findViewById(R.mainactivity.zhuan_listview_shouye);
		Gallery gallery = home.findViewById(R.id.shouyeGallery);
		// 6 rows, of which rows 1 to 5 hold the featured tasks checked below: 江滩烧烤 with 50 points
		// at row 1 and 光谷咖啡 with 20 at row 5.
		until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 6);
		Tools.isGalleryAutoRun = false;
		assertEquals(View.VISIBLE, home.findViewById(R.id.framelayout_gallery).getVisibility());
		assertTrue(row(list, 1).startsWith("江滩烧烤\n50\n"));
		assertTrue(row(list, 5).startsWith("光谷咖啡\n20\n"));
		// The gallery click is made only after logo_201.png is cached. Gallery position 6 must
		// lead to task 201.
		until(() -> ShouYeActivity.syImagesCache.containsKey(IMG + "logo_201.png"));
		gallery.performItemClick(null, 6, 6);
		assertEquals("201", shadowOf(home).getNextStartedActivity().getStringExtra("taskID"));
		assertEquals("203", tap(home, list, 1).getStringExtra("taskID"));
		// Dropping logo_102.png from the cache and then selecting position 8 shows that the
		// selection loads that picture again.
		ShouYeActivity.syImagesCache.remove(IMG + "logo_102.png");
		gallery.setSelection(8); // 循环的 Gallery 第二圈: 第 4 张图载入
		until(() -> ShouYeActivity.syImagesCache.containsKey(IMG + "logo_102.png"));
	}

	/** Live threads of the home screen's automatic gallery scrolling. */
	private static long autoScrollThreads() {
		// A thread counts when any frame of its stack belongs to a class declared inside a method
		// named autoPlayGallery.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(f -> {
			try {
				// Classes are looked up without initialising them, through ShouYeActivity's class
				// loader, so the screen's own classes resolve. getEnclosingMethod is null for
				// classes not declared inside a method.
				Method in = Class.forName(f.getClassName(), false, ShouYeActivity.class.getClassLoader()).getEnclosingMethod();
				return in != null && in.getName().equals("autoPlayGallery");
			} catch (ClassNotFoundException e) {
				// A frame whose class this loader cannot find is not counted.
				return false;
			}
		})).count();
	}

	@Test
	public void homeResumedAgainKeepsOneScrollingThread() {
		// setup() takes the screen through create, start and resume. The count taken then is the
		// baseline.
		ActivityController<ShouYeActivity> home = Robolectric.buildActivity(ShouYeActivity.class).setup();
		long running = autoScrollThreads();
		// Three pause and resume rounds must not add scrolling threads.
		for (int i = 0; i < 3; i++) {
			home.pause().resume();
		}
		assertEquals(running, autoScrollThreads());
		home.pause().stop().destroy();
	}

	@Test
	public void homeAndAreasWithABrokenReplyCloseTheProgress() throws Exception {
		// With replies that cannot be read, the home screen's download box must still end GONE,
		// and the area dialog must still show a toast.
		withBrokenReplies(() -> {
			ShouYeActivity home = start(ShouYeActivity.class, null);
			until(() -> home.findViewById(R.id.downloadStatusBox_sy).getVisibility() == View.GONE);
			Tools.isGalleryAutoRun = false;
			start(MainTopRightDialog.class, null);
			until(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		// The toast read after the block must be the net_error text.
		assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchListsMatchingTasksOrSaysNoData() throws Exception {
		SearchActivity search = start(SearchActivity.class, null);
		TextView word = search.findViewById(R.id.edtSercher_shangjia);
		ListView list = search.findViewById(R.mainactivity.zhuan_listview_serch);
		word.setText("光谷");
		// The search click is made inside requestedOnMainThread, which must give an empty list,
		// and the result list becomes visible.
		assertEquals("[]", requestedOnMainThread(() -> {
			search.findViewById(R.id.btnSerch).performClick();
			until(() -> list.getVisibility() == View.VISIBLE);
		}).toString());
		// 3 rows are the header plus the two tasks whose name or address holds 光谷.
		assertEquals(3, list.getCount());
		assertTrue(row(list, 1).startsWith("光谷咖啡\n") && row(list, 2).startsWith("光谷面馆\n"));
		assertEquals("201", tap(search, list, 2).getStringExtra("taskID"));
		View spinner = search.findViewById(R.id.progBar_search); // shown from the tap until the reply is handled
		word.setText("光谷");
		withBrokenReplies(() -> { // a reply that cannot be read: the spinner goes, and no data
			search.findViewById(R.id.btnSerch).performClick();
			until(() -> spinner.getVisibility() == View.GONE);
		});
		assertEquals(View.GONE, list.getVisibility());
		// A word that no task holds leaves the list hidden and shows the no-data text.
		word.setText("火星");
		search.findViewById(R.id.btnSerch).performClick();
		until(() -> spinner.getVisibility() == View.GONE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("没有找到相关商家\n", texts(search.findViewById(R.id.id_tx_nulldata)));
	}

	@Test
	public void galleryShowsPicturesCountAndFullSizeOnTap() {
		// Picture URLs arrive as one comma-separated extra, three here.
		Intent intent = new Intent().putExtra("imgurls", IMG + "a.png," + IMG + "b.png," + IMG + "c.png");
		GalleryActivity pictures = start(GalleryActivity.class, intent);
		TextView count = pictures.findViewById(R.id.gallerycounts);
		Gallery gallery = pictures.findViewById(R.id.gallery);
		// The counter is the selected position plus one over the count, so 1/3 at the start and
		// 3/3 at position 2.
		assertEquals("1/3", count.getText().toString());
		until(() -> GalleryActivity.imagesCache.containsKey(IMG + "b.png"));
		// Selection waits until b.png is cached.
		gallery.setSelection(2);
		until(() -> count.getText().toString().equals("3/3"));
		// Position 1 is the second URL, b.png, passed on as isimgurl.
		gallery.performItemClick(null, 1, 1);
		Intent full = shadowOf(pictures).getNextStartedActivity();
		assertEquals(ProimageActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(IMG + "b.png", full.getStringExtra("isimgurl"));
	}

	@Test
	public void memberOfferShowsTitleAndPicturesOrSaysNoData() {
		// Offer 301 has a title and two pictures.
		Is_member_only_share_activity offer = start(Is_member_only_share_activity.class, new Intent().putExtra("id_", "301"));
		TextView title = offer.findViewById(R.id.txt_share_names);
		until(() -> title.getText().length() > 0);
		assertEquals("会员专享双人套餐", title.getText().toString());
		Gallery pictures = offer.findViewById(R.id.gallershare);
		assertEquals(2, pictures.getCount());
		until(() -> Is_member_only_share_activity.imagesCache.containsKey(IMG + "offer_301b.png"));

		// The toast history is cleared first, so the toast checked next comes from offer 999.
		ShadowToast.reset();
		start(Is_member_only_share_activity.class, new Intent().putExtra("id_", "999"));
		until(() -> ShadowToast.getLatestToast() != null);
		// Offer 999 gives no data, and the screen shows its own toast view.
		assertEquals("网络状态不佳,请稍后再试\n", texts(ShadowToast.getLatestToast().getView()));
	}
}
