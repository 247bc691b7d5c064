/*
 * Checks the guide and the launcher notification under Robolectric on a 360 by 640 dp xhdpi
 * screen. The first test opens the launcher's activity and times a page turn made through the
 * replaced scroller. The other two send the first launcher-ad broadcast through Host.deliver,
 * which resolves receivers from the manifest. They inspect the posted notifications, the mark file
 * and the scheduled alarm through Robolectric shadows and the file system.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.evrotia.goscreenlock.theme.meteors.guide.ViewPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideTest {
	/**
	 * JUnit makes a new instance for each test and Robolectric gives each test a fresh
	 * application, so these fields never carry state from one test to the next.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final Intent first = new Intent(context.getPackageName() + ".action.launcher_ad_first");

	@Test
	public void launcherOpensGuideWhosePagesTurnIn200ms() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent carries no type_download_launcher extra, so the guide must start no
		// browser, which the last assertion checks.
		Activity guide = Robolectric.buildActivity(ViewPageActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(context.getResources().getStringArray(R.array.guide_pages).length,
				pager.getAdapter().getCount());

		// 100 ms of frames give the pager a laid-out width before the scroll starts.
		Host.frames(guide, 100);
		// A smooth scroll to index 3 starts the replaced scroller, whose duration is read next;
		// reaching 3 pages across needs the array to hold at least four pages.
		pager.setCurrentItem(3, true);
		Field scroller = ViewPager.class.getDeclaredField("mScroller");
		scroller.setAccessible(true);
		assertEquals(200, ((Scroller) scroller.get(pager)).getDuration());
		Host.frames(guide, 500);
		// After 500 ms the 200 ms scroll has ended; at 720 pixels per page the offset is 3 x 720 =
		// 2160.
		assertEquals(3 * pager.getWidth(), pager.getScrollX());
		assertNull("no download without the extra", shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void firstLauncherAdPostsNotificationOnceThatOpensTheDownload() throws Exception {
		// getAdDirectory returns null unless storage reads as mounted, so the state is set before
		// the broadcast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.deliver(first);

		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		// The mark file's path comes from the same helper that markShown's caller is given, so
		// this checks the file that stops a second posting.
		assertTrue(new File(LauncherAdUtils.getAdDirectory() + "NotificationInfo.txt").exists());
		ShadowAlarmManager.ScheduledAlarm second = shadowOf((AlarmManager)
				context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 10 days is 864,000,000 ms; the 60-second tolerance covers the time between scheduling
		// and this check.
		assertEquals(10 * 24 * 60 * 60 * 1000L, second.getTriggerAtMs() - System.currentTimeMillis(), 60000);
		assertEquals(context.getPackageName() + ".action.launcher_ad_second",
				shadowOf(second.operation).getSavedIntent().getAction());

		notifications.cancelAll();
		// With the mark file present, a second broadcast posts nothing, even though the first
		// notification was cancelled.
		Host.deliver(first);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// Starting the guide with the notification's content intent must make it open the download
		// address, so that intent has to carry type_download_launcher 1.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		Activity guide = Robolectric.buildActivity(ViewPageActivity.class, open).setup().get();
		Intent download = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(context.getString(R.string.launcher_download_url), download.getDataString());
	}

	@Test
	public void noLauncherAdWithoutStorageOrWithTheStore() throws Exception {
		// The first broadcast comes while storage is not mounted, and the second comes after the
		// store package is installed, so each condition alone must stop the notification.
		Host.deliver(first);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(context.getPackageManager()).installPackage(store);
		Host.deliver(first);
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
