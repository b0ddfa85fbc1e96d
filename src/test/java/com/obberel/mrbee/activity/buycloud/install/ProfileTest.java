/*
 * Checks the user settings screen and the name, password, phone and email screens it opens. Each
 * test compares the server store with the locally kept User, whose name and password are held
 * encrypted with AesDLBUtil. Local input checks are asserted at once with assertToast, while
 * answers from the server are awaited with waitToast.
 */
package com.obberel.mrbee.activity.buycloud.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends InstallTestCase {

	@Test
	public void userInfoShowsTheAccountAndAMissingPhoneAsUnbound() {
		UserSetUptheActivity setup = userSetup();
		assertEquals("test", text(setup, R.id.edtext_username));
		assertEquals("13800138000", text(setup, R.id.tx_mobile_phone));
		assertEquals("test@example.com", text(setup, R.id.tx_email));

		// With mobile_phone removed from the store, a freshly loaded settings screen shows the
		// unbound text.
		user("1").remove("mobile_phone");
		UserSetUptheActivity again = userSetup();
		assertEquals("未绑定", text(again, R.id.tx_mobile_phone));
	}

	@Test
	public void changedUserNameIsStoredAndKeptForTheNextLogIn_aTakenOneIsRefused() {
		ModifyUser modify = open(userSetup(), R.id.modifyuser_layout);
		type(modify, R.id.ed_newuser, "alice");
		tap(modify, R.id.determine);
		waitToast("该用户名已被使用");
		// A name the server refuses leaves the local, encrypted user name unchanged.
		assertEquals(AesDLBUtil.encrypt("test"), User.getuser().getUsername());

		// The space and ampersand check that the name reaches the store and the local user exactly
		// as typed.
		type(modify, R.id.ed_newuser, "蜜蜂 & 小王");
		tap(modify, R.id.determine);
		waitToast("用户名修改成功");
		assertEquals("蜜蜂 & 小王", user("1").optString("user_name"));
		assertEquals(AesDLBUtil.encrypt("蜜蜂 & 小王"), User.getuser().getUsername());
	}

	@Test
	public void changedPasswordIsStoredAndKeptForTheNextLogIn() {
		ReplaceUserActivity replace = open(userSetup(), R.id.user);
		type(replace, R.id.shurumima, "123456");
		type(replace, R.id.et_xinmima_one, "bee2024");
		type(replace, R.id.et_xinmima_two, "bee2024");
		tap(replace, R.id.btn_password);
		waitToast("密码修改成功");
		// The store holds the plain password, while User keeps its encrypted form.
		assertEquals("bee2024", user("1").optString("password"));
		assertEquals(AesDLBUtil.encrypt("bee2024"), User.getuser().getPassword());
	}

	@Test
	public void passwordChecks() {
		ReplaceUserActivity replace = open(userSetup(), R.id.user);
		// Each tap stops at the first missing or wrong field, in this order: current, new,
		// repeated, match, then current against the stored password; none of these waits for the
		// server.
		tap(replace, R.id.btn_password);
		assertToast("请输入当前密码");
		type(replace, R.id.shurumima, "123456");
		tap(replace, R.id.btn_password);
		assertToast("请输入新密码");
		type(replace, R.id.et_xinmima_one, "bee2024");
		tap(replace, R.id.btn_password);
		assertToast("请再次输入新密码");
		type(replace, R.id.et_xinmima_two, "bee2025");
		tap(replace, R.id.btn_password);
		assertToast("新密码输入不一致");
		type(replace, R.id.shurumima, "654321");
		type(replace, R.id.et_xinmima_two, "bee2024");
		tap(replace, R.id.btn_password);
		assertToast("当前密码和原始密码不一致");
		// refused by the shop: the app keeps the password it had
		type(replace, R.id.shurumima, "123456");
		type(replace, R.id.et_xinmima_one, "bee");
		type(replace, R.id.et_xinmima_two, "bee");
		tap(replace, R.id.btn_password);
		// The short new password passes the local checks and is refused by the server, so this
		// toast is awaited.
		waitToast("新密码应为6-20位");
		assertEquals("123456", user("1").optString("password"));
		assertEquals(AesDLBUtil.encrypt("123456"), User.getuser().getPassword());
	}

	/** The user settings screen (as 个人中心 opens it), kept with its controller to resume it. */
	private static ActivityController<UserSetUptheActivity> setupShowingPhone(String shown) {
		loginSeedUser();
		// Keeps the controller so a test can pause, stop and later restart the screen as the
		// system would.
		ActivityController<UserSetUptheActivity> ctl = Robolectric.buildActivity(UserSetUptheActivity.class).setup();
		waitFor("user info", () -> text(ctl.get(), R.id.tx_mobile_phone).equals(shown));
		return ctl;
	}

	private static String wrong(String code) {
		// Returns a code that differs from the sent one: 000000 gives 111111, and any other code
		// gives 000000.
		return code.equals("000000") ? "111111" : "000000";
	}

	@Test
	public void phoneIsChangedWithTheSmsCodeAndTheUserInfoShowsIt() {
		ActivityController<UserSetUptheActivity> setup = setupShowingPhone("13800138000");
		ReplacePhoneActivity phone = open(setup.get(), R.id.tx_replace_phone);
		// Stopping the settings screen while the phone screen is open lets restart and resume
		// reload it later.
		setup.pause().stop();
		assertEquals(View.VISIBLE, phone.findViewById(R.id.old_phone_layout).getVisibility());
		type(phone, R.id.ed_zhiqianshouji, "13800138000");
		tap(phone, R.id.imageView10);
		assertToast("请设置新绑定的手机号码");
		// A refused request leaves the send button enabled; once a code is sent, the button is
		// disabled.
		assertTrue(phone.findViewById(R.id.imageView10).isEnabled());
		type(phone, R.id.ed_xindeshoujihao, "13700137000");
		tap(phone, R.id.imageView10);
		waitToast("验证码已发送，请注意查收");
		assertFalse(phone.findViewById(R.id.imageView10).isEnabled());
		// The store's codes map holds the code it sent for each phone number.
		String code = server.store.codes.get("13700137000");
		type(phone, R.id.yonghushuru, wrong(code));
		tap(phone, R.id.btn_return_setupthe);
		waitToast("验证码错误");
		assertFalse(phone.isFinishing());
		type(phone, R.id.yonghushuru, code);
		tap(phone, R.id.btn_return_setupthe);
		waitToast("手机号绑定成功");
		phone.countdown = 0;
		assertTrue(phone.isFinishing());
		// On success the phone screen finishes and starts the settings screen.
		assertEquals(UserSetUptheActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13700137000", user("1").optString("mobile_phone"));
		setup.restart().resume();
		// Resuming the kept settings screen reloads the user info and shows the new number.
		waitFor("new phone shown", () -> text(setup.get(), R.id.tx_mobile_phone).equals("13700137000"));
	}

	@Test
	public void phoneIsBoundWhenNoneWas_theCodeIsCheckedFirst() throws Exception {
		// An empty phone also counts as unbound, and the old-phone field is hidden.
		user("1").put("mobile_phone", "");
		ReplacePhoneActivity phone = open(setupShowingPhone("未绑定").get(), R.id.tx_replace_phone);
		assertEquals(View.GONE, phone.findViewById(R.id.old_phone_layout).getVisibility());
		tap(phone, R.id.imageView10);
		assertToast("请设置新绑定的手机号码");
		// A seven-digit number fails the local format check.
		type(phone, R.id.ed_xindeshoujihao, "1370013");
		tap(phone, R.id.imageView10);
		assertToast("新手机号格式不正确");
		type(phone, R.id.ed_xindeshoujihao, "13700137000");
		tap(phone, R.id.imageView10);
		waitToast("验证码已发送，请注意查收");
		String code = server.store.codes.get("13700137000");
		type(phone, R.id.yonghushuru, wrong(code));
		tap(phone, R.id.btn_return_setupthe);
		waitToast("验证码错误");
		assertFalse(phone.isFinishing());
		type(phone, R.id.yonghushuru, code);
		tap(phone, R.id.btn_return_setupthe);
		waitToast("手机号绑定成功");
		phone.countdown = 0;
		assertEquals("13700137000", user("1").optString("mobile_phone"));
	}

	@Test
	public void emailIsBoundInTheRightFormat() {
		ReplaceEmailActivity email = open(userSetup(), R.id.enter_email_one);
		type(email, R.id.et_email, "bee.wang@shop-mail.cn");
		tap(email, R.id.return_setup);
		waitToast("邮箱绑定成功");
		assertEquals("bee.wang@shop-mail.cn", user("1").optString("email"));
	}

	@Test
	public void emailFormat() {
		ReplaceEmailActivity email = open(userSetup(), R.id.enter_email_one);
		for (String bad : new String[] { "", "bee", "bee@shop", "bee@@shop.cn", "bee..wang@shop.cn", ".bee@shop.cn",
				"bee@-shop.cn", "bee@shop-.cn", "bee wang@shop.cn" }) {
			type(email, R.id.et_email, bad);
			tap(email, R.id.return_setup);
			// The bad address is the assertion message, so a failure names the input that got
			// through; the toast is reset so the next input is judged on its own.
			assertEquals(bad, "请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		type(email, R.id.et_email, "alice.wonder@example.com");
		tap(email, R.id.return_setup);
		// A well-formed address already used by another account is refused, and the store keeps
		// the seed email.
		waitToast("该邮箱已被使用");
		assertEquals("test@example.com", user("1").optString("email"));
	}
}
