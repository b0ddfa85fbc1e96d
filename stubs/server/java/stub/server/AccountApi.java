// Part of the stand-in for the shop's API server: log-in and the account summary.
package stub.server;

import org.json.JSONObject;

class AccountApi {

	static void register(ApiServer server) {
		Store st = server.store;

		// Log-in from CartLogin and MineYun. A failure carries a non-empty msg; success carries none.
		server.on("my_yungou_1.php", req -> {
			Object user = login(st, req);
			if (user instanceof String) {
				return limits(st, new JSONObject().put("res", "false").put("msg", user));
			}
			JSONObject u = (JSONObject) user;
			u.put("last_ip", req.text("ip")).put("last_mac", req.text("mac")).put("clientid", req.text("clientid"));
			return limits(st, new JSONObject().put("res", "true").put("user_id", u.optString("user_id"))
					.put("user_name", u.optString("user_name")));
		});

		// Auto-login (User.login, logged=1) and the account summary (Myaccount, logged=0).
		server.on("my_yungou.php", req -> {
			Object user = login(st, req);
			if (user instanceof String) {
				return limits(st, new JSONObject().put("res", "false").put("msg", user));
			}
			JSONObject u = (JSONObject) user;
			if (req.text("logged").equals("1") && req.param("clientid") != null) {
				u.put("clientid", req.text("clientid"));
			}
			String id = u.optString("user_id");
			return limits(st, new JSONObject().put("res", "true").put("user_id", id)
					.put("user_name", u.optString("user_name")).put("avatar", u.optString("avatar"))
					.put("mobile_phone", u.optString("mobile_phone")).put("email", u.optString("email"))
					.put("pay_points", u.optString("pay_points", "0")).put("bonus", u.optString("bonus", "0"))
					.put("unpaid", count(st, id, "unpaid")).put("unshipped", count(st, id, "unshipped"))
					.put("shipped", count(st, id, "shipped")));
		});
	}

	/**
	 * The user named by the AES username (+ username_ext: "local@" + "domain" for a long e-mail)
	 * and password, or the refusal text.
	 */
	static Object login(Store st, Req req) {
		String name = req.aes("username").trim();
		String ext = req.aes("username_ext").trim();
		String password = req.aes("password");
		if (name.endsWith("@") && !ext.isEmpty()) {
			name = name + ext;
		}
		if (name.isEmpty()) {
			return "请输入用户名";
		}
		if (password.isEmpty()) {
			return "请输入密码";
		}
		JSONObject u = st.userByName(name);
		if (u == null) {
			return "用户不存在";
		}
		if (!u.optString("password").equals(password)) {
			return "密码错误";
		}
		return u;
	}

	/** Adds the shop's limits the app keeps after log-in (integer strings). */
	static JSONObject limits(Store st, JSONObject reply) throws Exception {
		JSONObject s = st.obj("settings");
		return reply.put("shipping_total", s.optString("shipping_total", "0"))
				.put("bonus_total", s.optString("bonus_total", "0")).put("bonus_num", s.optString("bonus_num", "0"));
	}

	static String count(Store st, String userId, String status) {
		int n = 0;
		for (JSONObject o : st.all("orders", "user_id", userId)) {
			if (o.optString("status").equals(status)) {
				n++;
			}
		}
		return String.valueOf(n);
	}
}
