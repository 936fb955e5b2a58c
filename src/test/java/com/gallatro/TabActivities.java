/*
 * Lets a TabActivity's tabs run as real activities under Robolectric. The empty shadows leave the
 * framework methods of TabHost, TabSpec, ActivityGroup and TabActivity to run as written, while
 * Manager stands in for LocalActivityManager: the TabHost asks it for a tab's window by id, and
 * the group forwards its own lifecycle to it through the dispatch methods. Manager builds each tab
 * activity once, keeps it by id, and moves only the shown tab between paused and resumed,
 * following the host.
 */
package com.gallatro;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's tab screens: Robolectric's own TabHost shadow starts no tab activity. With these
 * shadows the framework's TabHost, TabActivity and ActivityGroup run, and the group's activity
 * manager starts each tab's activity (paused while another tab shows) and hands its window to the
 * TabHost. Use: {@code @Config(shadows = {TabActivities.Host.class, TabActivities.Spec.class,
 * TabActivities.Group.class, TabActivities.Tabs.class, TabActivities.Manager.class})}.
 */
public final class TabActivities {
	private TabActivities() {
	}

	/**
	 * No methods are overridden, so calls on a TabHost run the framework code instead of
	 * Robolectric's default shadow.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Extends ShadowActivity, so the activity shadow's features, such as the record of started
	 * activities, stay available on the group.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * Tab controllers keyed by tab id, in the order they were first started; stop and destroy
		 * walk them in that order.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		/**
		 * Id of the tab whose activity is shown; null before the first startActivity and after
		 * destroy.
		 */
		private String current;
		/**
		 * Whether the host is resumed and not paused since; a tab's activity is resumed only while
		 * this is true.
		 */
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// A tab seen before reuses its activity; a new one is created, started and
			// post-created here, but not resumed.
			ActivityController<? extends Activity> tab = started.get(id);
			if (tab == null) {
				try {
					tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
							intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				started.put(id, tab);
			}
			// Switching tabs pauses the old tab and resumes the new one only while the host is
			// resumed, and asking again for the shown tab changes nothing. Example: while resumed,
			// starting tab a and then tab b pauses a and resumes b.
			if (!id.equals(current)) {
				if (resumed && current != null) {
					started.get(current).pause();
				}
				current = id;
				if (resumed) {
					tab.resume();
				}
			}
			// This window is what the TabHost shows as the tab's content.
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			// An unknown id gives null rather than an error.
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		/**
		 * Instance state is neither restored nor saved, so tab activities always start fresh.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			// Guarded so a repeated resume does not resume the shown tab twice; the flag is set
			// even when no tab exists yet, so the first tab started afterwards is resumed at once.
			if (!resumed && current != null) {
				started.get(current).resume();
			}
			resumed = true;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (resumed && current != null) {
				started.get(current).pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			// Stops every started tab activity, the shown one and the hidden ones alike.
			for (ActivityController<? extends Activity> tab : started.values()) {
				tab.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> tab : started.values()) {
				tab.destroy();
			}
			// Cleared so a later startActivity builds new activities instead of reusing destroyed
			// ones.
			started.clear();
			current = null;
		}
	}
}
