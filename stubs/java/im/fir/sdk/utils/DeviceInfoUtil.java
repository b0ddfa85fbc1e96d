// Stand-in for the crash SDK's DeviceInfoUtil: the device description a crash report carries.
package im.fir.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoUtil {

  public static JSONObject getDeviceInfo(Context context) throws JSONException {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    JSONObject json = new JSONObject();
    json.put("model", Build.MODEL);
    json.put("manufacturer", Build.MANUFACTURER);
    json.put("os_version", Build.VERSION.RELEASE);
    json.put("sdk_int", Build.VERSION.SDK_INT);
    json.put("screen_width", metrics.widthPixels);
    json.put("screen_height", metrics.heightPixels);
    return json;
  }
}
