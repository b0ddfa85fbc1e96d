// Part of the stand-in for the shop's API server: brand pages, categories, goods lists and the goods and brand searches.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class BrowseApi {
	static final int GOODS_PAGE = 4;
	/** Goods shown in a brand page's grid. */
	static final int BRAND_GRID = 6;

	static void register(ApiServer server) {
		Store st = server.store;

		server.on("brand_detail.php", req -> {
			JSONObject b = st.brand(req.text("brand_id"));
			JSONObject reply = new JSONObject();
			if (b == null) {
				return reply.put("brand", new JSONObject().put("result", "false")).put("goods", new JSONObject());
			}
			List<JSONObject> goods = st.all("goods", "brand_id", b.optString("brand_id"));
			JSONArray pro = new JSONArray(), hot = new JSONArray();
			for (JSONObject g : goods) {
				if (pro.length() < BRAND_GRID) {
					pro.put(item(g));
				}
				if (g.optString("is_hot").equals("1")) {
					hot.put(item(g));
				}
			}
			return reply.put("brand", new JSONObject().put("result", "true")
							.put("data", new JSONArray().put(HomeApi.brand(b).put("goods_sum", String.valueOf(goods.size())))))
					.put("goods", new JSONObject().put("data_pro", pro).put("data_hot", hot));
		});

		// groups: the top categories holding the brand's goods (all brands when none is named), with those children
		server.on("category.php", req -> {
			String brand = req.text("brand_id");
			JSONArray groups = new JSONArray();
			for (JSONObject top : st.all("categories", "parent_id", "0")) {
				JSONArray children = new JSONArray();
				for (JSONObject c : st.all("categories", "parent_id", top.optString("cat_id"))) {
					boolean has = false;
					for (JSONObject g : st.all("goods", "cat_id", c.optString("cat_id"))) {
						has |= brand.isEmpty() || g.optString("brand_id").equals(brand);
					}
					if (has) {
						children.put(new JSONObject().put("child_name", c.optString("cat_name")).put("cat_id", c.optString("cat_id")));
					}
				}
				if (children.length() > 0) {
					groups.put(new JSONObject().put("parent_name", top.optString("cat_name"))
							.put("parent_id", top.optString("cat_id")).put("data", children));
				}
			}
			return groups;
		});

		Service list = req -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject g : st.all("goods", "brand_id", req.text("brand_id"))) {
				if (req.param("cat_id") == null || g.optString("cat_id").equals(req.text("cat_id"))) {
					found.add(g);
				}
			}
			return goodsPage(found, req);
		};
		server.on("goods_list.php", list);
		server.on("goods_cat.php", list);

		// brand_id narrows the search only when it names a brand (the app always sends "20")
		server.on("goods_search.php", req -> {
			String word = req.text("condition");
			boolean anyBrand = st.brand(req.text("brand_id")) == null;
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject g : st.all("goods", null, null)) {
				if (g.optString("goods_name").contains(word) && (anyBrand || g.optString("brand_id").equals(req.text("brand_id")))) {
					found.add(g);
				}
			}
			return goodsPage(found, req).put("count", String.valueOf(found.size()));
		});

		server.on("brand_search.php", req -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject b : st.all("brands", null, null)) {
				if (b.optString("brand_name").contains(req.text("condition"))) {
					found.add(b);
				}
			}
			int current = page(req), size = HomeApi.BRAND_PAGE;
			JSONArray data = new JSONArray();
			for (int i = (current - 1) * size; i < Math.min(found.size(), current * size); i++) {
				data.put(HomeApi.brand(found.get(i)));
			}
			return new JSONObject().put("total", (found.size() + size - 1) / size).put("count", String.valueOf(found.size()))
					.put("brand", new JSONObject().put("result", data.length() > 0 ? "true" : "false").put("data", data));
		});
	}

	/**
	 * One page of goods in the order of orderType: 1/2 price, 3/4 add_time, 5/6 sales, odd codes
	 * increasing, even decreasing; none keeps the seed order. "total" is the page count.
	 */
	static JSONObject goodsPage(List<JSONObject> found, Req req) throws Exception {
		int type = 0;
		try {
			type = Integer.parseInt(req.text("orderType"));
		} catch (NumberFormatException e) {
			// default order
		}
		if (type >= 1 && type <= 6) {
			String key = type <= 2 ? "shop_price" : type <= 4 ? "add_time" : "sales";
			Comparator<JSONObject> by = key.equals("add_time") ? Comparator.comparing(g -> g.optString(key))
					: Comparator.comparingDouble(g -> g.optDouble(key, 0));
			found.sort(type % 2 == 1 ? by : by.reversed());
		}
		int current = page(req);
		JSONArray data = new JSONArray();
		for (int i = (current - 1) * GOODS_PAGE; i < Math.min(found.size(), current * GOODS_PAGE); i++) {
			data.put(item(found.get(i)));
		}
		return new JSONObject().put("total", (found.size() + GOODS_PAGE - 1) / GOODS_PAGE).put("current", current)
				.put("goods", new JSONObject().put("result", data.length() > 0 ? "true" : "false").put("data", data));
	}

	static JSONObject item(JSONObject g) throws Exception {
		return HomeApi.goods(g).put("sales", g.optString("sales"));
	}

	static int page(Req req) {
		try {
			return Math.max(1, Integer.parseInt(req.text("current")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
