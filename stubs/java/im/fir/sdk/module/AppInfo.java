// Stand-in for the crash SDK's AppInfo: the app fields of a crash report, set by CrashHandler.
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {

  public static String packageName;

  public static String versionCode;

  public static String version;

  public static JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("package_name", packageName);
    json.put("version_code", versionCode);
    json.put("version", version);
    return json;
  }
}
