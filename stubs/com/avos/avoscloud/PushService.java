// Local stand-in for the AVOS Cloud SDK, which no registry here serves. No push is received.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}
}
