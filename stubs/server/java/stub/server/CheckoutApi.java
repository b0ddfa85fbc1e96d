// Part of the stand-in for the shop's API server: order check, buy-now, receiving mode, order submit and online payment.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A buy-now item is a CART item kept in the list "buynow" (the user's last one only). An order
 * is made per brand group of order_generate's data ("rec_ids-invoice-shipping-pack-points-redpacks",
 * groups joined by ";"); shipping, packing (a brand's "pack_fee", yuan per order) and the
 * red-packet cap are the server's own.
 */
class CheckoutApi {

	static void register(ApiServer server) {
		Store st = server.store;

		// The cart items of rec_id ("1001,1002"), grouped by brand.
		server.on("order_check.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			if (user == null) {
				return new JSONObject().put("res", "false").put("msg", "请先登录").put("info", new JSONObject());
			}
			Map<String, List<JSONObject>> byBrand = new LinkedHashMap<>();
			for (String id : req.text("rec_id").split(",")) {
				JSONObject c = item(st, user, id.trim(), "carts");
				if (c != null) {
					byBrand.computeIfAbsent(st.goods(c.optString("goods_id")).optString("brand_id"), k -> new ArrayList<>()).add(c);
				}
			}
			JSONObject info = new JSONObject();
			int shipping = 0;
			double pack = 0, due = 0;
			for (List<JSONObject> items : byBrand.values()) {
				Group g = new Group(st, user, items);
				info.put(g.brand.optString("brand_name"), g.info(user, "0", new JSONObject()).put("data", g.goods));
				shipping += g.shipping;
				pack += g.pack;
				due += g.due();
			}
			return new JSONObject().put("info", info).put("shipping_amount", String.valueOf(shipping))
					.put("pack_fee", pack == 0 ? "0" : Store.money(pack)).put("yingfu", Store.money(due));
		});

		// Buy now: the item as one goods row, with its brand's amounts at the top level.
		server.on("direct_buy_1.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			if (user != null) {
				for (JSONObject old : st.all("buynow", "user_id", user.optString("user_id"))) {
					st.remove("buynow", old);
				}
			}
			Object r = CartApi.add(st, req, "buynow");
			if (r instanceof String) {
				return new JSONObject().put("res", "false").put("msg", r);
			}
			Group g = new Group(st, user, List.of((JSONObject) r));
			return g.info(user, "0.00", g.goods.getJSONObject(0)).put("brand_name", g.brand.optString("brand_name"))
					.put("res", "true");
		});

		// The user's default pickup point (dsd) and delivery address (shsm), each absent when none.
		server.on("shouhuo_type_choose.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			if (user == null) {
				return new JSONObject().put("res", "false").put("msg", "请先登录");
			}
			JSONObject addr = null;
			for (JSONObject a : st.all("addresses", "user_id", user.optString("user_id"))) {
				if (addr == null || a.optString("is_default").equals("1")) {
					addr = a;
				}
			}
			JSONObject reply = new JSONObject().put("tel", user.optString("mobile_phone"))
					.put("consignee", addr == null ? user.optString("user_name") : addr.optString("consignee"));
			JSONObject p = st.find("points", "point_id", user.optString("pickup_point_id"));
			if (p != null) {
				reply.put("dsd", new JSONObject().put("address", p.optString("address")).put("tel", p.optString("tel"))
						.put("district", p.optString("district")).put("shouhuo_type", "dsd"));
			}
			if (addr != null) {
				reply.put("shsm", new JSONObject().put("address_id", addr.optString("address_id"))
						.put("address", PlacesApi.fullAddress(addr)).put("tel", addr.optString("tel"))
						.put("consignee", addr.optString("consignee")).put("district", addr.optString("district"))
						.put("shouhuo_type", "shsm"));
			}
			return reply;
		});

		server.on("shouhuo_type.php", req -> st.obj("texts").optJSONObject("shouhuo_type"));

		// Checks the order; when points and red packets cover it all, it is made and paid at once.
		server.on("order_generate_2.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			Object r = groups(st, req, user);
			if (r instanceof String) {
				return new JSONObject().put("res", "false").put("msg", r);
			}
			@SuppressWarnings("unchecked")
			List<Group> groups = (List<Group>) r;
			double due = 0;
			for (Group g : groups) {
				due += g.total();
			}
			if (due > 0) {
				return new JSONObject().put("res", "true").put("is_paid", "false").put("pay_list", st.list("pay_list"));
			}
			place(st, req, user, groups, st.find("pay_list", "pay_id", "4"));
			return new JSONObject().put("res", "true").put("is_paid", "true").put("msg", "购买成功");
		});

		// Makes the orders with the chosen payment: "3" cash on delivery, "4" online (a payment page).
		server.on("order_generate_3.php", req -> {
			JSONObject user = st.userById(req.text("user_id"));
			JSONObject pay = st.find("pay_list", "pay_id", req.text("pay_id"));
			Object r = pay == null ? "请选择支付方式" : groups(st, req, user);
			if (r instanceof String) {
				return new JSONObject().put("res", "false").put("msg", r);
			}
			@SuppressWarnings("unchecked")
			List<Group> groups = (List<Group>) r;
			List<String> sns = new ArrayList<>();
			double real = 0, price = 0;
			for (JSONObject o : place(st, req, user, groups, pay)) {
				sns.add(o.optString("order_sn"));
			}
			for (Group g : groups) {
				real += g.total();
				price += g.due();
			}
			JSONObject reply = new JSONObject().put("res", "true").put("msg", "订单提交成功")
					.put("order_sn", String.join(",", sns)).put("real_price", Store.money(real))
					.put("order_price", Store.money(price));
			return pay.optString("pay_id").equals("4") ? reply.put("url", "/page/pay?order_sn=" + String.join(",", sns)) : reply;
		});

		// The online payment page of order_sn ("sn1,sn2") and its pay link.
		server.onPage("pay", req -> {
			double due = 0;
			for (JSONObject o : unpaid(st, req)) {
				due += o.optDouble("total_fee");
			}
			String sn = req.text("order_sn");
			return unpaid(st, req).isEmpty() ? page("订单不存在或已支付")
					: page("<p>订单号：" + sn + "</p><p>应付金额：￥" + Store.money(due) + "</p><a href=\"/page/pay_done?order_sn="
							+ sn + "\">确认支付</a>");
		});

		server.onPage("pay_done", req -> {
			List<JSONObject> orders = unpaid(st, req);
			for (JSONObject o : orders) {
				OrdersApi.pay(o);
			}
			return page(orders.isEmpty() ? "订单不存在或已支付" : "支付成功");
		});
	}

	/** The user's item of that rec_id in the lists, or null. */
	static JSONObject item(Store st, JSONObject user, String recId, String... lists) {
		for (String list : lists) {
			JSONObject c = st.find(list, "rec_id", recId);
			if (c != null && c.optString("user_id").equals(user.optString("user_id"))) {
				return c;
			}
		}
		return null;
	}

	/** The groups of the order request, with their invoice, points and red packets, or the refusal text. */
	static Object groups(Store st, Req req, JSONObject user) throws Exception {
		if (user == null) {
			return "请先登录";
		}
		if (!req.text("shouhuo_type").matches("dsd|shsm")) {
			return "请选择快递方式";
		}
		if (req.text("consignee").isEmpty() || req.text("tel").isEmpty() || req.text("address").isEmpty()) {
			return "请完善收货信息";
		}
		if (req.text("best_time").isEmpty()) {
			return "请选择送货时间";
		}
		List<Group> groups = new ArrayList<>();
		int points = 0, red = 0;
		for (String part : req.text("data").split(";")) {
			String[] v = part.split("-");
			if (v.length < 6) {
				return "订单数据有误";
			}
			List<JSONObject> items = new ArrayList<>();
			for (String id : v[0].split(",")) {
				JSONObject c = item(st, user, id.trim(), "carts", "buynow");
				if (c == null) {
					return "商品已下单或已从购物车删除";
				}
				items.add(c);
			}
			Group g = new Group(st, user, items);
			String invoice = String.join("-", Arrays.copyOfRange(v, 1, v.length - 4));
			g.invoice = invoice.equals("null") ? "个人" : invoice;
			try {
				g.points = Integer.parseInt(v[v.length - 2]);
				g.red = Integer.parseInt(v[v.length - 1]);
			} catch (NumberFormatException e) {
				return "订单数据有误";
			}
			if (g.points < 0 || g.red < 0 || g.red > g.bonus) {
				return "红包使用超出本店限额";
			}
			if (g.total() < 0) {
				return "积分和红包抵扣超过了订单金额";
			}
			points += g.points;
			red += g.red;
			groups.add(g);
		}
		if (points > user.optInt("pay_points")) {
			return "积分不足";
		}
		return red > user.optInt("bonus") ? "红包不足" : groups;
	}

	/** Makes one ORDER per group, takes the items out of the cart and the points and red packets from the user. */
	static List<JSONObject> place(Store st, Req req, JSONObject user, List<Group> groups, JSONObject pay) throws Exception {
		List<JSONObject> orders = new ArrayList<>();
		for (Group g : groups) {
			boolean paid = g.total() == 0;
			String status = paid || pay.optString("pay_id").equals("3") ? "unshipped" : "unpaid";
			JSONObject o = new JSONObject().put("order_id", st.nextId()).put("order_sn", st.orderSn())
					.put("user_id", user.optString("user_id")).put("brand_id", g.brand.optString("brand_id"))
					.put("brand_name", g.brand.optString("brand_name")).put("status", status)
					.put("pay_id", pay.optString("pay_id")).put("pay_name", pay.optString("pay_name"))
					.put("pay_status", paid ? "2" : "0").put("transaction", "");
			for (String key : new String[] { "shouhuo_type", "consignee", "tel", "district", "address", "postscript" }) {
				o.put(key, req.text(key));
			}
			o.put("best_time", req.text("best_time").replace("(默认)", "").trim()).put("invoice", g.invoice)
					.put("goods", g.goods).put("goods_amount", Store.money(g.amount))
					.put("shipping_fee", Store.money(g.shipping)).put("pack_fee", Store.money(g.pack))
					.put("integral", String.valueOf(g.points)).put("bonus", Store.money(g.red))
					.put("total_fee", Store.money(g.total())).put("add_time", Store.now())
					.put("pay_time", paid ? Store.now() : "").put("shipping_time", "").put("receive_time", "")
					.put("remind", "0").put("tracking", new JSONArray());
			if (status.equals("unshipped")) {
				OrdersApi.track(o, "0", "");
			}
			st.list("orders").put(o);
			orders.add(o);
			for (JSONObject c : g.items) {
				st.remove("carts", c);
				st.remove("buynow", c);
			}
			user.put("pay_points", String.valueOf(user.optInt("pay_points") - g.points))
					.put("bonus", String.valueOf(user.optInt("bonus") - g.red));
		}
		return orders;
	}

	/** The unpaid orders named by the request's order_sn ("sn1,sn2"). */
	static List<JSONObject> unpaid(Store st, Req req) {
		List<JSONObject> orders = new ArrayList<>();
		for (String sn : req.text("order_sn").split(",")) {
			JSONObject o = st.find("orders", "order_sn", sn);
			if (o != null && o.optString("status").equals("unpaid")) {
				orders.add(o);
			}
		}
		return orders;
	}

	static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"/><title>在线支付</title></head><body>" + body + "</body></html>";
	}

	/** One brand's items of an order, with the shop's amounts. */
	static class Group {
		final List<JSONObject> items;
		final JSONObject brand;
		/** The goods rows, as order_check shows them and ORDER keeps them. */
		final JSONArray goods = new JSONArray();
		double amount, pack;
		/** Shipping (whole yuan) and the most red packets (yuan) this shop takes. */
		int shipping, bonus;
		String invoice;
		int points, red;

		Group(Store st, JSONObject user, List<JSONObject> items) throws Exception {
			this.items = items;
			brand = st.brand(st.goods(items.get(0).optString("goods_id")).optString("brand_id"));
			for (JSONObject c : items) {
				JSONObject g = st.goods(c.optString("goods_id"));
				amount += g.optDouble("shop_price") * c.optInt("goods_number");
				goods.put(new JSONObject().put("rec_id", c.optString("rec_id")).put("goods_id", g.optString("goods_id"))
						.put("goods_name", g.optString("goods_name")).put("goods_thumb", g.optString("goods_thumb"))
						.put("goods_price", g.optString("shop_price")).put("goods_number", c.optString("goods_number"))
						.put("goods_attr", c.optString("goods_attr")).put("spec", c.optString("spec")).put("is_check", "0"));
			}
			JSONObject s = st.obj("settings");
			shipping = amount < s.optDouble("shipping_total") ? s.optInt("shipping_fee") : 0;
			pack = brand.optDouble("pack_fee", 0);
			bonus = amount < s.optDouble("bonus_total") ? 0 : Math.min(user.optInt("bonus"), s.optInt("bonus_num"));
		}

		double due() {
			return amount + shipping + pack;
		}

		/** What is left to pay, to the cent. */
		double total() {
			return Math.round((due() - points / 100.0 - red) * 100) / 100.0;
		}

		/** Puts the amounts as the order screen reads them; zeroPack is how a zero packing fee is written. */
		JSONObject info(JSONObject user, String zeroPack, JSONObject into) throws Exception {
			return into.put("total_price", Store.money(amount)).put("shipping_fee", String.valueOf(shipping))
					.put("pack_fee", pack == 0 ? zeroPack : Store.money(pack)).put("pay_points", user.optString("pay_points", "0"))
					.put("bonus", String.valueOf(bonus));
		}
	}
}
