/*
 * Stand-in for the statistics SDK's client, which is not available here. Instead of sending each
 * report to the statistics server, upload appends it as one line to statistics_upload.txt in the
 * app's files folder.
 */
package com.gau.go.statistics;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;

public class StatisticsManager {
	/** The file that stands in for the statistics server. */
	public static final String UPLOAD_FILE = "statistics_upload.txt";

	private static StatisticsManager instance;
	private final Context context;

	private StatisticsManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized StatisticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsManager(context);
		}
		return instance;
	}

	public synchronized void upload(String data) {
		try {
			FileWriter writer = new FileWriter(context.getFileStreamPath(UPLOAD_FILE), true);
			try {
				writer.write(data + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The stand-in's own version. */
	public static String getSdkVersion(Context context) {
		return "stub-1";
	}
}
