/*
 * Each empty shadow inherits its base Robolectric shadow and adds no method. RealTabActivity
 * extends RealActivityGroup because TabActivity is itself an ActivityGroup, and RealTabHost
 * extends ShadowViewGroup because TabHost is a view group.
 */
package com.landario.ouba;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes only record tabs and never start the tab screens;
 * these empty shadows take their place, so the real framework code starts each tab's activity as
 * a device does.
 */
public class RealTabShadows {

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
