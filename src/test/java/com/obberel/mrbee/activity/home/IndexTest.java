/*
 * Tests the home tab's Index page and the brand tab's SellerList against the test server. index()
 * builds Home on tab 0 and waits until the home_1.php reply has filled the brand grid and the
 * banner dots. Clicks then check which Detailed, SellerDetailed, web or one-yuan screen starts,
 * and a pull-down reload. ReplyServer swaps in a set reply for home_1.php or brand_list.php to
 * cover a missing one-yuan block and a failed brand list.
 */
package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.BannerWebViewActivity;
import com.obberel.mrbee.activity.goods.Detailed;
import com.obberel.mrbee.activity.goods.OneYuanPurchaseActivity;
import com.obberel.mrbee.activity.seller.SellerDetailed;
import com.obberel.mrbee.views.MyImgScroll;
import com.obberel.mrbee.views.MyDialog;
import com.obberel.mrbee.views.TabGroupActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class IndexTest extends AppTestCase {

	private static Home home(int tab) {
		// An explicit component intent whose current extra selects the tab.
		return Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("current", tab)).setup().get();
	}

	/** The home tab's page once home_1.php has answered. */
	private static Index index() {
		Index index = (Index) ((TabGroupActivity) home(0).getCurrentActivity()).getCurrentActivity();
		// vb holds the banner dots, so both checks together mean the brand and banner parts of the
		// reply were applied.
		waitFor("home page", () -> ((GridView) index.findViewById(R.id.sellers)).getAdapter() != null
				&& ((LinearLayout) index.findViewById(R.id.vb)).getChildCount() > 0);
		return index;
	}

	private static View cell(Activity a, int grid, int i) {
		GridView g = (GridView) a.findViewById(grid);
		// Builds a fresh cell through the adapter with no convert view, so a cell can be clicked
		// whether or not the grid laid it out.
		return g.getAdapter().getView(i, null, g);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertDetail(Activity a, String goodsId) {
		Intent it = next(a);
		assertEquals(Detailed.class.getName(), it.getComponent().getClassName());
		assertEquals(goodsId, it.getStringExtra("goods_id"));
	}

	private static boolean loading() {
		// Loading counts as shown while any ProgressDialog among the shown dialogs is still
		// showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void homePageShowsBrandsOneYuanGoodsAndTurningBannersAndReloadsOnPullDown() throws Exception {
		Index index = index();
		waitFor("loading dialog closed", () -> !loading());
		assertEquals(5, ((GridView) index.findViewById(R.id.sellers)).getCount()); // 4 brands and 全部
		assertEquals("一元抢购", ((TextView) index.findViewById(R.id.tv_d)).getText().toString());
		assertEquals(5, ((GridView) index.findViewById(R.id.goods_grid_view)).getCount()); // is_hot goods
		// The bottom block of the one-yuan section holds three cells.
		assertEquals(3, ((GridView) index.findViewById(R.id.bottom_view)).getCount());
		MyImgScroll banners = (MyImgScroll) index.findViewById(R.id.myvp);
		assertEquals(3, ((LinearLayout) index.findViewById(R.id.vb)).getChildCount());
		assertEquals(0, banners.getCurrentItem());
		// After 4 s of looper time the banner auto-advances from item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, banners.getCurrentItem());

		// A fifth brand on the server must appear only after the reload.
		server.store.list("brands").put(new JSONObject().put("brand_id", "5").put("brand_name", "新品牌")
				.put("brand_logo", "/img/brand5.png"));
		long t = SystemClock.uptimeMillis();
		View pull = index.findViewById(R.id.main_pull_refresh_view);
		// A drag from y 100 to y 400 (300 px) and then a release pulls the refresh view far enough
		// to reload, which shows the loading dialog at once.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(loading());
		// Runs the looper for 1 s so the reload can go on; the grid then holds 5 brands plus 全部.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("reloaded brands", () -> ((GridView) index.findViewById(R.id.sellers)).getCount() == 6);
		waitFor("loading dialog closed again", () -> !loading());
	}

	@Test
	public void newerVersionShowsUpdateDialogWhoseYesOpensTheLink() {
		Index index = index();
		// The update dialog appears only once the version reply is back, so the test polls for it.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MyDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.updata_yes).performClick();
		Intent it = next(index);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// Yes opens the server's download page as an ACTION_VIEW link.
		assertEquals(server.host() + "/page/download", it.getDataString());
	}

	@Test
	public void bannerTapOpensBrandPageGoodsOrWebPageByItsKind() {
		Index index = index();
		MyImgScroll banners = (MyImgScroll) index.findViewById(R.id.myvp);
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
		assertDetail(index, "5");
		((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
		BannerWebViewActivity web = openNext(index);
		assertEquals("新用户指南", ((TextView) web.findViewById(R.id.banner_title)).getText().toString());
		assertEquals(server.host() + "/page/notice",
				shadowOf((WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl());
		((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
		SellerDetailed brand = openNext(index);
		waitFor("brand page", () -> ((TextView) brand.findViewById(R.id.tv_name)).getText().toString().equals("蜂之源"));
	}

	@Test
	public void oneYuanBlockAndPageAndRecommendedGoodsOpenTheirGoods() {
		Index index = index();
		// top_left_image opens goods 4, top_right cell 1 goods 3, bottom cell 0 goods 8, and the
		// first hot goods cell goods 1.
		index.findViewById(R.id.top_left_image).performClick();
		assertDetail(index, "4");
		cell(index, R.id.top_right_view, 1).performClick();
		assertDetail(index, "3");
		cell(index, R.id.bottom_view, 0).performClick();
		assertDetail(index, "8");
		cell(index, R.id.goods_grid_view, 0).performClick();
		assertDetail(index, "1");

		index.findViewById(R.id.more_one_yuan_purchase).performClick();
		OneYuanPurchaseActivity page = openNext(index);
		assertEquals("一元抢购", ((TextView) page.findViewById(R.id.one_yuan_purchase_title)).getText().toString());
		GridView grid = (GridView) page.findViewById(R.id.one_yuan_purchase_goods_grid_view);
		waitFor("one-yuan goods", () -> grid.getCount() == 4); // is_promote goods
		// The page's rules text is loaded into the WebView as data rather than from a URL.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.one_yuan_purchase_webview)).getLastLoadData().data
				.contains("每天10点开抢"));
		grid.getAdapter().getView(3, null, grid).performClick();
		assertDetail(page, "8");
	}

	@Test
	public void homePageWithoutTheOneYuanBlockShowsTheRest() throws Exception {
		// Takes the server's real home_1.php reply and drops only oneyuan, so every other part
		// stays as served.
		String body = new String(new URL(server.apiUrl() + "home_1.php").openStream().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject(body);
		reply.remove("oneyuan");
		try (ReplyServer other = new ReplyServer("home_1.php", reply)) {
			Index index = index();
			// Without the block, the heading reads 今日推荐 and the 5 hot goods still show.
			assertEquals("今日推荐", ((TextView) index.findViewById(R.id.tv_d)).getText().toString());
			assertEquals(5, ((GridView) index.findViewById(R.id.goods_grid_view)).getCount());
		}
	}

	@Test
	public void brandTabListsBrandsAndBrandCellsOpenTheBrandOrTheTab() throws Exception {
		Home home;
		// A brand_list.php reply with res false carries no brands.
		try (ReplyServer other = new ReplyServer("brand_list.php", new JSONObject().put("res", "false"))) {
			home = home(1);
			waitFor("reply without brands", () -> other.bodies.size() == 1);
			// Waits 500 ms after the reply so the app handles it before close points the app back
			// at the main server.
			long end = System.currentTimeMillis() + 500;
			waitFor("reply handled", () -> System.currentTimeMillis() > end);
		}
		// Brand 1 gets an empty logo and brand 2 a logo URL on port 1 of the local host; building
		// cells 0 and 1 must not fail on either.
		server.store.find("brands", "brand_id", "1").put("brand_logo", "");
		server.store.find("brands", "brand_id", "2").put("brand_logo", "https://127.0.0.1:1/logo.png");
		home.tabHost.setCurrentTab(0);
		home.tabHost.setCurrentTab(1); // asks for page 1 again
		SellerList list = (SellerList) ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
		waitFor("brand list", () -> ((GridView) list.findViewById(R.id.sellers)).getCount() == 4);
		cell(list, R.id.sellers, 0);
		cell(list, R.id.sellers, 1);
		cell(list, R.id.sellers, 2).performClick();
		Intent it = next(list);
		assertEquals(SellerDetailed.class.getName(), it.getComponent().getClassName());
		// Cell 2 is brand 3, whose id and name are passed as sellerId and brand_name.
		assertEquals("3", it.getStringExtra("sellerId"));
		assertEquals("布衣坊", it.getStringExtra("brand_name"));

		Index index = index();
		// Index sits in its tab group, whose parent is Home.
		Home indexHome = (Home) index.getParent().getParent();
		cell(index, R.id.sellers, 4).performClick(); // 全部
		// The 全部 cell switches Home to tab 1 and shows SellerGroup there, instead of starting an
		// activity.
		assertEquals(1, indexHome.tabHost.getCurrentTab());
		assertTrue(indexHome.getCurrentActivity() instanceof SellerGroup);
	}
}
