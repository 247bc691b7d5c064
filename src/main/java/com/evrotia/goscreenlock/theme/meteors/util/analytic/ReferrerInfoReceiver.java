/*
 * Handles the Play Store install-referrer broadcast. When a referrer extra is present, it builds a
 * separator-delimited record from the channel and product keys, device id, current time, country,
 * a uid from a raw resource, app version, network type, SDK version and advertising identifier. It
 * uploads that record through StatisticsManager on a new background thread and also passes the
 * same intent to the Google Analytics receiver. A null intent or action, any other action, or a
 * missing referrer is ignored.
 */
package com.evrotia.goscreenlock.theme.meteors.util.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gau.go.statistics.StatisticsManager;
import com.gau.go.statistics.util.StatisticsUtils;
import com.gau.go.statistics.util.TimeUtils;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.evrotia.goscreenlock.theme.meteors.R;

import java.io.IOException;
import java.io.InputStream;

public class ReferrerInfoReceiver extends BroadcastReceiver
{
	private static final String SEPARATOR = "||";

	private static final String KEY_CHANNEL_ID = "45";
	private static final String KEY_PRODUCT_ID = "451";
	private static final String KEY_VERSION_CODE = "k001";

	@Override
	public void onReceive (final Context context, final Intent intent)
	{
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		if (action == null) {
			return;
		}
		
		// Only this action is handled; the referrer extra is the raw text that ends up in the
		// record's referrer field.
		if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
			final String referrer = intent.getStringExtra("referrer");
			if (referrer != null) {
				// The record is built and uploaded off the receiver's thread because the
				// advertising-id lookup may block; onReceive does not wait for this thread to
				// finish.
				final Thread uploadThread = new Thread("GA_UPLOAD_THREAD") 
				{
					@Override
					public final void run ()
					{
						super.run();
						
						String uri = buildReferrer(context, referrer);
						StatisticsManager uploadServer = StatisticsManager.getInstance(context);
						uploadServer.upload(uri);
					}
				};
				
				uploadThread.start();
				
				// GA service
				final AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
				try {
					// Any failure in the analytics receiver is caught, so it cannot stop
					// onReceive; the upload thread has already been started by this point.
					analyticsReceiver.onReceive(context, intent);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fields are joined by SEPARATOR in a fixed order, and every empty field still adds a
	 * separator, so the reader relies on field positions. Do not reorder, drop or add fields.
	 */
	public static String buildReferrer (Context context, final String referrer)
	{
		// 20 is only the starting capacity; the builder grows as fields are appended.
		StringBuilder stringBuilder = new StringBuilder(20);
		stringBuilder.append(KEY_CHANNEL_ID).append(SEPARATOR);
		stringBuilder.append(StatisticsUtils.getDeviceId(context)).append(SEPARATOR);
		stringBuilder.append(TimeUtils.formatTime(System.currentTimeMillis())).append(SEPARATOR);
		stringBuilder.append(KEY_PRODUCT_ID).append(SEPARATOR).append(referrer).append(SEPARATOR);
		stringBuilder.append(KEY_VERSION_CODE).append(SEPARATOR);
		// A literal 1 forms its own field just before the country code.
		stringBuilder.append(1).append(SEPARATOR).append(StatisticsUtils.getCountry(context)).append(SEPARATOR);
		stringBuilder.append(readUid(context)).append(SEPARATOR);
		stringBuilder.append(getVersionCode(context)).append(SEPARATOR);
		stringBuilder.append(getVersionName(context)).append(SEPARATOR);
		// Each bare SEPARATOR here and below adds one empty field, three between version name and
		// network type and two before the advertising id.
		stringBuilder.append(SEPARATOR);
		stringBuilder.append(SEPARATOR);
		stringBuilder.append(SEPARATOR);
		stringBuilder.append(StatisticsUtils.getNetworkType(context)).append(SEPARATOR);
		stringBuilder.append(StatisticsManager.getSdkVersion(context)).append(SEPARATOR);
		stringBuilder.append(SEPARATOR);
		stringBuilder.append(SEPARATOR);
		// The advertising id is the last field and has no trailing separator.
		stringBuilder.append(AdvertisingIdProvider.getInstance(context).getAdvertisingId());
		return stringBuilder.toString();
	}


	/**
	 * Reads the uid with a single read into a 64-byte buffer, so at most 64 bytes are used; they
	 * are decoded with the platform default charset and trimmed. If the read throws IOException,
	 * "200" is returned instead.
	 */
	private static String readUid (Context context)
	{
		// read uid
		final InputStream is = context.getResources().openRawResource(R.raw.uid);
		byte [] buffer = new byte[64];
		String uid = null;
		try {
			int len = is.read(buffer);
			byte [] data = new byte[len];
			for (int i=0; i<len; i++) {
				data[i] = buffer[i];
			}
			
			uid = new String(data);
			uid = uid.trim();
		} 
		catch (IOException e) {
			e.printStackTrace();
			return "200";
		}
		finally {
			// The stream is closed on every path, including the early "200" return.
			try {
				is.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return uid;
	}
	
	/**
	 * Returns the package versionCode as text, or "unknown" if the package lookup throws.
	 */
	private static String getVersionCode (Context context)
	{
		String versionCode = "unknown";
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode + "";
			}
		} 
		catch (Exception e) {
		}
		
		return versionCode;
	}
	
	/**
	 * Same lookup as getVersionCode; a null versionName becomes the text "null" because of the
	 * string concatenation.
	 */
	private static String getVersionName (Context context)
	{
		String versionName = "unknown";
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				versionName = packageInfo.versionName + "";
			}
		} 
		catch (Exception e) {
		}
		
		return versionName;
	}
}
