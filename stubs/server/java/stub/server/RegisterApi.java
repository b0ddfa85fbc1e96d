// Part of the stand-in for the shop's API server: registration, the agreement and password reset.
package stub.server;

import org.json.JSONObject;

import java.util.Random;

/** MAIL (list "mails", the e-mails the shop sent): to, subject, content, add_time. */
class RegisterApi {
	private static final Random RANDOM = new Random();

	static void register(ApiServer server) {
		Store st = server.store;

		// RegisterActivity sends the AES phone (register_1.php checks the typed code);
		// OrderCheck sends nothing (the code is then kept under ""). The reply carries no code.
		server.on("get_captcha_reg.php", req -> {
			String phone = "";
			if (req.param("mobile_phone") != null) {
				phone = req.aes("mobile_phone").trim();
				if (!phone.matches("1[0-9]{10}")) {
					return new JSONObject().put("res", "false").put("msg", "请输入正确的手机号码");
				}
				if (st.userByName(phone) != null) {
					return new JSONObject().put("res", "false").put("msg", "该手机号已注册");
				}
			}
			issue(st, phone);
			return new JSONObject().put("res", "true").put("msg", "验证码已发送，请注意查收");
		});

		// SystemPassActivity: AES phone, captcha (the typed code), username and password. Success: msg 注册成功.
		server.on("register_1.php", req -> {
			String phone = req.aes("mobile_phone").trim();
			String name = req.aes("username").trim();
			String password = req.aes("password");
			String code = st.codes.get(phone);
			String msg = !phone.matches("1[0-9]{10}") ? "请输入正确的手机号码"
					: code == null || !code.equals(req.aes("captcha").trim()) ? "验证码错误"
					: st.userByName(phone) != null ? "该手机号已注册"
					: name.isEmpty() ? "请输入用户名"
					: name.length() > 15 ? "用户名不能超过15个字符"
					: st.userByName(name) != null ? "该用户名已存在"
					: password.isEmpty() ? "请输入密码" : null;
			if (msg != null) {
				return refuse(msg);
			}
			st.codes.remove(phone);
			JSONObject u = new JSONObject().put("user_id", st.nextId()).put("user_name", name).put("password", password)
					.put("mobile_phone", phone).put("email", "").put("pay_points", "0").put("bonus", "0")
					.put("avatar", "").put("pickup_point_id", "").put("collection_point_id", "")
					.put("last_ip", req.text("ip")).put("last_mac", req.text("mac")).put("clientid", "");
			st.list("users").put(u);
			return new JSONObject().put("res", "true").put("msg", "注册成功").put("user_id", u.optString("user_id"));
		});

		server.on("agreement.php", req -> {
			JSONObject a = st.obj("texts").optJSONObject("agreement");
			return new JSONObject().put("content", a.optString("content")).put("link", a.optString("link"))
					.put("description", a.optString("description"));
		});

		// CallBackThePasswordActivity sends the AES phone of a user (get_password_phone.php checks the typed code).
		server.on("get_captcha_changepwd.php", req -> {
			String phone = req.aes("mobile_phone").trim();
			String msg = !phone.matches("1[0-9]{10}") ? "请输入正确的手机号码"
					: st.find("users", "mobile_phone", phone) == null ? "该手机号未注册" : null;
			if (msg != null) {
				return refuse(msg);
			}
			issue(st, phone);
			return new JSONObject().put("res", "true").put("msg", "验证码已发送，请注意查收");
		});

		// ResetPasswordActivity: AES phone, captcha (the typed code), password_new and password_check.
		server.on("get_password_phone.php", req -> {
			String phone = req.aes("mobile_phone").trim();
			JSONObject u = phone.isEmpty() ? null : st.find("users", "mobile_phone", phone);
			String code = st.codes.get(phone);
			String password = req.aes("password_new");
			String msg = u == null ? "该手机号未注册"
					: code == null || !code.equals(req.aes("captcha").trim()) ? "验证码错误"
					: password.isEmpty() ? "请输入新密码"
					: !password.equals(req.aes("password_check")) ? "两次输入的密码不一致" : null;
			if (msg != null) {
				return refuse(msg);
			}
			st.codes.remove(phone);
			u.put("password", password);
			return new JSONObject().put("res", "true").put("msg", "密码修改成功，请重新登录");
		});

		// EmailRetrievePasswordActivity: AES local part and domain. A new password goes to the user's e-mail.
		server.on("get_password_email.php", req -> {
			String email = req.aes("email").trim() + "@" + req.aes("email_sub").trim();
			JSONObject u = null;
			for (JSONObject x : st.all("users", null, null)) {
				if (x.optString("email").equalsIgnoreCase(email)) {
					u = x;
				}
			}
			if (u == null) {
				return refuse("该邮箱未绑定账号");
			}
			String password = String.format("%08d", RANDOM.nextInt(100000000));
			u.put("password", password);
			st.list("mails").put(new JSONObject().put("to", u.optString("email")).put("subject", "找回密码")
					.put("content", "您的新密码是：" + password + "，请登录后及时修改。").put("add_time", Store.now()));
			return new JSONObject().put("res", "true").put("msg", "新密码已发送到您的邮箱，请查收");
		});
	}

	static JSONObject refuse(String msg) throws Exception {
		return new JSONObject().put("res", "false").put("msg", msg);
	}

	/** A new 6-digit code for the phone, replacing any earlier one. */
	static String issue(Store st, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code); // the stand-in's SMS goes to its output
		return code;
	}
}
