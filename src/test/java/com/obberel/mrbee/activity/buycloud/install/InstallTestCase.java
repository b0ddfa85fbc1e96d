package com.obberel.mrbee.activity.buycloud.install;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.views.TabGroupActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Opens the settings screens as the seed user reaches them: 个人中心 tab, then its entries. */
abstract class InstallTestCase extends AppTestCase {

	/** The logged-in 个人中心 (Myaccount) in Home's fourth tab. */
	static Activity account() {
		loginSeedUser();
		Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 3)).setup().get();
		return ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
	}

	/** Taps the view and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return openNext(from);
	}

	/** 用户设置, with its user info loaded. */
	static UserSetUptheActivity userSetup() {
		UserSetUptheActivity setup = open(account(), R.id.linearLayout1);
		waitFor("user info", () -> text(setup, R.id.edtext_username).length() > 0);
		return setup;
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static JSONObject user(String id) {
		return server.store.userById(id);
	}

	static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
