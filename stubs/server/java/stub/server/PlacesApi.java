// Part of the stand-in for the shop's API server: districts, pickup points and delivery addresses.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

class PlacesApi {
	/** The city every address and pickup point is in (the app prefixes it too). */
	static final String CITY = "江苏省南京市";

	static void register(ApiServer server) {
		Store st = server.store;

		// {"district": {region_id: region_name, ...}}
		server.on("my_dsd_district.php", req -> {
			JSONObject district = new JSONObject();
			for (JSONObject d : st.all("districts", null, null)) {
				district.put(d.optString("region_id"), d.optString("region_name"));
			}
			return new JSONObject().put("district", district);
		});

		server.on("my_dsd_ziti_1.php", req -> {
			String district = req.text("district");
			JSONObject reply = new JSONObject().put("shouhuo_type", "dsd").put("district", district)
					.put("data", points(st, district, ""));
			if (st.find("districts", "region_name", district) == null) {
				reply.put("msg", "请选择区");
			}
			return reply;
		});

		server.on("my_dsd_search.php", req -> {
			String district = req.text("district");
			String condition = req.text("condition");
			if (condition.isEmpty()) {
				return new JSONObject().put("data", new JSONArray()).put("msg", "请输入搜索内容");
			}
			return new JSONObject().put("district", district).put("data", points(st, district, condition));
		});

		server.on("my_address_list.php", req -> {
			JSONArray data = new JSONArray();
			if (st.userById(req.text("user_id")) == null) {
				return new JSONObject().put("res", "false").put("msg", "请先登录").put("data", data);
			}
			for (JSONObject a : st.all("addresses", "user_id", req.text("user_id"))) {
				data.put(new JSONObject().put("address_id", a.optString("address_id"))
						.put("consignee", a.optString("consignee")).put("tel", a.optString("tel"))
						.put("zipcode", a.optString("zipcode")).put("region_id", a.optString("region_id"))
						.put("district", a.optString("district")).put("address", fullAddress(a))
						.put("is_default", a.optString("is_default")));
			}
			return new JSONObject().put("res", "true").put("data", data);
		});

		server.on("my_address_save.php", req -> {
			String userId = req.text("user_id");
			JSONObject region = st.find("districts", "region_id", req.text("region_id"));
			String msg = st.userById(userId) == null ? "请先登录" : invalid(req, region);
			if (msg != null) {
				return new JSONObject().put("res", "false").put("msg", msg);
			}
			boolean first = st.all("addresses", "user_id", userId).isEmpty();
			JSONObject a = new JSONObject().put("address_id", st.nextId()).put("user_id", userId)
					.put("consignee", req.text("consignee")).put("tel", req.text("tel"))
					.put("zipcode", req.text("zipcode")).put("region_id", region.optString("region_id"))
					.put("district", region.optString("region_name")).put("address", req.text("address"))
					.put("is_default", first ? "1" : "0");
			st.list("addresses").put(a);
			return new JSONObject().put("res", "true").put("msg", "保存成功").put("address_id", a.optString("address_id"));
		});
	}

	/** The pickup points of the district whose title or address contains condition ("" = all). */
	static JSONArray points(Store st, String district, String condition) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject p : st.all("points", "district", district)) {
			if (p.optString("title").contains(condition) || p.optString("address").contains(condition)) {
				data.put(new JSONObject().put("point_id", p.optString("point_id")).put("title", p.optString("title"))
						.put("address", p.optString("address")).put("tel", p.optString("tel"))
						.put("district", p.optString("district")));
			}
		}
		return data;
	}

	/** "江苏省南京市" + district + street, as the app shows a delivery address. */
	static String fullAddress(JSONObject a) {
		return CITY + a.optString("district") + a.optString("address");
	}

	/** Why the address fields of the request are refused, or null. */
	static String invalid(Req req, JSONObject region) {
		return req.text("consignee").isEmpty() ? "请输入收货人姓名"
				: !req.text("tel").matches("[0-9-]{7,13}") ? "请输入正确的联系电话"
				: !req.text("zipcode").matches("[0-9]{6}") ? "请输入正确的邮政编码"
				: region == null ? "请选择所在区域"
				: req.text("address").isEmpty() ? "请输入详细地址" : null;
	}
}
