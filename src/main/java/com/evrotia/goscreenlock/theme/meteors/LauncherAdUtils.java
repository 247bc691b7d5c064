/*
 * Supplies the checks and the bookkeeping for a one-time notification. getAdDirectory names a
 * folder on external storage, markShown leaves a timestamp file there, and that file is the only
 * record kept between calls. isMarketInstalled and isLauncherDefault only query PackageManager.
 * scheduleAlarm arranges a later broadcast that only this package receives.
 */
package com.evrotia.goscreenlock.theme.meteors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Checks and bookkeeping for the launcher notification that LauncherReceiver posts.
 */
public final class LauncherAdUtils {
	/**
	 * This app's folder on external storage, ending in "/", or null when the storage is not
	 * mounted.
	 */
	public static String getAdDirectory() {
		// Any state other than mounted, read-only included, gives null, so a caller must check the
		// result before appending a file name.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The folder is named from this class's Java package, not from a Context; with storage at
		// /sdcard the result is /sdcard/Android/data/ followed by that package and "/".
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ LauncherAdUtils.class.getPackage().getName() + "/";
	}

	/** Whether the store app is installed. */
	public static boolean isMarketInstalled(Context context) {
		try {
			// Only presence is checked: flags 0 asks for no extra details, and a missing package
			// surfaces as NameNotFoundException, which is mapped to false.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether a home app is the default: HOME resolves to one app, not to the chooser. */
	public static boolean isLauncherDefault(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(home,
				PackageManager.MATCH_DEFAULT_ONLY);
		// With no default chosen, resolveActivity returns the system chooser, whose package is
		// "android", so that case counts as not default; a null result also gives false.
		return info != null && info.activityInfo != null
				&& !"android".equals(info.activityInfo.packageName);
	}

	/** Writes path + "NotificationInfo.txt", so that the notification is not posted again. */
	public static void markShown(String path, Context context) {
		// mkdirs creates the folder and any missing parents; its result is not checked, so a
		// failure shows up as the IOException below.
		new File(path).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(path + "NotificationInfo.txt");
			try {
				// The file holds the current time in milliseconds as decimal digits, encoded in
				// the platform's default charset.
				out.write(String.valueOf(System.currentTimeMillis()).getBytes());
			} finally {
				// The finally closes the stream even when write throws; a failure at either step
				// is printed and not rethrown, so the caller cannot tell whether the mark was
				// written.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Broadcasts this app's package name plus actionSuffix, delayMillis from now. */
	public static void scheduleAlarm(Context context, long delayMillis, String actionSuffix) {
		// Example: actionSuffix ".action.launcher_ad_second" gives the action this package's name
		// plus ".action.launcher_ad_second", which GuideTest expects to fire ten days after the
		// first broadcast.
		Intent intent = new Intent(context.getPackageName() + actionSuffix);
		intent.setPackage(context.getPackageName());
		// Request code 0 with an equal action and package yields the same PendingIntent on each
		// call, so a second call with the same suffix replaces the pending alarm rather than
		// adding one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts from wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pending);
	}
}
