/*
 * Drives the password-retrieval screens against the test server. The phone flow requests an SMS
 * code, reads the code the server stored, sets a new password on the reset screen, and then logs
 * in with it on the mine tab. The email flow has the server mail a new password, and the digits of
 * that mail are used to log in. The failure cases check the validation toasts and that the stored
 * password stays unchanged. requestCode waits until the screen's countdown field is back at 120
 * before each request, then cuts the countdown to 1 so that repeated requests do not stall.
 */
package com.obberel.mrbee.activity.buycloud.retrieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.home.MineYun;
import com.obberel.mrbee.views.TabGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RetrieveTest extends AppTestCase {

	@Test
	public void resetByPhoneFromMineTabThenTheNewPasswordLogsIn() {
		// The tab group's current activity is the login screen at this point, which is why it can
		// be cast to MineYun.
		TabGroupActivity group = mineTab();
		MineYun mine = (MineYun) group.getCurrentActivity();
		mine.findViewById(R.id.but_retrieve_password).performClick();
		CallBackThePasswordActivity cbp = openNext(mine);
		type(cbp, R.id.tx_mobile_phone, "13800138000");
		requestCode(cbp);
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		// The code is taken from the server store, keyed by phone number, so the test never needs
		// the SMS itself.
		type(cbp, R.id.tx_code, server.store.codes.get("13800138000"));
		cbp.findViewById(R.id.but_next).performClick();
		// Pressing next closes the code screen while it starts the reset screen.
		assertTrue(cbp.isFinishing());
		ResetPasswordActivity reset = openNext(cbp);
		type(reset, R.id.tx_password, "654321");
		type(reset, R.id.tx_repasswd, "654321");
		reset.findViewById(R.id.tijiao_btn).performClick();
		// The reset reply arrives asynchronously, and the screen finishes only once the server
		// accepts, so isFinishing is the signal to wait on.
		waitFor("reset", reset::isFinishing);
		assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful login with the new password proves the server stored it.
		logIn(group, "test", "654321");
	}

	@Test
	public void phoneResetChecksPhoneLengthCodeAndPasswords() {
		CallBackThePasswordActivity cbp = Robolectric.buildActivity(CallBackThePasswordActivity.class).setup().get();
		// Ten digits, one short of an 11-digit number. It is refused locally, and the empty code
		// store shows no request reached the server.
		type(cbp, R.id.tx_mobile_phone, "1380013800");
		cbp.findViewById(R.id.btn_zhaohuimima).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.codes.isEmpty());
		type(cbp, R.id.tx_mobile_phone, "13700137000");
		requestCode(cbp);
		// 13700137000 belongs to no seeded user, so the server refuses to send a code.
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());

		type(cbp, R.id.tx_mobile_phone, "13800138000");
		requestCode(cbp);
		// A code has been sent but the code field is still empty, so next is refused before
		// anything is sent.
		cbp.findViewById(R.id.but_next).performClick();
		assertEquals("请输入获取的验证码", ShadowToast.getTextOfLatestToast());
		// the typed code goes on to the reset screen; the shop refuses a wrong one
		String code = server.store.codes.get("13800138000");
		// Appending a digit keeps the field non-empty but wrong, so the code screen passes it on
		// and only the server can refuse it.
		type(cbp, R.id.tx_code, code + "1");
		cbp.findViewById(R.id.but_next).performClick();
		ResetPasswordActivity wrong = openNext(cbp);
		type(wrong, R.id.tx_password, "654321");
		type(wrong, R.id.tx_repasswd, "654321");
		wrong.findViewById(R.id.tijiao_btn).performClick();
		waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());
		// The screen is built directly with the phone number and the correct code as extras, so
		// only the password mismatch can cause the refusal.
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent().putExtra("phone", "13800138000").putExtra("code", code)).setup().get();
		type(reset, R.id.tx_password, "654321");
		type(reset, R.id.tx_repasswd, "654322");
		reset.findViewById(R.id.tijiao_btn).performClick();
		waitFor("refusal", () -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
		// Neither refused attempt changed the seed user's password.
		assertEquals("123456", server.store.userByName("test").optString("password"));
	}

	@Test
	public void resetByEmailMailsANewPasswordThatLogsIn() throws Exception {
		EmailRetrievePasswordActivity email = Robolectric.buildActivity(EmailRetrievePasswordActivity.class).setup().get();
		type(email, R.id.tx_email, "alice.wonder@example.com");
		email.findViewById(R.id.tijiao_btn).performClick();
		waitFor("mail sent", email::isFinishing);
		assertEquals("新密码已发送到您的邮箱，请查收", ShadowToast.getTextOfLatestToast());
		String mail = server.store.list("mails").getJSONObject(0).getString("content");
		// replaceAll drops every non-digit from the mail, so this works only while the mail's
		// content holds no digits other than the password.
		logIn(mineTab(), "alice.wonder@example.com", mail.replaceAll("[^0-9]", ""));
	}

	@Test
	public void emailResetChecksTheAddress() {
		EmailRetrievePasswordActivity email = Robolectric.buildActivity(EmailRetrievePasswordActivity.class).setup().get();
		// An address with nothing after the @ is refused locally.
		type(email, R.id.tx_email, "alice.wonder@");
		email.findViewById(R.id.tijiao_btn).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		type(email, R.id.tx_email, "nobody@example.com");
		email.findViewById(R.id.tijiao_btn).performClick();
		waitFor("refusal", () -> "该邮箱未绑定账号".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(email.isFinishing());
		// The refused request leaves the bound user's password unchanged.
		assertEquals("abc123", server.store.userByName("alice").optString("password"));
	}

	@Test
	public void retrieveAndErrorPagesOpenWithTheirLayouts() {
		RetrieveActivity retrieve = Robolectric.buildActivity(RetrieveActivity.class,
				new Intent().putExtra("phone", "13800138000")).setup().get();
		// The middle four digits are masked: 138, then ****, then 8000.
		assertEquals("138****8000", ((TextView) retrieve.findViewById(R.id.tx_mobile_phone)).getText().toString());
		retrieve.findViewById(R.id.return_callback).performClick();
		assertTrue(retrieve.isFinishing());
		Errorpage error = Robolectric.buildActivity(Errorpage.class).setup().get();
		ViewGroup content = error.findViewById(android.R.id.content);
		// Exactly one child under the content view shows the layout was set.
		assertEquals(1, content.getChildCount());
	}

	private static TabGroupActivity mineTab() {
		Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 3)).setup().get();
		return (TabGroupActivity) home.getCurrentActivity();
	}

	/** Logs in on 个人中心 and waits for the account screen with the user's name. */
	private static void logIn(TabGroupActivity group, String name, String password) {
		// The caller must have the login screen as the group's current activity.
		Activity mine = group.getCurrentActivity();
		type(mine, R.id.et_username, name);
		type(mine, R.id.et_password, password);
		mine.findViewById(R.id.but_login).performClick();
		// Requiring a non-empty username also waits for the account screen's own data to load, not
		// just for the screen switch.
		waitFor("account", () -> group.getCurrentActivity() instanceof Myaccount && ((TextView) group
				.getCurrentActivity().findViewById(R.id.username)).getText().length() > 0);
	}

	/** Once the code button is free again, gets the SMS code (1 s countdown) and waits for the reply. */
	private static void requestCode(CallBackThePasswordActivity cbp) {
		// Waits until a previous request's countdown, if there was one, has run back to 120 and
		// the button is enabled again.
		waitFor("code button", () -> cbp.countdown == 120 && cbp.findViewById(R.id.btn_zhaohuimima).isEnabled());
		// Clearing old toasts lets the wait below see only this request's reply.
		ShadowToast.reset();
		// With countdown set to 1 before the click, the next countdown runs out after one tick
		// rather than 120.
		cbp.countdown = 1;
		cbp.findViewById(R.id.btn_zhaohuimima).performClick();
		waitFor("SMS code reply", () -> ShadowToast.getTextOfLatestToast() != null);
	}
}
