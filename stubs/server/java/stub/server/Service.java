// Part of the stand-in for the shop's API server: one service (a .php of the API, or a page).
package stub.server;

/**
 * Answers one request. Returns a JSONObject or JSONArray (sent as JSON), a String (sent as is:
 * HTML when it starts with '<', otherwise as a JSON body, e.g. "null" for the app's "no data"
 * state), or null (sent as "null").
 */
@FunctionalInterface
public interface Service {
	Object handle(Req req) throws Exception;
}
