// Stand-in for the crash SDK's CrashInfo: the crash fields of a crash report, set by CrashHandler.
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashInfo {

  public static String exception;

  public static String stackTrace;

  public static String fingerprint;

  public static JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("exception", exception);
    json.put("stack_trace", stackTrace);
    json.put("fingerprint", fingerprint);
    return json;
  }
}
