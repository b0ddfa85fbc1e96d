/*
 * Follows the app's start. The launcher intent builds BootActvity, which after 2 s of looper time
 * opens GuidePage on the first start and Home after that. The application's onCreate logs the user
 * in again from saved encrypted credentials. launch resolves the package's launch intent, so the
 * test starts whatever activity is declared as the launcher.
 */
package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.User;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsSplashThenGuideThenHomeWithItsTabs() {
		BootActvity boot = launch();
		// Nothing is started at 1.9 s; the next 100 ms reaches 2 s and starts the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(boot).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GuidePage guide = openNext(boot);
		guide.findViewById(R.id.guide_start).performClick();
		Home home = openNext(guide);
		// Home has four tabs, and the home tab settles on Index inside IndexGroup.
		assertEquals(4, home.tabHost.getTabWidget().getTabCount());
		waitFor("home page", () -> home.getCurrentActivity() instanceof IndexGroup
				&& ((IndexGroup) home.getCurrentActivity()).getCurrentActivity() instanceof Index);
		home.tabHost.setCurrentTab(3);
		assertTrue(((MineYunGroup) home.getCurrentActivity()).getCurrentActivity() instanceof MineYun);

		// the guide is shown once: the next start goes straight to Home
		boot = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// On this second start, Home follows the splash directly.
		assertTrue(openNext(boot) instanceof Home);
	}

	@Test
	public void savedCredentialsLogTheUserInAgainAtStart() {
		Application app = RuntimeEnvironment.getApplication();
		// Stores the user name and password encrypted in the default preferences, where the
		// start-up login reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user", AesDLBUtil.encrypt("test"))
				.putString("password", AesDLBUtil.encrypt("123456")).commit();
		// Running onCreate again makes the app read the saved pair and log in as user 1.
		app.onCreate();
		waitFor("auto-login", () -> "1".equals(User.getuser().getUserid()));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		Myaccount account = (Myaccount) ((MineYunGroup) home.getCurrentActivity()).getCurrentActivity();
		waitFor("account", () -> ((TextView) account.findViewById(R.id.username)).getText().toString().equals("test"));
	}

	@Test
	public void autoLoginSendsTheCredentialsInTheFormBodyAndOutlivesAnArrayReply() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user", AesDLBUtil.encrypt("test"))
				.putString("password", AesDLBUtil.encrypt("123456")).commit();
		// An array where an object reply is expected must not crash the auto-login.
		try (ReplyServer other = new ReplyServer("my_yungou.php", new JSONArray())) {
			app.onCreate();
			long end = System.currentTimeMillis() + 1000;
			// Waits for the request and then at least 1 s more, so the reply has been handled.
			waitFor("reply", () -> other.bodies.size() == 1 && System.currentTimeMillis() > end);
			assertTrue(other.bodies.get(0).contains("password=" + AesDLBUtil.encrypt("123456")));
			// The array reply logs no one in.
			assertNull(User.getuser().getUserid());
		}
	}

	private static BootActvity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(BootActvity.class, launch).setup().get();
	}
}
