// Stand-in for the crash SDK's JsonHttpResponseHandler: the JSON reply callbacks DataClient calls on the main thread.
package im.fir.sdk.http;

import org.apache.http.Header;
import org.json.JSONObject;

public class JsonHttpResponseHandler {

  public JsonHttpResponseHandler() {
  }

  /** A 2xx reply whose body is a JSON object. */
  public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
  }

  /** Any other outcome; statusCode is 0 when no reply came, errorResponse null when the body is not JSON. */
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
  }
}
