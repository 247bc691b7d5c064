/*
 * Plain data for one grid entry: label, icon, launch target, selection flag.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.graphics.Bitmap;

public final class AppInfo {
	public String label;
	public int order;
	public Bitmap icon;
	public boolean selected;
	public String packageName;
	public String activityName;
}
