/*
 * Lazily creates one shared provider that keeps the first Context it is given and, on each call,
 * asks Google Play services for the advertising identifier. Every lookup failure is logged and
 * swallowed, so callers get either the identifier or a fixed fallback string and never an
 * exception.
 */
package com.evrotia.goscreenlock.theme.meteors.util.analytic;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdProvider
{
	private static final String TAG = AdvertisingIdProvider.class.getName();
	
	private static AdvertisingIdProvider instance;
	private Context context;
	
	private AdvertisingIdProvider (Context context)
	{
		this.context = context;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance; later calls
	 * ignore their context argument and reuse the first one.
	 */
	public static synchronized AdvertisingIdProvider getInstance (Context context)
	{
		if (instance == null) {
			instance = new AdvertisingIdProvider(context);
		} 
		
		return instance;
	}
	
	public final String getAdvertisingId()
	{
		AdvertisingIdClient.Info adInfo = null;
		try {
			// This lookup can block, so it should not run on the main thread; ReferrerInfoReceiver
			// calls it from its upload thread.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		}
		catch (GooglePlayServicesNotAvailableException e) {
			Log.d(TAG, "GooglePlayServicesNotAvailableException", e);
		}
		catch (GooglePlayServicesRepairableException e) {
			Log.d(TAG, "GooglePlayServicesRepairableException", e);
		}
		catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException", e);
		}
		catch (IOException e) {
			Log.d(TAG, "IOException", e);
		}
		catch (Exception e) {
			Log.d(TAG, "Exception", e);
		}

		if (adInfo != null) {
			return adInfo.getId();
		} 
		
		// Fallback sent in place of the identifier whenever the lookup threw or returned nothing.
		return "UNABLE-TO-RETRIEVE";
	}
	
}
