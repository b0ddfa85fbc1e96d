/*
 * Handles the server reply for one uploaded crash file. It deletes the file through
 * CrashHandler.deleteCrashLog when status is "ok", or when errors equals "request_id repeated"
 * because the server already holds that report. Any other reply, and every failure, leave the file
 * to be posted again.
 */
package im.fir.sdk.crash;

import im.fir.sdk.http.JsonHttpResponseHandler;
import im.fir.sdk.utils.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadResponseHandler extends JsonHttpResponseHandler {
  
  final CrashHandler crashHandler;
  
  /**
   * The name of the crash file, which is also the report's request_id.
   */
  private final String logName;

  UploadResponseHandler(CrashHandler handler, String name) {
    super();
    crashHandler = handler;
    logName = name;
  }

  /**
   * 发送错误的时候
   */
  @Override
  public final void onFailure(int statusCode, Header[] headers, Throwable error,
      JSONObject errorResponse) {
    // A failure is only logged; deleteCrashLog is not called.
    Logger.d(String.valueOf(errorResponse));
  }

  /**
   * 当发送成功的时候
   */
  @Override
  public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    try {
      if (response.has("status") && response.getString("status").equals("ok")) {
        crashHandler.deleteCrashLog(logName);
      } else if (response != null && response.has("errors")
              && response.getString("errors").equals("request_id repeated")) {
        crashHandler.deleteCrashLog(logName);
      }
    } catch (JSONException exception) {
      exception.printStackTrace();
    }
  }
}
