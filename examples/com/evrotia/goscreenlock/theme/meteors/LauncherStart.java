/*
 * Starts the app the way the home screen would and prints what the user first sees. It asks
 * PackageManager for this package's launch intent and builds the activity that intent names under
 * Robolectric. It drains the main looper so that layout runs, then prints the number and text of
 * the pager page that sits at the current scroll offset.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plays the phone's launcher: resolves the app's launcher entry, starts that activity and prints
 * the guide page that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStart {

	@Test
	public void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evrotia.goscreenlock.theme.meteors");
		System.out.println("the launcher starts " + launch.getComponent().flattenToShortString());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity's own content is the first child of android.R.id.content, so this cast
		// holds only while the started activity sets a ViewPager as its content, as
		// ViewPageActivity does.
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page is the one on screen when its left edge equals the pager's scroll offset; on
			// a 720-pixel-wide pager, page 2 starts at left 720 and matches scrollX 720.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				System.out.println("it shows the guide's page " + (pager.getCurrentItem() + 1) + " of "
						+ pager.getAdapter().getCount() + ": " + ((TextView) pager.getChildAt(i)).getText());
			}
		}
	}
}
