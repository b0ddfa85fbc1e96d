// Part of the stand-in for the shop's API server: SMS codes for registration.
package stub.server;

import com.obberel.mrbee.util.AesDLBUtil;

import org.json.JSONObject;

import java.util.Random;

class RegisterApi {
	private static final Random RANDOM = new Random();

	static void register(ApiServer server) {
		Store st = server.store;

		// RegisterActivity sends the AES phone and checks the AES code and phone of the reply itself;
		// OrderCheck sends nothing (the code is then kept under "").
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
			String code = issue(st, phone);
			return new JSONObject().put("res", "true").put("msg", "验证码已发送，请注意查收")
					.put("code", AesDLBUtil.encrypt(code)).put("mobile_phone", AesDLBUtil.encrypt(phone));
		});
	}

	/** A new 6-digit code for the phone, replacing any earlier one. */
	static String issue(Store st, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.codes.put(phone, code);
		return code;
	}
}
