package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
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

/** J26-J30: the screens nothing in the tree opens, each started by the Intent extras it reads. */
public class UnopenedScreensTest extends AppTest {
	private static final String IMG = "http://server.example/zhuan/img/";

	@Before
	public void newUser() {
		String token = HttpService.hideLoginForLocation(IMEI, "", "robolectric", "30.53", "114.33").get(1);
		app.getSharedPreferences("State", 0).edit().putString("token", token).putString("imei", IMEI).commit();
	}

	/** Text of the list's row at the position (row 0 of the task lists is the pull header). */
	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static Intent tap(Activity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private TaskActivity task;
	private ListView list;

	/** Opens the task list (by time) as a first visit in this process would. */
	private void openTaskList() {
		ReflectionHelpers.setStaticField(TaskActivity.class, "timeListIndex", 1);
		ReflectionHelpers.setStaticField(TaskActivity.class, "scoreListIndex", 1);
		TaskActivity.task_scoreList.clear();
		task = start(TaskActivity.class, null);
		list = task.findViewById(R.mainactivity.zhuan_listview_unfinish);
		until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 7);
	}

	@Test
	public void byTimeNewestFirstMoreOnScrollAndTapOpensDetails() {
		openTaskList();
		assertTrue(row(list, 1).startsWith("江滩烧烤\n50\n"));
		assertTrue(row(list, 6).startsWith("光谷咖啡\n"));
		list.setSelection(6);
		shadowOf(list).populateItems();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		TextView footer = ReflectionHelpers.getField(task, "listview_footer_more");
		assertEquals(task.getString(R.string.load_full), footer.getText().toString());
		assertEquals(7, list.getCount()); // page 2 is empty: the six tasks, none twice
		Intent details = tap(task, list, 1);
		assertEquals(Task_details_activity.class.getName(), details.getComponent().getClassName());
		assertEquals("203", details.getStringExtra("taskID"));
		assertEquals("30.59", details.getStringExtra("lat"));
	}

	@Test
	public void byPointsHighestFirstByDistanceNearestFirst() {
		openTaskList();
		task.findViewById(R.id.Lin_jifen_sort).performClick();
		idle();
		assertTrue(row(list, 1).startsWith("江滩烧烤\n50\n"));
		assertTrue(row(list, 6).startsWith("汉街甜品\n15\n"));
		place(30.59, 114.30); // the device is by 江滩烧烤
		task.findViewById(R.id.Lin_juli_sort).performClick();
		idle();
		assertTrue(row(list, 1), row(list, 1).startsWith("江滩烧烤\n0.0km\n50\n"));
		assertEquals("203", tap(task, list, 1).getStringExtra("taskID"));
	}

	@Test
	public void businessAreaPickedInTheDialogListsItsTasksAndATapCarriesThePlace() {
		openTaskList();
		task.findViewById(R.id.Lin_shangquan_sort).performClick();
		idle();
		ShadowActivity.IntentForResult asked = shadowOf(task).getNextStartedActivityForResult();
		MainTopRightDialog dialog = start(MainTopRightDialog.class, asked.intent);
		ListView areas = dialog.findViewById(R.id.lstshangquan);
		assertEquals("光谷\n", row(areas, 0));
		assertEquals(3, areas.getCount());
		areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
		assertTrue(dialog.isFinishing());
		shadowOf(task).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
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
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新浪微博\n", row(share.getListView(), 0));
		assertEquals("短信\n", row(share.getListView(), 2));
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
		until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 6);
		Tools.isGalleryAutoRun = false;
		assertEquals(View.VISIBLE, home.findViewById(R.id.framelayout_gallery).getVisibility());
		assertTrue(row(list, 1).startsWith("江滩烧烤\n50\n"));
		assertTrue(row(list, 5).startsWith("光谷咖啡\n20\n"));
		until(() -> ShouYeActivity.syImagesCache.containsKey(IMG + "logo_201.png"));
		gallery.performItemClick(null, 6, 6);
		assertEquals("201", shadowOf(home).getNextStartedActivity().getStringExtra("taskID"));
		assertEquals("203", tap(home, list, 1).getStringExtra("taskID"));
	}

	@Test
	public void searchListsMatchingTasksOrSaysNoData() {
		SearchActivity search = start(SearchActivity.class, null);
		TextView word = search.findViewById(R.id.edtSercher_shangjia);
		ListView list = search.findViewById(R.mainactivity.zhuan_listview_serch);
		word.setText("光谷");
		search.findViewById(R.id.btnSerch).performClick();
		until(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(3, list.getCount());
		assertTrue(row(list, 1).startsWith("光谷咖啡\n") && row(list, 2).startsWith("光谷面馆\n"));
		assertEquals("201", tap(search, list, 2).getStringExtra("taskID"));
		word.setText("火星");
		search.findViewById(R.id.btnSerch).performClick();
		until(() -> list.getVisibility() == View.GONE);
		assertEquals("没有找到相关商家\n", texts(search.findViewById(R.id.id_tx_nulldata)));
	}

	@Test
	public void searchWaitsForTheServerOffTheUiThread() throws Exception {
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			LockSupport.parkNanos(2000000000L); // answers after about 2 s
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		slow.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
		try {
			SearchActivity search = start(SearchActivity.class, null);
			((TextView) search.findViewById(R.id.edtSercher_shangjia)).setText("光谷");
			search.findViewById(R.id.btnSerch).performClick();
			idle();
			assertEquals(View.VISIBLE, search.findViewById(R.id.progBar_search).getVisibility()); // the screen did not wait
			until(() -> search.findViewById(R.id.id_tx_nulldata).getVisibility() == View.VISIBLE);
		} finally {
			System.setProperty("http.proxyPort", port);
			slow.stop(0);
		}
	}

	@Test
	public void galleryShowsPicturesCountAndFullSizeOnTap() {
		Intent intent = new Intent().putExtra("imgurls", IMG + "a.png," + IMG + "b.png," + IMG + "c.png");
		GalleryActivity pictures = start(GalleryActivity.class, intent);
		TextView count = pictures.findViewById(R.id.gallerycounts);
		Gallery gallery = pictures.findViewById(R.id.gallery);
		assertEquals("1/3", count.getText().toString());
		until(() -> GalleryActivity.imagesCache.containsKey(IMG + "b.png"));
		gallery.setSelection(2);
		until(() -> count.getText().toString().equals("3/3"));
		gallery.performItemClick(null, 1, 1);
		Intent full = shadowOf(pictures).getNextStartedActivity();
		assertEquals(ProimageActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(IMG + "b.png", full.getStringExtra("isimgurl"));
	}

	@Test
	public void memberOfferShowsTitleAndPicturesOrSaysNoData() {
		Is_member_only_share_activity offer = start(Is_member_only_share_activity.class, new Intent().putExtra("id_", "301"));
		TextView title = offer.findViewById(R.id.txt_share_names);
		until(() -> title.getText().length() > 0);
		assertEquals("会员专享双人套餐", title.getText().toString());
		Gallery pictures = offer.findViewById(R.id.gallershare);
		assertEquals(2, pictures.getCount());
		until(() -> Is_member_only_share_activity.imagesCache.containsKey(IMG + "offer_301b.png"));

		ShadowToast.reset();
		start(Is_member_only_share_activity.class, new Intent().putExtra("id_", "999"));
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络状态不佳,请稍后再试\n", texts(ShadowToast.getLatestToast().getView()));
	}
}
