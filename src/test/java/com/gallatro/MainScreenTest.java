/*
 * Tests of the main ZhuanApplication screen: its bottom radio bar, its scan button and its BACK
 * handling, with the TabActivities shadows standing in for the tab framework classes. main()
 * starts the screen in touch mode, logged in as the seeded user, and tabRoot() reads the activity
 * that the local activity manager currently shows. A tab switch is checked three ways: by the tab
 * tag, by the type of the root activity, and by text colour, where only the chosen button has the
 * highlight colour.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.ui.activities.AboutMoreActivity;
import com.gallatro.ui.activities.CaptureActivity;
import com.gallatro.ui.activities.Is_newtask_shit;
import com.gallatro.ui.activities.NewMemberActivity;
import com.gallatro.ui.activities.New_shop_exhange;
import com.gallatro.ui.activities.Zz_exit_activity;

/** The bottom bar and the scan button; BACK on a tab root asks before quitting. */
@Config(shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Group.class, TabActivities.Tabs.class,
		TabActivities.Manager.class })
public class MainScreenTest extends AppTest {
	// Tab button ids in bar order; index i matches tags[i] and roots[i] in the tab test.
	private static final int[] TABS = { R.id.id_mainbottom_radio_task, R.id.id_mainbottom_radio_member,
			R.id.id_mainbottom_radio_shop, R.id.id_mainbottom_radio_more };

	private ZhuanApplication main() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // the user taps the screen
		loginAsSeedUser();
		return start(ZhuanApplication.class, null);
	}

	private Activity tabRoot(ZhuanApplication main) {
		// The current activity of the embedded local activity manager is the root of the tab being
		// shown.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void bottomBarSwitchesTabsAndHighlightsTheChosenOne() {
		ZhuanApplication main = main();
		assertTrue(tabRoot(main) instanceof Is_newtask_shit);
		String[] tags = { "home", "member", "shop", "more" };
		Class<?>[] roots = { Is_newtask_shit.class, NewMemberActivity.class, New_shop_exhange.class, AboutMoreActivity.class };
		int highlight = main.getResources().getColor(R.color.charactor_text);
		// The order 1, 2, 3, 0 ends back on home, so leaving the first tab and returning to it are
		// both covered.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(TABS[i]).performClick();
			idle();
			assertEquals(tags[i], ZhuanApplication.tabHost.getCurrentTabTag());
			assertTrue(roots[i].isInstance(tabRoot(main)));
			for (int j = 0; j < TABS.length; j++) {
				// Only the chosen tab's button may carry the highlight colour.
				assertEquals(i == j, ((RadioButton) main.findViewById(TABS[j])).getCurrentTextColor() == highlight);
			}
		}

		// after a login (LoadingActivity) the member tab shows first, highlighted; home is one tap away
		main = start(ZhuanApplication.class, new Intent().putExtra("whatsTab", "1"));
		assertTrue(tabRoot(main) instanceof NewMemberActivity);
		assertEquals(highlight, ((RadioButton) main.findViewById(TABS[1])).getCurrentTextColor());
		main.findViewById(TABS[0]).performClick();
		assertTrue(tabRoot(main) instanceof Is_newtask_shit);
	}

	@Test
	public void scanButtonOpensTheScannerOnlineAndWarnsOffline() {
		ZhuanApplication main = main();
		// The shop tab is chosen first so the test can check that the scan button leaves the bar
		// on it.
		main.findViewById(TABS[2]).performClick();
		main.findViewById(R.id.id_mainbottom_radio_saoma).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((RadioButton) main.findViewById(TABS[2])).isChecked()); // the bar keeps the tab shown

		// With no active network info, the scan button shows a toast and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.id_mainbottom_radio_saoma).performClick();
		assertEquals("网络连接错误无法使用扫码功能", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf((Activity) main).getNextStartedActivity());
	}

	private void back(Activity activity) {
		// BACK is sent as both DOWN and UP, as a real key press delivers it; idle then runs
		// whatever those events post.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backOnEachTabRootAsksYesClosesEveryScreenNoReturns() {
		ZhuanApplication main = main();
		// On each tab root, BACK must open Zz_exit_activity without finishing the main screen.
		for (int tab : TABS) {
			main.findViewById(tab).performClick();
			idle();
			back(main);
			assertFalse(main.isFinishing());
			assertEquals(Zz_exit_activity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		}
		// The exit screen is started from a fresh Intent; this part checks its buttons, not the
		// Intent that BACK produced.
		Zz_exit_activity exit = start(Zz_exit_activity.class, null);
		assertTrue(texts(exit.getWindow().getDecorView()).contains(main.getString(R.string.exit_content)));
		exit.findViewById(R.id.exitBtnNo).performClick();
		assertTrue(exit.isFinishing());
		// No keeps both the main screen and the current tab root alive.
		assertFalse(main.isFinishing() || tabRoot(main).isFinishing());

		exit = start(Zz_exit_activity.class, null);
		exit.findViewById(R.id.exitBtnYes).performClick();
		assertTrue(exit.isFinishing() && main.isFinishing());
		// Yes finishes the main screen and each of the four tab roots, looked up by tag.
		for (String tag : new String[] { "home", "member", "shop", "more" }) {
			assertTrue(tag, main.getLocalActivityManager().getActivity(tag).isFinishing());
		}
	}
}
