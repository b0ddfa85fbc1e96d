// Part of the stand-in for the shop's API server: adding goods to a user's server cart.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CartApi {

	static void register(ApiServer server) {
		Store st = server.store;
		Service add = req -> {
			Object r = add(st, req);
			if (r instanceof String) {
				return new JSONObject().put("res", "false").put("msg", r);
			}
			JSONObject item = (JSONObject) r;
			int count = 0;
			for (JSONObject c : st.all("carts", "user_id", item.optString("user_id"))) {
				count += c.optInt("goods_number");
			}
			return new JSONObject().put("res", "true").put("msg", "加入购物车成功")
					.put("rec_id", item.optString("rec_id")).put("cart_number", String.valueOf(count));
		};
		server.on("add_to_cart_1.php", add);
		server.on("add_to_cart.php", add);
	}

	/** Adds (or merges into the same goods + spec) the user's cart item; returns it, or the refusal text. */
	static Object add(Store st, Req req) throws Exception {
		return add(st, req, "carts");
	}

	/** The same for the items of the named list (e.g. "buynow"). */
	static Object add(Store st, Req req, String list) throws Exception {
		JSONObject user = st.userById(req.text("user_id"));
		if (user == null) {
			return "请先登录";
		}
		JSONObject g = st.goods(req.text("goods_id"));
		if (g == null) {
			return "商品不存在";
		}
		int number;
		try {
			number = Integer.parseInt(req.text("number"));
		} catch (NumberFormatException e) {
			number = 0;
		}
		if (number <= 0) {
			return "请输入正确的购买数量";
		}
		// spec: value ids joined with ","; each must belong to a different attribute group of the goods
		List<String> ids = new ArrayList<>();
		for (String id : req.text("spec").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		StringBuilder attr = new StringBuilder();
		JSONArray groups = g.optJSONArray("attrs");
		int matched = 0;
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.optJSONObject(i);
			JSONArray values = group.optJSONArray("values");
			int inGroup = 0;
			for (int j = 0; values != null && j < values.length(); j++) {
				JSONObject v = values.optJSONObject(j);
				if (ids.contains(v.optString("id"))) {
					inGroup++;
					attr.append(attr.length() > 0 ? "," : "").append(group.optString("name")).append(':')
							.append(v.optString("label"));
				}
			}
			if (inGroup > 1) {
				return "每种规格只能选择一个";
			}
			matched += inGroup;
		}
		if (matched != ids.size()) {
			return "商品规格不存在";
		}
		Collections.sort(ids);
		String spec = String.join(",", ids);
		JSONObject item = null;
		for (JSONObject c : st.all(list, "user_id", user.optString("user_id"))) {
			if (c.optString("goods_id").equals(g.optString("goods_id")) && c.optString("spec").equals(spec)) {
				item = c;
			}
		}
		int total = number + (item == null ? 0 : item.optInt("goods_number"));
		if (total > g.optInt("goods_number")) {
			return "库存不足";
		}
		if (item == null) {
			item = new JSONObject().put("rec_id", st.nextId()).put("user_id", user.optString("user_id"))
					.put("goods_id", g.optString("goods_id")).put("spec", spec).put("goods_attr", attr.toString())
					.put("add_time", Store.now());
			st.list(list).put(item);
		}
		item.put("goods_number", String.valueOf(total)).put("parent_id", req.text("parent").isEmpty() ? "0" : req.text("parent"));
		return item;
	}
}
