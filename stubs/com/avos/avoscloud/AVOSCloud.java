// Local stand-in for the AVOS Cloud SDK, which no registry here serves. It only lets the app's
// calls run; nothing is sent anywhere.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}
}
