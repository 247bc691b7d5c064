/*
 * Stand-in for the statistics SDK's time helper, which is not available here.
 */
package com.gau.go.statistics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/** The time as yyyy-MM-dd HH:mm:ss. */
	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}
}
