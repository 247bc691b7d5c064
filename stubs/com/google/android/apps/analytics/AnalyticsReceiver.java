/*
 * Stand-in for the analytics library's install-referrer receiver, which is not available here. It
 * keeps the referrer in the app's SharedPreferences "analytics" under "referrer".
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("analytics", Context.MODE_PRIVATE).edit()
					.putString("referrer", referrer).commit();
		}
	}
}
