/*
 * Opens the settings screen from the logged-in account tab and checks its entries. These are the
 * text pages loaded from the server, the invite copied to the clipboard, the version check,
 * feedback, cache clearing and log-out.
 */
package com.obberel.mrbee.activity.buycloud.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.home.MineYun;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsPageTest extends InstallTestCase {

	@Test
	public void copyrightAboutAndRecommendShowTheShopTextsAndCopyTheInvite() {
		SettingsPageActivity settings = open(account(), R.id.linear_enter_setup);
		CopyrightActivity copyright = open(settings, R.id.lin_copyright);
		waitFor("copyright", () -> text(copyright, R.id.tx_biaoti).equals("版权信息"));
		assertTrue(text(copyright, R.id.tx_neirong).startsWith("本应用中的文字"));
		AboutYunGou about = open(settings, R.id.lin_about_yungou);
		waitFor("about", () -> text(about, R.id.about_tx_biaoti).equals("关于我们"));
		assertEquals("工作时间：每天9:00-21:00", text(about, R.id.about_tx_miaosu));

		RecommendCourteousActivity recommend = open(settings, R.id.lin_recommend);
		waitFor("recommend", () -> text(recommend, R.id.recommend_tx_biaoti).equals("推荐有礼"));
		recommend.findViewById(R.id.btn_copy).performClick();
		// The copied invite ends in a link built from the server host and the seed user's id 1.
		ClipboardManager clip = (ClipboardManager) recommend.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("我在用这个购物应用，新人注册有好礼，快来看看吧！\n" + server.host() + "/page/invite?user_id=1",
				clip.getText().toString());
		assertToast("复制成功");
	}

	@Test
	public void versionRowOpensTheNewVersionsLinkOrSaysTheAppIsCurrent() throws Exception {
		SettingsPageActivity settings = open(account(), R.id.linear_enter_setup);
		tap(settings, R.id.version_layout);
		// The version check answers from another thread, so the test peeks until an intent appears
		// and then takes it.
		waitFor("download link", () -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.host() + "/page/download", download.getDataString());
		// With the store's version set to 1.0 the app counts as current, and no intent is started.
		server.store.obj("version").put("version", "1.0");
		tap(settings, R.id.version_layout);
		waitToast("当前已是最新版本");
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentWithTheUserAndClosesTheScreen() {
		FeedBack feedback = open(open(account(), R.id.linear_enter_setup), R.id.lin_yjfk);
		feedback.findViewById(R.id.feedback_send).performClick();
		assertToast("请输入反馈内容");
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间配送");
		feedback.findViewById(R.id.feedback_send).performClick();
		waitFor("feedback sent", feedback::isFinishing);
		assertToast("感谢您的反馈");
		// The first feedback entry in the store carries the user id and the typed text.
		JSONObject sent = server.store.list("feedback").optJSONObject(0);
		assertEquals("1", sent.optString("user_id"));
		assertEquals("希望增加夜间配送", sent.optString("content"));
	}

	@Test
	public void clearCacheEmptiesTheCacheAndLogOutLeadsToTheLoggedOutAccountTab() throws Exception {
		SettingsPageActivity settings = open(account(), R.id.linear_enter_setup);
		// The file sits in a subdirectory of the cache, so clearing must remove nested files too.
		File cached = new File(settings.getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		settings.findViewById(R.id.clear).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm button lives in the dialog's own layout, so it is found through the dialog's
		// window.
		dialog.getWindow().findViewById(R.id.btn_setup_determine).performClick();
		assertFalse(cached.exists());
		assertFalse(dialog.isShowing());

		settings.findViewById(R.id.btn_logout).performClick();
		// Log-out is confirmed with the dialog's negative button, and idling the main looper lets
		// queued work run before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.getuser().getUserid());
		// Log-out starts Home on tab 3, whose tab group now shows MineYun as its current child.
		Home home = openNext(settings);
		assertEquals(3, home.tabHost.getCurrentTab());
		assertTrue(((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity() instanceof MineYun);
	}
}
