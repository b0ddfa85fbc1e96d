// Stand-in for the Getui push SDK's PushManager: contacts no push service; initialize only logs that it ran.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.i("PushManager", "push initialised for " + context.getPackageName() + " (stand-in, no service contacted)");
	}
}
