// Part of the stand-in for the shop's API server: the crash-report endpoint (crashUrl()).
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

class CrashApi {

	static void register(ApiServer server) {
		Store st = server.store;
		server.onCrash(req -> {
			JSONObject report;
			try {
				report = new JSONObject(req.body());
			} catch (JSONException e) {
				return new JSONObject().put("errors", "invalid report");
			}
			String id = report.optString("request_id");
			if (id.isEmpty()) {
				return new JSONObject().put("errors", "request_id missing");
			}
			if (st.crashes.has(id)) {
				return new JSONObject().put("errors", "request_id repeated");
			}
			st.crashes.put(id, report);
			return new JSONObject().put("status", "ok");
		});
	}
}
