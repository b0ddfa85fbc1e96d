/*
 * Tests sign-up through RegisterActivity and SystemPassActivity, from the SMS code request to the
 * new account being logged in, starting either from the Home tab group or from CartLogin. Results
 * between screens are handed over by hand: returnResult passes a finished screen's result to its
 * starter, and the tab case routes it through Home's dispatchActivityResult. requestCode sets the
 * countdown field so tests wait only a second or two. register runs the whole successful path,
 * after which the tests check server.store and User.
 */
package com.obberel.mrbee.activity.buycloud.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.widget.Button;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.activity.home.CartLogin;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RegisterTest extends AppTestCase {

	@Test
	public void registerFromMineTabLogsInAndShowsTheAccount() {
		// The extra current 3 opens a group whose screen offers the register button while no one
		// is logged in.
		ActivityController<Home> hc = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 3)).setup();
		TabGroupActivity group = (TabGroupActivity) hc.get().getCurrentActivity();
		group.getCurrentActivity().findViewById(R.id.but_registered).performClick();
		hc.pause();
		// The register screen is started through Home, so it is read from Home's started
		// activities.
		RegisterActivity reg = openNext(hc.get());
		SystemPassActivity pass = register(reg, "13700137000", "newbee", "pw2024");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The password screen's result reaches the register screen, which then finishes with a
		// result of its own.
		returnResult(pass, reg);
		assertTrue(reg.isFinishing());
		// the result of the group's request goes through Home to the group, as ActivityThread hands it over
		ShadowActivity r = shadowOf(reg);
		// The id "mine" and request 200 must match the group and its request for the result to
		// reach it. The result code and intent are the register screen's.
		ReflectionHelpers.callInstanceMethod(hc.get(), "dispatchActivityResult", from(String.class, "mine"),
				from(int.class, 200), from(int.class, r.getResultCode()), from(Intent.class, r.getResultIntent()),
				from(ComponentCaller.class, null), from(String.class, "result"));
		hc.resume();
		JSONObject u = server.store.userByLogin("newbee", "pw2024");
		assertEquals("13700137000", u.optString("mobile_phone"));
		assertEquals(u.optString("user_id"), User.getuser().getUserid());
		// The group's current screen must become Myaccount, showing the new user's name.
		waitFor("account", () -> group.getCurrentActivity() instanceof Myaccount
				&& "newbee".equals(text(group.getCurrentActivity(), R.id.username)));
	}

	@Test
	public void registerFromCartLoginLogsInAndTheNameAndPasswordLogInAgain() {
		// current 2 with no one logged in leads Home to start CartLogin.
		Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 2)).setup().get();
		CartLogin login = openNext(home);
		login.findViewById(R.id.but_registered).performClick();
		RegisterActivity reg = openNext(login);
		// Results go back one step at a time: the password screen to the register screen, then the
		// register screen to the login screen.
		returnResult(register(reg, "13700137000", "newbee", "pw2024"), reg);
		returnResult(reg, login);
		assertEquals(server.store.userByName("newbee").optString("user_id"), User.getuser().getUserid());

		type(login, R.id.et_username, "newbee");
		type(login, R.id.et_password, "pw2024");
		login.findViewById(R.id.but_login).performClick();
		waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null);
		// Logging in afterwards with the new name and password starts Home on tab 3.
		assertEquals(3, shadowOf(login).getNextStartedActivity().getIntExtra("current", -1));
	}

	@Test
	public void agreementLinkShowsTheAgreement() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("《蜜蜂先生服务协议》", text(reg, R.id.but_user_agreement));
		reg.findViewById(R.id.but_user_agreement).performClick();
		AgreementActivity agr = openNext(reg);
		JSONObject a = server.store.obj("texts").getJSONObject("agreement");
		// The link text comes from the store's agreement entry, so the wait also shows that the
		// reply was applied.
		waitFor("agreement", () -> a.optString("link").equals(text(agr, R.id.agreement_tx_lianjie)));
		assertTrue(text(agr, R.id.agreement_tx_neirong).startsWith("欢迎注册。"));
		assertEquals(a.optString("description"), text(agr, R.id.agreement_tx_miaosu));
		agr.findViewById(R.id.return_registered_layout).performClick();
		assertTrue(agr.isFinishing());
	}

	@Test
	public void codeButtonChecksThePhoneLengthAndCountsDown() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button button = reg.findViewById(R.id.but_imageView);
		// Ten digits fail the length check: a toast appears, the button stays enabled and no code
		// is stored.
		type(reg, R.id.shouji_iphone, "1370013700");
		button.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());
		assertTrue(server.store.codes.isEmpty());

		// A phone that is already registered is refused by the server.
		type(reg, R.id.shouji_iphone, "13800138000");
		requestCode(reg, 1);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

		// Spaces around the number are trimmed before it is sent, since the stored key is the bare
		// number.
		type(reg, R.id.shouji_iphone, " 13700137000 ");
		requestCode(reg, 2);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.codes.containsKey("13700137000"));
		// With countdown 2, the button shows the seconds left and is disabled, then gets its label
		// back and is enabled again.
		waitFor("countdown", () -> button.getText().toString().matches("[0-9]+") && !button.isEnabled());
		waitFor("countdown end", () -> "获取短信验证码".equals(button.getText().toString()) && button.isEnabled());
	}

	@Test
	public void nextStepChecksTheFields_theShopChecksCodeAndPhone() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[] toasts = { "请输入手机号", "请输入验证码", "请输入用户名" };
		int[] fields = { R.id.shouji_iphone, R.id.yanzhengma, R.id.username };
		// Each tap names the first empty field in order, and the loop then fills that field so the
		// next tap reaches the next one. The phone text put in username is overwritten just below.
		for (int i = 0; i < 3; i++) {
			reg.findViewById(R.id.next_pass).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			type(reg, fields[i], "13700137000");
		}
		type(reg, R.id.username, "newbee");
		requestCode(reg, 1);
		// the typed code goes on with the phone; the shop refuses a wrong code or one sent to another phone
		String code = server.store.codes.get("13700137000");
		// Two bad cases: a code with an extra digit for the right phone, and the right code with
		// the phone changed after it was sent. Both pass the screen's own checks and are refused
		// only when the password screen submits.
		for (String[] c : new String[][] { { "13700137000", code + "1" }, { "13700137001", code } }) {
			type(reg, R.id.shouji_iphone, c[0]);
			type(reg, R.id.yanzhengma, c[1]);
			reg.findViewById(R.id.next_pass).performClick();
			SystemPassActivity pass = openNext(reg);
			type(pass, R.id.password, "pw2024");
			type(pass, R.id.zaici_password, "pw2024");
			pass.findViewById(R.id.but_submit).performClick();
			waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(pass.isFinishing());
			ShadowToast.reset();
		}
		// Neither attempt created the user.
		assertNull(server.store.userByName("newbee"));
	}

	@Test
	public void passwordsMustBeEqualAndTheServerRefusesATakenName() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.shouji_iphone, "13700137000");
		requestCode(reg, 1);
		type(reg, R.id.yanzhengma, server.store.codes.get("13700137000"));
		// This name is already in the store, so the second submit on the password screen is
		// refused.
		type(reg, R.id.username, "alice");
		reg.findViewById(R.id.next_pass).performClick();
		SystemPassActivity pass = openNext(reg);
		type(pass, R.id.password, "pw2024");
		type(pass, R.id.zaici_password, "pw2025");
		pass.findViewById(R.id.but_submit).performClick();
		// Unequal passwords are caught on the screen itself, before any server reply is awaited.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

		type(pass, R.id.zaici_password, "pw2024");
		pass.findViewById(R.id.but_submit).performClick();
		waitFor("refusal", () -> "该用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pass.isFinishing());
		// The store still holds its two users, and nobody is logged in.
		assertEquals(2, server.store.list("users").length());
		assertNull(User.getuser().getUserid());
	}

	/** Once the code button is free again, gets the SMS code with a countdown of the given seconds. */
	private static void requestCode(RegisterActivity reg, int seconds) {
		// countdown back at 120 with the button enabled means any earlier countdown has ended,
		// since 120 is the value the field returns to.
		waitFor("code button", () -> reg.countdown == 120 && reg.findViewById(R.id.but_imageView).isEnabled());
		// Resetting toasts lets the wait below see only this request's reply.
		ShadowToast.reset();
		// Setting the field before the tap makes this countdown last the given number of seconds
		// instead of 120.
		reg.countdown = seconds;
		reg.findViewById(R.id.but_imageView).performClick();
		waitFor("SMS code reply", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** Fills the register and password screens as a user does, up to the finished password screen. */
	private static SystemPassActivity register(RegisterActivity reg, String phone, String name, String password) {
		type(reg, R.id.shouji_iphone, phone);
		requestCode(reg, 1);
		// The store keeps the last code sent for each phone, so the test types the real code.
		type(reg, R.id.yanzhengma, server.store.codes.get(phone));
		type(reg, R.id.username, name);
		reg.findViewById(R.id.next_pass).performClick();
		SystemPassActivity pass = openNext(reg);
		type(pass, R.id.password, password);
		type(pass, R.id.zaici_password, password);
		pass.findViewById(R.id.but_submit).performClick();
		// The password screen finishes only after the registration succeeds; the refusal tests
		// show it staying open otherwise.
		waitFor("registered", pass::isFinishing);
		return pass;
	}

	/** Hands a finished screen's result to the screen that started it for a result, as the system does. */
	private static void returnResult(Activity finished, Activity to) {
		ShadowActivity s = shadowOf(finished);
		// finished.getIntent() is the intent the starting screen launched, which lets
		// receiveResult match it to that screen's pending request.
		shadowOf(to).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
	}
}
