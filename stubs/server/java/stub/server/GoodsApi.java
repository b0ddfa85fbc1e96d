// Part of the stand-in for the shop's API server: the goods detail, its description page and its parameters.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsApi {

	static void register(ApiServer server) {
		Store st = server.store;

		// Detailed and MyDialog: goods.data[0], pictures, attribute groups; parent_id also at the top level.
		server.on("goods_detail.php", req -> {
			JSONObject g = st.goods(req.text("goods_id"));
			if (g == null) {
				return new JSONObject().put("goods", new JSONObject().put("result", "false").put("msg", "商品不存在"))
						.put("pictures", new JSONObject().put("result", "false"))
						.put("attr", new JSONObject().put("result", "false"));
			}
			JSONObject b = st.brand(g.optString("brand_id"));
			JSONObject item = HomeApi.goods(g).put("goods_number", g.optString("goods_number"))
					.put("parent_id", g.optString("parent_id")).put("is_promote", g.optString("is_promote"))
					.put("brand_name", b == null ? "" : b.optString("brand_name"))
					.put("goods_desc", "/page/goods_desc?goods_id=" + g.optString("goods_id"));
			JSONArray pics = new JSONArray();
			JSONArray urls = g.optJSONArray("pictures");
			for (int i = 0; urls != null && i < urls.length(); i++) {
				pics.put(new JSONObject().put("img_id", String.valueOf(i + 1)).put("img_url", urls.optString(i)));
			}
			JSONObject groups = new JSONObject();
			JSONArray attrs = g.optJSONArray("attrs");
			for (int i = 0; attrs != null && i < attrs.length(); i++) {
				groups.put("attr" + i, attrs.optJSONObject(i));
			}
			return new JSONObject().put("parent_id", g.optString("parent_id"))
					.put("goods", new JSONObject().put("result", "true").put("data", new JSONArray().put(item)))
					.put("pictures", new JSONObject().put("result", pics.length() > 0 ? "true" : "false").put("data", pics))
					.put("attr", new JSONObject().put("result", groups.length() > 0 ? "true" : "false").put("data", groups));
		});

		// DetailedTuWen loads goods.data[0].goods_desc.
		server.onPage("goods_desc", req -> {
			JSONObject g = st.goods(req.text("goods_id"));
			return "<html><head><meta charset=\"utf-8\"/><title>图文详情</title></head><body>"
					+ (g == null ? "<p>商品不存在</p>" : g.optString("desc_html")) + "</body></html>";
		});

		// GoodsParams: every value an array of strings.
		server.on("goods_param.php", req -> {
			JSONObject g = st.goods(req.text("goods_id"));
			JSONObject params = g == null ? null : g.optJSONObject("params");
			if (params == null || params.length() == 0) {
				return new JSONObject().put("result", "false").put("msg", "暂无参数");
			}
			return new JSONObject().put("result", "true").put("data", params);
		});
	}
}
