/*
 * Routes every start from the lock screen through launch, which always ends in
 * UnlockManager.unlock, so starting anything also dismisses the screen. The caller's own intent is
 * used only when neither a known name nor a package and class pair matches. isHidden and isBlocked
 * are separate filters for the components that may be offered. The display size fields are
 * process-wide statics that nothing in this class reads.
 */
package com.evrotia.goscreenlock.theme.meteors.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.evrotia.goscreenlock.theme.meteors.guide.ViewPageActivity;
import com.evrotia.goscreenlock.theme.meteors.unlocker.UnlockManager;

/**
 * Starts apps from the lock screen, each as a new task, and then unlocks.
 */
public final class ActivityLauncher {
	/** Display size in pixels, set by Config.refreshMetrics. */
	public static int displayWidth;
	/**
	 * Like displayWidth, this holds 0 until the metrics are first refreshed.
	 */
	public static int displayHeight;

	public static void launchByName(Context context, String name) {
		// With no package, class or intent, an unknown name starts nothing but still unlocks.
		launch(context, name, null, null, null);
	}

	/**
	 * Starts the named app ("phone", "sms", "camera" or "themepreview"), else the given package and
	 * class, else the given intent; then unlocks.
	 */
	public static void launch(Context context, String name, String packageName, String className,
			Intent intent) {
		if ("phone".equals(name)) {
			// ACTION_DIAL opens the dialer without placing a call.
			intent = new Intent(Intent.ACTION_DIAL);
		} else if ("sms".equals(name)) {
			// A main-selector intent opens whichever app handles the messaging category, rather
			// than a fixed package.
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else if ("camera".equals(name)) {
			intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		} else if ("themepreview".equals(name)) {
			// LockScreenTest expects this component and the NEW_TASK flag when the spinner opens
			// the preview.
			intent = new Intent(context, ViewPageActivity.class);
		} else if (packageName != null && className != null) {
			intent = new Intent(Intent.ACTION_MAIN);
			// Package and class must both be given; with only one of them the caller's intent is
			// used.
			intent.setClassName(packageName, className);
		}
		if (intent != null) {
			// The flag is also added to an intent passed in by the caller, so that object is
			// changed in place.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		// With a null target this only finishes the host Activity; any app was already started
		// above.
		UnlockManager.unlock(context, null);
	}

	/** An activity of this app's own package is not offered. */
	public static boolean isHidden(Context context, String packageName, String className) {
		// Only the package is compared and className is not used, so every activity of this app is
		// hidden.
		return context.getPackageName().equals(packageName);
	}

	/** A component that PackageManager reports disabled is not offered. */
	public static boolean isBlocked(Context context, String packageName, String className) {
		int state = context.getPackageManager().getComponentEnabledSetting(
				new ComponentName(packageName, className));
		// The default and enabled states do not count as blocked, so a component that was never
		// changed through setComponentEnabledSetting passes.
		return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
	}
}
