// Stand-in for the crash SDK's Logger: writes to android.util.Log.
package im.fir.sdk.utils;

import android.util.Log;

public final class Logger {

  private static final String TAG = "CrashSdk";

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void log(String tag, String msg) {
    Log.i(tag, msg);
  }
}
