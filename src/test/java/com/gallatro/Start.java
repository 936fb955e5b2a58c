package com.gallatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.ui.activities.WelcomActivity;

/**
 * The README's start command (not a test of the suite): the host starts the launcher activity
 * named in the manifest on a device with an id and a place in Wuhan, against the replacement
 * server, and prints each screen that opens with the texts it shows, through the welcome guide of
 * the first run, until the main screen with its home tab loaded.
 * {@code mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}
 */
@Config(qualifiers = "h1000dp", shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Group.class, TabActivities.Tabs.class,
		TabActivities.Manager.class })
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		// The launch intent comes from the manifest's launcher entry; each pass then follows the
		// activity the last screen started, so the walk ends when a screen starts nothing.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			View decor = screen.getWindow().getDecorView();
			System.out.println("\n== " + screen.getClass().getSimpleName());
			if (screen instanceof WelcomActivity) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.whatsnew_viewpager);
				for (int page = 0; page < pager.getAdapter().getCount(); page++) {
					pager.setCurrentItem(page, false);
					idle();
					for (int i = 0; i < pager.getChildCount(); i++) {
						// The pager also keeps the neighbouring pages as children, so the page on
						// screen is the child whose left edge equals the scroll offset after a
						// jump with no smooth scroll.
						if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
							System.out.println("-- page " + (page + 1) + "\n" + texts(pager.getChildAt(i)));
						}
					}
				}
				System.out.println("-- press startBtn");
				screen.findViewById(R.id.startBtn).performClick();
			} else if (screen instanceof ZhuanApplication) {
				// The main screen finishes nothing, so its end is the home tab's list title with a
				// count, for example "任务(3)".
				until(() -> texts(decor).matches("(?s).*任务\\(\\d+\\).*")); // the home tab's list has loaded
				System.out.println(texts(decor));
				return;
			} else {
				System.out.println(texts(decor));
			}
			// A screen either finishes after starting the next one or stops at a dialog; a dialog
			// still showing ends the walk, because nothing further opens.
			until(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("-- dialog\n" + texts(dialog.getWindow().getDecorView()));
				return;
			}
			next = shadowOf(screen).getNextStartedActivity();
		}
	}
}
