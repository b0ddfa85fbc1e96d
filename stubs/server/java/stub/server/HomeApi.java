// Part of the stand-in for the shop's API server: the home page, brand list, version check and one-yuan page.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class HomeApi {
	static final int BRAND_PAGE = 6;

	static void register(ApiServer server) {
		Store st = server.store;

		server.on("home_1.php", req -> {
			JSONArray brands = new JSONArray();
			for (JSONObject b : st.all("brands", null, null)) {
				brands.put(brand(b));
			}
			// the "all brands" cell, which the app turns into a switch to the brand tab
			brands.put(new JSONObject().put("brand_id", "-1").put("brand_name", "全部").put("brand_logo", "/img/brand_all.png"));
			JSONArray hot = new JSONArray();
			for (JSONObject g : st.all("goods", "is_hot", "1")) {
				hot.put(goods(g));
			}
			JSONObject one = st.obj("oneyuan");
			JSONObject oneyuan = new JSONObject().put("name", one.optString("name"))
					.put("data1", one.optJSONObject("data1")).put("data2", one.optJSONArray("data2"))
					.put("data3", one.optJSONArray("data3"));
			JSONArray banners = new JSONArray();
			for (JSONObject b : st.all("banners", null, null)) {
				banners.put(new JSONObject().put("ad_id", b.optString("ad_id")).put("ad_name", b.optString("ad_name"))
						.put("ad_code", b.optString("ad_code")).put("ad_cat", b.optString("ad_cat"))
						.put("ad_link", b.optString("ad_link")));
			}
			return new JSONObject()
					.put("brand", new JSONObject().put("result", "true").put("data", brands))
					.put("goods", new JSONObject().put("result", hot.length() > 0 ? "true" : "false").put("data", hot))
					.put("oneyuan", oneyuan)
					.put("banner", new JSONObject().put("result", banners.length() > 0 ? "true" : "false").put("data", banners));
		});

		server.on("brand_list.php", req -> {
			int current = 1;
			try {
				current = Math.max(1, Integer.parseInt(req.text("current")));
			} catch (NumberFormatException e) {
				// page 1
			}
			List<JSONObject> all = st.all("brands", null, null);
			JSONArray data = new JSONArray();
			for (int i = (current - 1) * BRAND_PAGE; i < Math.min(all.size(), current * BRAND_PAGE); i++) {
				data.put(brand(all.get(i)));
			}
			int total = (all.size() + BRAND_PAGE - 1) / BRAND_PAGE;
			return new JSONObject().put("total", String.valueOf(total)).put("current", String.valueOf(current))
					.put("brand", new JSONObject().put("result", data.length() > 0 ? "true" : "false").put("data", data));
		});

		server.on("version_update.php", req -> {
			JSONObject v = st.obj("version");
			String sent = req.text("version");
			if (sent.isEmpty()) {
				return new JSONObject().put("res", "false").put("msg", "缺少版本号");
			}
			if (compare(v.optString("version"), sent) > 0) {
				return new JSONObject().put("res", "2").put("msg", v.optString("msg")).put("version", v.optString("version"))
						.put("link", v.optString("link"));
			}
			return new JSONObject().put("res", "1").put("msg", "当前已是最新版本");
		});

		server.on("oneyuan.php", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject g : st.all("goods", "is_promote", "1")) {
				data.put(goods(g));
			}
			return new JSONObject().put("result", data.length() > 0 ? "true" : "false")
					.put("message", st.obj("oneyuan").optString("message")).put("data", data);
		});
	}

	static JSONObject brand(JSONObject b) throws Exception {
		return new JSONObject().put("brand_id", b.optString("brand_id")).put("brand_name", b.optString("brand_name"))
				.put("brand_logo", b.optString("brand_logo")).put("brand_desc", b.optString("brand_desc"));
	}

	static JSONObject goods(JSONObject g) throws Exception {
		return new JSONObject().put("goods_id", g.optString("goods_id")).put("goods_name", g.optString("goods_name"))
				.put("goods_img", g.optString("goods_img")).put("goods_thumb", g.optString("goods_thumb"))
				.put("shop_price", g.optString("shop_price")).put("market_price", g.optString("market_price"));
	}

	/** Compares dotted versions ("1.10" > "1.9"); non-numbers count as 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
