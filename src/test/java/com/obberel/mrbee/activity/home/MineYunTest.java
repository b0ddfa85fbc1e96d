package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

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
		assertEquals("请输入用户名或者密码", ShadowToast.getTextOfLatestToast());
		logIn(screen, "test", "654321");
		waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(User.getuser().getUserid());
		logIn(screen, "alice.wonder@example.com", "abc123");
		waitFor("account", () -> tab.getCurrentActivity() instanceof Myaccount);
		assertEquals("2", User.getuser().getUserid());
		waitFor("summary", () -> ((TextView) tab.getCurrentActivity().findViewById(R.id.username)).getText().toString()
				.equals("alice"));
	}
}
