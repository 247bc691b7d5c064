/*
 * Gathers the content authority, the apps table URI built from it, two integer codes and the apps
 * column names as shared constants.
 */
package com.evrotia.goscreenlock.theme.meteors.appselector;

import android.net.Uri;

public final class AppsContract {
	
	public static final String AUTHORITY = "com.evrotia.goscreenlock.theme.meteors.appselector";	
	public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + AppsContract.APPS);
	
	public static final int APPS_LIST = 1;
	public static final int APPS_ID = 2;
	
	public static final String APPS = "apps";
	
	public static final String APPNAME = "appname";
	public static final String PKGNAME = "pkgname";
	public static final String MAINCLASS = "mainclass";
	
	public static final String ICON = "icon";
	/**
	 * Unlike the other fields this is not final, so any code may reassign it.
	 */
	public static String idColumn = "tid";
	
}
