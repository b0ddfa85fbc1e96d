/*
 * Checks Home's tab bar and how a tab gets chosen: the four tabs' labels, icons and first screens,
 * the current extra and a screen's menu reopening Home on a tab, and a start with no network.
 * shown reads the front activity of the current tab's TabGroupActivity.
 */
package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

public class HomeTest extends AppTestCase {

	@Test
	public void tabsShowTheirFirstScreens() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		String[] titles = { "首页", "分类", "购物车", "个人中心" };
		Class<?>[] screens = { Index.class, SellerList.class, Cart.class, MineYun.class };
		// Clicking each tab in turn must show its first screen, matching titles and screens by
		// position.
		for (int i = 0; i < 4; i++) {
			View tab = home.tabHost.getTabWidget().getChildTabViewAt(i);
			assertEquals(titles[i], ((TextView) tab.findViewById(R.id.tab_text)).getText().toString());
			assertNotNull(((ImageView) tab.findViewById(R.id.tab_img)).getDrawable());
			tab.performClick();
			assertEquals(screens[i], shown(home).getClass());
		}
		loginSeedUser();
		// Switching away and back makes the account tab show Myaccount for the logged-in user
		// instead of MineYun.
		home.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
		home.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		Myaccount account = (Myaccount) shown(home);
		// its summary reply would else land in the next test
		waitFor("the account summary", () -> ((TextView) account.findViewById(R.id.username)).length() > 0);
	}

	@Test
	public void currentExtraAndMenuOpenHomeOnTheChosenTab() {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		Index index = (Index) shown(controller.get());
		index.findViewById(R.id.more_one_yuan_purchase).performClick();
		Activity screen = openNext(index);
		screen.findViewById(R.id.btn_more).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("分类", menu.getMenu().findItem(R.id.action_seller).getTitle());
		// Choosing 分类 starts Home again, and newIntent delivers that intent to the running Home,
		// which then shows the brand tab.
		menu.getMenu().performIdentifierAction(R.id.action_seller, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Home.class.getName(), intent.getComponent().getClassName());
		controller.newIntent(intent);
		assertTrue(shown(controller.get()) instanceof SellerList);

		// The current extra alone picks the cart tab on a fresh Home.
		Home cartTab = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 2)).setup().get();
		assertTrue(shown(cartTab) instanceof Cart);
	}

	@Test
	public void offlineApiCallOpensNetworkErrAndSendsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network, the app treats API calls as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Home's first API call opens NetworkErr instead of being sent.
		Activity err = openNext(home);
		assertTrue(err instanceof NetworkErr);
		err.findViewById(R.id.network_back).performClick();
		assertTrue(err.isFinishing());

		// a start with saved credentials: the auto-login is not sent either
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user", AesDLBUtil.encrypt("test"))
				.putString("password", AesDLBUtil.encrypt("123456")).commit();
		// Reruns the application start so the saved credentials are read; the auto-login opens
		// NetworkErr as well.
		app.onCreate();
		assertEquals(NetworkErr.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		try {
			// Waits and idles so any reply to a sent request would have arrived. The user id stays
			// null, the server's clientid for test stays empty, and the brand grid never gets an
			// adapter.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.getuser().getUserid());
		assertEquals("", server.store.userByName("test").optString("clientid"));
		assertNull(((GridView) shown(home).findViewById(R.id.sellers)).getAdapter());
	}

	private static Activity shown(Home home) {
		return ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
	}
}
