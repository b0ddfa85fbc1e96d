// Part of the stand-in for the shop's API server: the user's orders, their payment, shipping, receipt and returns.
package stub.server;

import com.obberel.mrbee.util.AesDLBUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class OrdersApi {
	private static final Random RANDOM = new Random();
	private static final String ROW = "order_id order_sn brand_name total_fee pay_id pay_status";
	private static final String DETAIL = "address pay_name transaction goods_amount integral bonus shipping_fee pack_fee";
	private static final String GOODS = "rec_id goods_id goods_name goods_attr goods_price goods_number goods_thumb is_check";

	static void register(ApiServer server) {
		Store st = server.store;

		// The lists by state: a JSON array, or "null" (the app's empty layout) when there is none.
		server.on("order_unpaid.php", req -> state(st, req, "unpaid"));
		server.on("order_unshipped.php", req -> state(st, req, "unshipped"));
		server.on("order_shipped.php", req -> state(st, req, "shipped"));

		server.on("order_list.php", req -> page(orders(st, req.text("user_id"), ""), req));
		server.on("order_search.php", req -> page(orders(st, req.text("user_id"), req.text("order_sn")), req));

		server.on("order_detail.php", req -> {
			JSONObject o = st.find("orders", "order_id", req.text("order_id"));
			if (o == null) {
				return new JSONArray();
			}
			JSONObject brand = st.brand(o.optString("brand_id"));
			return new JSONArray().put(copy(o, row(o), DETAIL).put("buyer", o.optString("consignee"))
					.put("mobile_phone", o.optString("tel")).put("brand_tel", brand == null ? "" : brand.optString("brand_tel")));
		});

		// Tracking entries, oldest first; the pickup code goes encrypted.
		server.on("delivery_detail.php", req -> {
			JSONObject o = st.find("orders", "order_id", req.text("order_id"));
			JSONArray list = new JSONArray();
			JSONArray tracking = o == null ? null : o.optJSONArray("tracking");
			for (int i = 0; tracking != null && i < tracking.length(); i++) {
				JSONObject t = tracking.getJSONObject(i);
				String code = t.optString("code");
				list.put(copy(t, new JSONObject(), "shipping_status log_time")
						.put("code", code.isEmpty() ? "" : AesDLBUtil.encrypt(code)));
			}
			return list;
		});

		// Online payment: the payment page's url, or a message when there is nothing to pay.
		server.on("order_pay.php", req -> {
			JSONObject o = st.find("orders", "order_id", req.text("order_id"));
			if (o == null || !o.optString("status").equals("unpaid")) {
				return new JSONObject().put("is_paid", true)
						.put("msg", o == null || o.optString("status").equals("cancelled") ? "订单不存在" : "该订单已支付");
			}
			return new JSONObject().put("is_paid", false).put("url", "/page/pay?order_sn=" + o.optString("order_sn"));
		});

		server.on("order_delete.php", req -> {
			JSONObject o = own(st, req);
			if (o == null || !o.optString("status").equals("unpaid")) {
				return new JSONObject().put("res", "false").put("msg", o == null ? "订单不存在" : "只能取消未付款的订单");
			}
			o.put("status", "cancelled");
			return new JSONObject().put("res", "true").put("msg", "订单已取消");
		});

		// The stand-in seller ships at the buyer's reminder.
		server.on("delivery_remind.php", req -> {
			JSONObject o = st.find("orders", "order_id", req.text("order_id"));
			if (o == null || !o.optString("status").equals("unshipped")) {
				return new JSONObject().put("res", "false").put("msg", o == null ? "订单不存在" : "该订单已发货");
			}
			o.put("remind", String.valueOf(o.optInt("remind") + 1)).put("status", "shipped").put("shipping_time", Store.now());
			track(o, "3", "");
			track(o, "1", "");
			if (o.optString("shouhuo_type").equals("dsd")) {
				track(o, "7", String.format("%06d", RANDOM.nextInt(1000000)));
			}
			return new JSONObject().put("res", "true").put("msg", "已提醒卖家发货");
		});

		server.on("confirm_receive.php", req -> {
			JSONObject o = own(st, req);
			if (o == null || !o.optString("status").equals("shipped")) {
				return new JSONObject().put("res", "false").put("msg", o == null ? "订单不存在" : "该订单不能确认收货");
			}
			o.put("status", "received").put("receive_time", Store.now());
			track(o, "2", "");
			return new JSONObject().put("res", "true").put("msg", "确认收货成功");
		});

		server.on("order_return_detail.php", req -> {
			JSONObject[] og = goods(st, req.text("rec_id"));
			if (og == null) {
				return new JSONObject();
			}
			return copy(og[1], copy(og[0], new JSONObject(), "order_id order_sn brand_name add_time"), GOODS);
		});

		// A return of one goods item of a shipped or received order, with the reason and a picture.
		server.on("order_return.php", req -> {
			JSONObject[] og = goods(st, req.text("rec_id"));
			String refusal = og == null || !og[0].optString("user_id").equals(req.text("user_id")) ? "商品不存在"
					: !og[0].optString("status").matches("shipped|received") ? "订单未发货，不能申请退货"
					: !og[1].optString("is_check").equals("0") ? "该商品已申请过退货"
					: req.text("note").isEmpty() ? "请选择退货原因"
					: req.file("goods_img") == null || req.file("goods_img").length == 0 ? "请上传图片" : null;
			if (refusal != null) {
				return new JSONObject().put("res", "false").put("msg", refusal);
			}
			og[1].put("is_check", "-1");
			st.list("returns").put(new JSONObject().put("return_id", st.nextId()).put("user_id", req.text("user_id"))
					.put("order_id", og[0].optString("order_id")).put("rec_id", og[1].optString("rec_id"))
					.put("note", req.text("note")).put("img", req.fileName("goods_img")).put("add_time", Store.now())
					.put("is_check", "-1"));
			return new JSONObject().put("res", "true").put("msg", "退货申请已提交");
		});

		// The user's returns grouped by order, the latest first, and the service number.
		server.on("refund_list.php", req -> {
			JSONObject reply = new JSONObject().put("tel", st.obj("settings").optString("service_tel"));
			List<JSONObject> returns = st.all("returns", "user_id", req.text("user_id"));
			Collections.reverse(returns);
			JSONArray data = new JSONArray();
			List<String> done = new ArrayList<>();
			for (JSONObject r : returns) {
				JSONObject o = st.find("orders", "order_id", r.optString("order_id"));
				if (o == null || done.contains(o.optString("order_id"))) {
					continue;
				}
				done.add(o.optString("order_id"));
				JSONArray goods = new JSONArray();
				for (JSONObject r2 : returns) {
					JSONObject[] og = goods(st, r2.optString("rec_id"));
					if (og != null && og[0] == o) {
						goods.put(copy(og[1], new JSONObject(), GOODS).put("is_check", r2.optString("is_check")));
					}
				}
				data.put(copy(o, new JSONObject(), "order_sn brand_name").put("add_time", r.optString("add_time"))
						.put("goods_info", goods));
			}
			return data.length() == 0 ? reply : reply.put("data", data);
		});
	}

	static Object state(Store st, Req req, String status) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject o : orders(st, req.text("user_id"), "")) {
			if (o.optString("status").equals(status)) {
				list.put(row(o));
			}
		}
		return list.length() == 0 ? null : list;
	}

	/** The user's orders (not cancelled) whose number contains sn, the newest first. */
	static List<JSONObject> orders(Store st, String userId, String sn) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : st.all("orders", "user_id", userId)) {
			if (!o.optString("status").equals("cancelled") && o.optString("order_sn").contains(sn)) {
				list.add(0, o);
			}
		}
		list.sort((a, b) -> b.optString("add_time").compareTo(a.optString("add_time")));
		return list;
	}

	/** Page "current" (from 0) of page_size orders; the reply's current counts from 1, so it equals total on the last. */
	static Object page(List<JSONObject> orders, Req req) throws Exception {
		if (orders.isEmpty()) {
			return null;
		}
		int size = Math.max(1, number(req.text("page_size"), 5));
		int current = Math.max(0, number(req.text("current"), 0));
		JSONArray data = new JSONArray();
		for (int i = current * size; i < Math.min(orders.size(), (current + 1) * size); i++) {
			data.put(row(orders.get(i)));
		}
		return new JSONObject().put("count", String.valueOf(orders.size()))
				.put("total", String.valueOf((orders.size() + size - 1) / size))
				.put("current", String.valueOf(current + 1)).put("data", data);
	}

	static JSONObject row(JSONObject o) throws Exception {
		JSONArray goods = new JSONArray();
		int sum = 0;
		JSONArray list = o.getJSONArray("goods");
		for (int i = 0; i < list.length(); i++) {
			goods.put(copy(list.getJSONObject(i), new JSONObject(), GOODS));
			sum += list.getJSONObject(i).optInt("goods_number");
		}
		return copy(o, new JSONObject(), ROW).put("order_time", o.optString("add_time"))
				.put("goods_sum", String.valueOf(sum)).put("goods_info", goods);
	}

	/** The order of the request's order_id if it is the request's user's. */
	static JSONObject own(Store st, Req req) {
		JSONObject o = st.find("orders", "order_id", req.text("order_id"));
		return o != null && o.optString("user_id").equals(req.text("user_id")) ? o : null;
	}

	/** The order and its goods item of that rec_id, or null. */
	static JSONObject[] goods(Store st, String recId) {
		for (JSONObject o : st.all("orders", null, null)) {
			JSONArray list = o.optJSONArray("goods");
			for (int i = 0; list != null && i < list.length(); i++) {
				if (list.optJSONObject(i).optString("rec_id").equals(recId)) {
					return new JSONObject[] { o, list.optJSONObject(i) };
				}
			}
		}
		return null;
	}

	/** Paid online: now awaiting shipment. */
	static void pay(JSONObject o) throws Exception {
		o.put("status", "unshipped").put("pay_status", "2").put("pay_time", Store.now())
				.put("transaction", "T" + System.currentTimeMillis() + o.optString("order_id"));
		track(o, "0", "");
	}

	static void track(JSONObject o, String status, String code) throws Exception {
		JSONArray t = o.optJSONArray("tracking");
		if (t == null) {
			o.put("tracking", t = new JSONArray());
		}
		t.put(new JSONObject().put("shipping_status", status).put("log_time", Store.now()).put("code", code));
	}

	static JSONObject copy(JSONObject from, JSONObject to, String keys) throws Exception {
		for (String k : keys.split(" ")) {
			to.put(k, from.optString(k));
		}
		return to;
	}

	static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
