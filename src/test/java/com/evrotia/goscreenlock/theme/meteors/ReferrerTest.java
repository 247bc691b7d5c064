/*
 * Checks that one install-referrer broadcast ends in exactly one statistics line in the upload
 * file written by the StatisticsManager stub. It also checks that the referrer is kept in the
 * "analytics" preferences, as the AnalyticsReceiver stub stores it. The device id and SIM country
 * are set first, and the network type is read, so the expected line can be built field by field.
 */
package com.evrotia.goscreenlock.theme.meteors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gau.go.statistics.StatisticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

	@Test
	public void installReferrerIsUploadedAndKeptForAnalytics() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
		// The country field is expected as "FR" because the StatisticsUtils stub upper-cases the
		// SIM country with Locale.US.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
		// Read from the same service the stub queries, so the expected network field matches
		// whatever Robolectric reports as the active network.
		String network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo().getTypeName();

		Host.deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));

		File upload = context.getFileStreamPath(StatisticsManager.UPLOAD_FILE);
		// Polls every 50 ms for at most 200 rounds, about 10 seconds, since the line may be
		// written after deliver returns; a file still empty then fails on the line count below.
		for (int wait = 0; wait < 200 && upload.length() == 0; wait++) {
			Thread.sleep(50);
		}
		List<String> lines = Files.readAllLines(upload.toPath());
		assertEquals(1, lines.size());
		// A limit of -1 keeps trailing empty fields, so all 19 fields are compared in count and
		// order.
		String[] fields = lines.get(0).split("\\|\\|", -1);
		assertTrue(fields[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The timestamp depends on the clock, so once its shape is checked it is replaced before
		// the whole line is compared.
		fields[2] = "time";
		assertEquals(String.join("||", "45", "device42", "time", "451", "utm_source=test", "k001", "1", "FR",
				"310", "1", "1.0", "", "", "", network, "stub-1", "", "", "UNABLE-TO-RETRIEVE"),
				String.join("||", fields));
		assertEquals("utm_source=test", context.getSharedPreferences("analytics", Context.MODE_PRIVATE)
				.getString("referrer", null));
	}
}
