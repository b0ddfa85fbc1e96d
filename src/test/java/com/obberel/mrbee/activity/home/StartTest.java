package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsSplashThenGuideThenHomeWithItsTabs() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		BootActvity boot = Robolectric.buildActivity(BootActvity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GuidePage guide = openNext(boot);
		guide.findViewById(R.id.guide_start).performClick();
		Home home = openNext(guide);
		assertEquals(4, home.tabHost.getTabWidget().getTabCount());
		waitFor("home page", () -> home.getCurrentActivity() instanceof IndexGroup
				&& ((IndexGroup) home.getCurrentActivity()).getCurrentActivity() instanceof Index);
		home.tabHost.setCurrentTab(3);
		assertTrue(((MineYunGroup) home.getCurrentActivity()).getCurrentActivity() instanceof MineYun);
	}
}
