package com.obberel.mrbee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.PullToRefreshView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ApiServer;

/**
 * Runs the app in Robolectric against the stand-in API server: one server for the whole run,
 * started before the first app starts (MyApplication reads mrbee.api), back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = ApiServer.start(0);
		}
		// a test class with its own @Config runs in a sandbox of its own, with its own server
		System.setProperty("mrbee.api", server.apiUrl());
		System.setProperty("mrbee.crash", server.crashUrl());
	}

	@Before
	public void resetState() throws Exception {
		server.store.reset();
		// the app's static state outlives a test in Robolectric's shared sandbox
		User.clear(RuntimeEnvironment.getApplication());
		Field cart = User.class.getDeclaredField("_cart");
		cart.setAccessible(true);
		cart.set(null, null);
		PullToRefreshView.orup = 0;
		PullToRefreshView.ordown = 0;
	}

	/** Runs the main looper until cond holds (network replies arrive from other threads). */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Builds and shows the screen that the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			fail("no activity was started from " + from);
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The seed user "test" logged in, as a successful log-in leaves the app (with the shop's red-packet limits). */
	protected static void loginSeedUser() {
		User user = User.getuser();
		user.setUserid("1");
		user.setUsername(AesDLBUtil.encrypt("test"));
		user.setUsernameext(AesDLBUtil.encrypt(""));
		user.setPassword(AesDLBUtil.encrypt("123456"));
		user.setBonus_total("50");
		user.setBonus_num("10");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
