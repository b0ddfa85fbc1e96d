// Part of the stand-in for the shop's API server: a user's server cart (add, show, change, delete).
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

		// Cart.initData reads four forms: {"data":"false"} (empty), {"res":"false",msg} (refused),
		// {"res":"true",msg,"data":{brand groups}} and the bare {brand groups} (show_cart.php).
		server.on("show_cart.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			if (user == null) {
				return refuse("请先登录");
			}
			JSONObject groups = groups(st, user.optString("user_id"));
			return groups.length() == 0 ? new JSONObject().put("data", "false") : groups;
		});

		server.on("change_goods_number_1.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			JSONObject item = st.find("carts", "rec_id", req.text("rec_id"));
			if (user == null || item == null || !item.optString("user_id").equals(user.optString("user_id"))) {
				return refuse(user == null ? "请先登录" : "购物车中没有该商品");
			}
			int number;
			try {
				number = Integer.parseInt(req.text("number"));
			} catch (NumberFormatException e) {
				number = 0;
			}
			JSONObject g = st.goods(item.optString("goods_id"));
			if (number < 1) {
				return refuse("请输入正确的购买数量");
			}
			if (g == null || number > g.optInt("goods_number")) {
				return refuse("库存不足");
			}
			item.put("goods_number", String.valueOf(number));
			return changed(st, user, "修改成功");
		});

		server.on("delete_goods.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			if (user == null) {
				return refuse("请先登录");
			}
			int n = 0;
			for (String id : req.text("rec_id").split(",")) {
				JSONObject item = st.find("carts", "rec_id", id.trim());
				if (item != null && item.optString("user_id").equals(user.optString("user_id"))) {
					st.remove("carts", item);
					n++;
				}
			}
			return n == 0 ? refuse("请选择要删除的商品") : changed(st, user, "删除成功");
		});
	}

	static JSONObject refuse(String msg) throws Exception {
		return new JSONObject().put("res", "false").put("msg", msg);
	}

	/** The cart after a change: {"data":"false"} when empty, else res, msg and the groups. */
	static JSONObject changed(Store st, JSONObject user, String msg) throws Exception {
		JSONObject groups = groups(st, user.optString("user_id"));
		return groups.length() == 0 ? new JSONObject().put("data", "false")
				: new JSONObject().put("res", "true").put("msg", msg).put("data", groups);
	}

	/** The user's cart items grouped by brand name: {data:[items], total_number, total_price}. */
	static JSONObject groups(Store st, String userId) throws Exception {
		JSONObject groups = new JSONObject();
		for (JSONObject c : st.all("carts", "user_id", userId)) {
			JSONObject g = st.goods(c.optString("goods_id"));
			if (g == null) {
				continue;
			}
			JSONObject b = st.brand(g.optString("brand_id"));
			String brand = b == null ? "" : b.optString("brand_name");
			JSONObject group = groups.optJSONObject(brand);
			if (group == null) {
				group = new JSONObject().put("data", new JSONArray()).put("total_number", "0").put("total_price", "0.00");
				groups.put(brand, group);
			}
			int number = c.optInt("goods_number");
			group.getJSONArray("data").put(new JSONObject().put("rec_id", c.optString("rec_id"))
					.put("goods_id", g.optString("goods_id")).put("goods_name", g.optString("goods_name"))
					.put("goods_thumb", g.optString("goods_thumb")).put("goods_attr", c.optString("goods_attr"))
					.put("goods_number", String.valueOf(number)).put("goods_price", g.optString("shop_price"))
					.put("is_promote", g.optString("is_promote")));
			group.put("total_number", String.valueOf(group.optInt("total_number") + number))
					.put("total_price", Store.money(group.optDouble("total_price") + number * g.optDouble("shop_price")));
		}
		return groups;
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
