// Local stand-in for the AVOS Cloud SDK, which no registry here serves. Its analytics calls do
// nothing.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {

	public static void trackAppOpened(Intent intent) {
	}

	public static void enableCrashReport(Context context, boolean enable) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
