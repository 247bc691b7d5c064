/*
 * Stand-in for the statistics SDK's device helpers, which are not available here; each reads the
 * value from the system.
 */
package com.gau.go.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class StatisticsUtils {
	/** The ANDROID_ID secure setting. */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The SIM's country, else the locale's. */
	public static String getCountry(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony == null ? null : telephony.getSimCountryIso();
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		return country.toUpperCase(Locale.US);
	}

	/** The active network's type name, or "none". */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
