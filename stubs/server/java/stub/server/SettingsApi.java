// Part of the stand-in for the shop's API server: settings pages, feedback, the user's profile, pickup and collection points, address edits.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class SettingsApi {

	static void register(ApiServer server) {
		Store st = server.store;

		server.on("copyright.php", req -> text(st, "copyright"));
		server.on("about_yungou.php", req -> text(st, "about"));
		// the invite link names the user who invites
		server.on("recommend.php", req -> {
			JSONObject u = st.userById(req.text("user_id"));
			if (u == null) {
				return no("请先登录");
			}
			JSONObject t = text(st, "recommend");
			return t.put("link", t.optString("link") + "?user_id=" + u.optString("user_id"));
		});

		server.on("feedback.php", req -> {
			if (req.text("content").isEmpty()) {
				return no("请输入反馈内容");
			}
			st.list("feedback").put(new JSONObject().put("user_id", req.text("user_id")).put("content", req.text("content"))
					.put("contact", req.text("contact")).put("add_time", Store.now()));
			return ok("感谢您的反馈");
		});

		server.on("user_info.php", req -> {
			JSONObject u = st.userById(uid(req));
			if (u == null) {
				return no("请先登录");
			}
			return ok("").put("user_id", u.optString("user_id")).put("user_name", u.optString("user_name"))
					.put("mobile_phone", u.optString("mobile_phone")).put("email", u.optString("email"));
		});

		server.on("change_username.php", req -> {
			JSONObject u = st.userById(uid(req));
			String name = req.text("username");
			JSONObject other = st.userByName(name);
			String msg = u == null ? "请先登录" : name.isEmpty() ? "请输入新用户名"
					: name.length() > 20 ? "用户名不能超过20个字符"
					: other != null && other != u ? "该用户名已被使用" : null;
			if (msg != null) {
				return no(msg);
			}
			u.put("user_name", name);
			return ok("用户名修改成功").put("user_name", name);
		});

		server.on("change_password.php", req -> {
			JSONObject u = st.userById(uid(req));
			String pass = req.aes("password_new");
			String msg = u == null ? "请先登录" : !u.optString("password").equals(req.aes("password")) ? "当前密码错误"
					: !pass.equals(req.aes("password_check")) ? "两次输入的新密码不一致"
					: pass.length() < 6 || pass.length() > 20 ? "新密码应为6-20位" : null;
			if (msg != null) {
				return no(msg);
			}
			u.put("password", pass);
			return ok("密码修改成功");
		});

		// the code goes to the new phone; change_phone.php checks the typed code
		server.on("get_captcha_change.php", req -> {
			String phone = req.aes("mobile_phone").trim();
			JSONObject other = st.userByName(phone);
			if (!phone.matches("1[0-9]{10}")) {
				return no("请输入正确的手机号码");
			}
			if (other != null) {
				return no("该手机号已被绑定");
			}
			RegisterApi.issue(st, phone);
			return ok("验证码已发送，请注意查收");
		});

		server.on("change_phone.php", req -> {
			JSONObject u = st.userById(uid(req));
			String phone = req.aes("new_phone").trim();
			String code = st.codes.get(phone);
			String msg = u == null ? "请先登录"
					: !u.optString("mobile_phone").isEmpty() && !u.optString("mobile_phone").equals(req.aes("mobile_phone").trim())
							? "原手机号不正确"
					: !phone.matches("1[0-9]{10}") ? "请输入正确的新手机号码"
					: code == null || !code.equals(req.aes("captcha").trim()) ? "验证码错误" : null;
			if (msg != null) {
				return no(msg);
			}
			st.codes.remove(phone);
			u.put("mobile_phone", phone);
			return ok("手机号绑定成功");
		});

		// the e-mail comes as its two halves, each encrypted
		server.on("change_email.php", req -> {
			JSONObject u = st.userById(uid(req));
			String email = req.aes("email").trim() + "@" + req.aes("email_sub").trim();
			JSONObject other = st.userByName(email);
			String msg = u == null ? "请先登录" : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "请输入正确的邮箱"
					: other != null && other != u ? "该邮箱已被使用" : null;
			if (msg != null) {
				return no(msg);
			}
			u.put("email", email);
			return ok("邮箱绑定成功");
		});

		server.on("my_ziti.php", req -> point(st, req, "pickup_point_id"));
		server.on("my_ziti_set.php", req -> setPoint(st, req, "pickup_point_id"));
		server.on("my_dsd.php", req -> point(st, req, "collection_point_id"));
		server.on("my_dsd_set.php", req -> setPoint(st, req, "collection_point_id"));

		server.on("my_address_detail.php", req -> {
			JSONObject a = st.find("addresses", "address_id", req.text("address_id"));
			if (a == null) {
				return no("地址不存在");
			}
			JSONArray district = new JSONArray();
			for (JSONObject d : st.all("districts", null, null)) {
				district.put(new JSONObject().put("region_id", d.optString("region_id")).put("region_name", d.optString("region_name")));
			}
			JSONObject data = new JSONObject(a.toString()).put("region", a.optString("district"));
			return ok("").put("data", data).put("district", district);
		});

		server.on("my_address_update.php", req -> {
			JSONObject a = address(st, req);
			JSONObject region = st.find("districts", "region_id", req.text("region_id"));
			String msg = a == null ? "地址不存在" : PlacesApi.invalid(req, region);
			if (msg != null) {
				return no(msg);
			}
			a.put("consignee", req.text("consignee")).put("tel", req.text("tel")).put("zipcode", req.text("zipcode"))
					.put("region_id", region.optString("region_id")).put("district", region.optString("region_name"))
					.put("address", req.text("address"));
			boolean def = req.text("is_default").equals("1");
			if (def) {
				for (JSONObject o : st.all("addresses", "user_id", a.optString("user_id"))) {
					o.put("is_default", "0");
				}
			}
			a.put("is_default", def ? "1" : "0");
			return ok("保存成功");
		});

		// deleting the default address makes the first one left the default
		server.on("my_address_delete.php", req -> {
			JSONObject a = address(st, req);
			if (a == null) {
				return no("地址不存在");
			}
			st.remove("addresses", a);
			List<JSONObject> left = st.all("addresses", "user_id", a.optString("user_id"));
			if (a.optString("is_default").equals("1") && !left.isEmpty()) {
				left.get(0).put("is_default", "1");
			}
			return ok("删除成功");
		});
	}

	static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("res", "true").put("msg", msg);
	}

	static JSONObject no(String msg) throws Exception {
		return new JSONObject().put("res", "false").put("msg", msg);
	}

	/** The user id, sent plain or encrypted. */
	static String uid(Req req) {
		String id = req.aes("user_id");
		return id.isEmpty() ? req.text("user_id") : id;
	}

	static JSONObject text(Store st, String name) throws Exception {
		JSONObject t = st.obj("texts").optJSONObject(name);
		return new JSONObject(t == null ? "{}" : t.toString());
	}

	/** The request's address if it belongs to the request's user. */
	static JSONObject address(Store st, Req req) {
		JSONObject a = st.find("addresses", "address_id", req.text("address_id"));
		return a != null && a.optString("user_id").equals(uid(req)) ? a : null;
	}

	/** The user's pickup or collection point: district, address (obberel) and phone; "" for none. */
	static JSONObject point(Store st, Req req, String key) throws Exception {
		JSONObject u = st.userById(uid(req));
		if (u == null) {
			return no("请先登录");
		}
		JSONObject p = st.find("points", "point_id", u.optString(key));
		return ok("").put("shouhuo_type", "dsd").put("obberel_district", p == null ? "" : p.optString("district"))
				.put("obberel", p == null ? "" : p.optString("address")).put("phone", p == null ? "" : p.optString("tel"))
				.put("title", p == null ? "" : p.optString("title"));
	}

	/** Sets the user's point to the one of the district whose address is ziti. */
	static JSONObject setPoint(Store st, Req req, String key) throws Exception {
		JSONObject u = st.userById(uid(req));
		if (u == null) {
			return no("请先登录");
		}
		if (st.find("districts", "region_name", req.text("district")) == null) {
			return no("请选择区");
		}
		for (JSONObject p : st.all("points", "district", req.text("district"))) {
			if (p.optString("address").equals(req.text("ziti"))) {
				u.put(key, p.optString("point_id"));
				return ok("设置成功");
			}
		}
		return no("请选择自提点");
	}
}
