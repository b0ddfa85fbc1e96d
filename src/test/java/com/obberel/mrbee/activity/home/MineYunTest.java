/*
 * Checks login from the account tab's MineYun screen: refusals appear as toasts, and a successful
 * login replaces MineYun with Myaccount. It also checks that MineYun and CartLogin both send the
 * encrypted password in the form body. logIn fills both fields and clicks the login button.
 */
package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MineYunTest extends AppTestCase {

	private static void logIn(MineYun screen, String name, String password) {
		((EditText) screen.findViewById(R.id.et_username)).setText(name);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		screen.findViewById(R.id.but_login).performClick();
	}

	@Test
	public void logInShowsTheRefusalsThenTheAccount() {
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("current", 3)).setup().get();
		TabGroupActivity tab = (TabGroupActivity) home.getCurrentActivity();
		MineYun screen = (MineYun) tab.getCurrentActivity();
		logIn(screen, "test", "");
		// An empty password is refused on the spot, so no wait is needed.
		assertEquals("请输入用户名或者密码", ShadowToast.getTextOfLatestToast());
		logIn(screen, "test", "654321");
		waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the user logged out.
		assertNull(User.getuser().getUserid());
		logIn(screen, "averylongusername1", "abc123");
		waitFor("unknown user", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// An e-mail address logs in as user 2, whose account summary shows the name alice.
		logIn(screen, "alice.wonder@example.com", "abc123");
		waitFor("account", () -> tab.getCurrentActivity() instanceof Myaccount);
		assertEquals("2", User.getuser().getUserid());
		waitFor("summary", () -> ((TextView) tab.getCurrentActivity().findViewById(R.id.username)).getText().toString()
				.equals("alice"));
	}

	@Test
	public void logInHereAndFromTheCartSendsTheCredentialsInTheFormBody() throws Exception {
		// Every my_yungou_1.php login gets a refusal, so neither screen moves on and both request
		// bodies are recorded.
		try (ReplyServer other = new ReplyServer("my_yungou_1.php", new JSONObject().put("res", "false").put("msg", "密码错误"))) {
			Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 3)).setup().get();
			logIn((MineYun) ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity(), "test", "123456");
			CartLogin cart = Robolectric.buildActivity(CartLogin.class).setup().get();
			((EditText) cart.findViewById(R.id.et_username)).setText("test");
			((EditText) cart.findViewById(R.id.et_password)).setText("123456");
			cart.findViewById(R.id.but_login).performClick();
			waitFor("two log-ins", () -> other.bodies.size() == 2);
			for (String body : other.bodies) {
				// Each body carries the password encrypted, as the password form field.
				assertTrue(body.contains("password=" + AesDLBUtil.encrypt("123456")));
			}
		}
	}
}
