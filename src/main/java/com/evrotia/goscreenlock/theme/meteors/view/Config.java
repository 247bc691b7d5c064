/*
 * Holds process-wide settings that the widget views read, along with the screen metrics they lay
 * out against. refreshMetrics copies the display size into ActivityLauncher and into this class,
 * subtracts the status-bar height unless fullScreen is set, and then refreshes the MeteorUtils
 * scale factors.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evrotia.goscreenlock.theme.meteors.util.ActivityLauncher;

import java.lang.reflect.Field;

public final class Config {
	/** 屏幕宽度. */
	public static int screenWidth = 480;
	/** 屏幕高度. */
	public static int screenHeight = 800;
	/** 状态栏高度 */
	public static int statusBarHeight = 0;
	
	
	public static boolean showDate = true;
	
	public static String dateFormat = "yyyy-MM-dd";

	public static boolean lockSound = false;

	public static boolean unlockSound = true;

	public static boolean vibrate = true;

	public static int time24 = 1;

	public static int missedCalls = 0;

	public static int unreadMessages = 0;
	
	/** 全屏时不扣除状态栏高度. */
	public static boolean fullScreen = false;
	
	public static int batteryState = 0;
	

	public static int batteryLevel = 50;

	public static boolean animateHands = false;

	public static float scaleX = 1;
	public static float scaleY = 1;

	private static int getStatusBarHeight(Context context) {
		// The height is cached once it is found; a zero result, such as one left by a failed
		// lookup, makes the next call try again.
		if (statusBarHeight > 0) {
			return statusBarHeight;
		}
	
		try {
			// The platform's internal dimen class is read by reflection to get the status bar
			// resource id. Any failure leaves the height at 0, so screenHeight becomes the full
			// display height.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return statusBarHeight;
	}
	
	public static void refreshMetrics(Context context) {
		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		ActivityLauncher.displayWidth = metrics.widthPixels;
		ActivityLauncher.displayHeight = metrics.heightPixels;
		screenWidth = ActivityLauncher.displayWidth;
		if (fullScreen) {
			screenHeight = ActivityLauncher.displayHeight;
		} else {
			// For example, an 800-pixel display with a 25-pixel status bar gives 775.
			screenHeight = ActivityLauncher.displayHeight
					- getStatusBarHeight(context);
		}
		scaleX = MeteorUtils.getWidthScale();
		scaleY = MeteorUtils.getHeightScale();
	}
}
