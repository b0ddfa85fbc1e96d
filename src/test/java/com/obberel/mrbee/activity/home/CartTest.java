/*
 * Drives the cart tab of Home under Robolectric against the test server. serverCart seeds a
 * logged-in user's cart rows, and guestAdd fills the local guest cart from a goods_detail.php
 * reply. openCart builds Home on tab 2 and waits until the Cart has loaded and its totals thread
 * has settled. The tests then click rows, group boxes, the select-all box, the quantity dialog,
 * delete and buy, and check the totals, the server's carts store, the local cart and the
 * activities started. The Home that openCart builds is kept in home so stopHome can stop it after
 * the test.
 */
package com.obberel.mrbee.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.activity.goods.OrderCheck;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * getChildAt only returns rows that were laid out, so on a shorter screen goods(...) could find no
 * row to return.
 */
@Config(qualifiers = "h1600dp") // room for every row of the cart
public class CartTest extends AppTestCase {
	/**
	 * Set by openCart and replaced by each later call, so stopHome only stops the latest Home.
	 */
	private ActivityController<Home> home;

	@After
	public void stopHome() {
		// Null when a test never opened the cart.
		if (home != null) {
			home.pause().stop(); // ends Cart's totals thread
		}
	}

	/** User 1's server cart: 蜂之源 (goods 1 ×2 at 39.00, goods 2 ×1 at 25.80), 绿野鲜生 (goods 4 ×3 at 1.00). */
	private static void serverCart() throws Exception {
		// The rows use user_id 1, the user loginSeedUser signs in, so Cart's server request for
		// that user returns exactly these three rows.
		loginSeedUser();
		// Each row is rec_id, goods_id, goods_number, spec and goods_attr; goods 4 has an empty
		// spec and goods_attr.
		String[][] rows = { { "11", "1", "2", "101", "包装:瓶装" }, { "12", "2", "1", "201", "口味:原味" }, { "13", "4", "3", "", "" } };
		for (String[] r : rows) {
			server.store.list("carts").put(new JSONObject().put("rec_id", r[0]).put("user_id", "1").put("goods_id", r[1])
					.put("goods_number", r[2]).put("spec", r[3]).put("goods_attr", r[4]).put("parent_id", "0"));
		}
	}

	/** Puts goods in the guest's local cart as GoodsParams does: the goods_detail.php item with a quantity. */
	private static void guestAdd(String goodsId, int number) throws Exception {
		// Reads the goods reply over HTTP outside the app, so the item carries the fields the
		// detail reply gives, plus the quantity added below.
		String body = new String(new URL(server.apiUrl() + "goods_detail.php?goods_id=" + goodsId).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		JSONObject item = new JSONObject(body).getJSONObject("goods").getJSONArray("data").getJSONObject(0);
		// Adding goods 2 twice, with 2 and then 1, later shows as one row of 3 at 77.40 (3 ×
		// 25.80).
		User.addToCart(RuntimeEnvironment.getApplication(), item.put("goods_number", number));
	}

	private Cart openCart() {
		// The current extra 2 selects the cart tab, and the Cart is the front activity of that
		// tab's TabGroupActivity.
		home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 2)).setup();
		Cart cart = (Cart) ((TabGroupActivity) home.get().getCurrentActivity()).getCurrentActivity();
		// Loading counts as done once either the empty view is visible or the list has at least
		// one brand row.
		waitFor("cart", () -> cart.findViewById(R.id.none_result).getVisibility() == View.VISIBLE || list(cart).getChildCount() > 0);
		// the totals thread may still post a round computed before the load (all "selected" in an empty list)
		long settled = System.currentTimeMillis() + 700;
		waitFor("totals thread", () -> System.currentTimeMillis() > settled);
		return cart;
	}

	private static ListView list(Cart cart) {
		return cart.findViewById(R.id.shopping_list);
	}

	private static View goods(Cart cart, int group, int i) {
		// Idles the main looper first, so layout and updates posted by clicks reach the nested
		// goods ListView before a row is read.
		shadowOf(Looper.getMainLooper()).idle();
		// group indexes the brand row in the outer list, and i indexes the goods row inside that
		// brand's own ListView.
		return ((ListView) list(cart).getChildAt(group).findViewById(R.id.goods)).getChildAt(i);
	}

	private static void totals(Cart cart, String price, String number) {
		// Polls instead of asserting at once because the totals are posted by the background
		// totals thread.
		waitFor("totals " + price, () -> cart.total_price.getText().toString().equals(price)
				&& cart.goods_num.getText().toString().equals(number));
	}

	private static boolean settingsSaved(Cart cart) {
		// A saved login shows as a non-empty password entry in Cart's settings file.
		return !cart.getSharedPreferences(Cart.SETTING_INFOS, 0).getString(Cart.PASSWORD, "").isEmpty();
	}

	@Test
	public void loggedInCartComesFromTheServerGroupedByBrandAndAnEmptyOneShowsNone() throws Exception {
		serverCart();
		Cart cart = openCart();
		// There are two brands: 蜂之源 with goods 1 and 2, and 绿野鲜生 with goods 4.
		assertEquals(2, list(cart).getChildCount());
		View group = list(cart).getChildAt(0);
		assertEquals("蜂之源", text(group, R.id.brand_name));
		// The group count 3 is goods 1 ×2 plus goods 2 ×1, and the group price 103.80 is 2 × 39.00
		// + 25.80.
		assertEquals("3", text(group, R.id.shopping_number));
		assertEquals("103.80", text(group, R.id.shopping_price));
		View first = goods(cart, 0, 0);
		assertEquals("槐花蜂蜜 500g", text(first, R.id.shopping_goodsname));
		assertEquals("包装:瓶装", text(first, R.id.shopping_goodsattr));
		assertEquals("2", text(first, R.id.shopping_goodsnumber));
		assertEquals("39.00", text(first, R.id.shopping_goodsprice));
		// Goods 2, the second row of the first group, shows the promotion mark.
		assertEquals(View.VISIBLE, goods(cart, 0, 1).findViewById(R.id.is_promote).getVisibility());
		assertEquals(View.GONE, goods(cart, 1, 0).findViewById(R.id.linearLayout2).getVisibility());
		ListView firstGoods = list(cart).getChildAt(0).findViewById(R.id.goods);
		// Passing goods 4's row as the convert view checks that the adapter sets linearLayout2
		// visible again rather than keeping the GONE state of the reused view.
		View reused = firstGoods.getAdapter().getView(0, goods(cart, 1, 0), firstGoods); // a row recycled from goods 4
		assertEquals(View.VISIBLE, reused.findViewById(R.id.linearLayout2).getVisibility());

		// User 2 has no rows in the seeded carts store, and leaving tab 2 and coming back makes
		// the Cart load again for that user.
		User.getuser().setUserid("2");
		home.get().tabHost.setCurrentTab(0);
		home.get().tabHost.setCurrentTab(2);
		waitFor("empty cart", () -> cart.findViewById(R.id.none_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cart.findViewById(R.id.has_result).getVisibility());
	}

	@Test
	public void guestCartIsTheLocalOneByBrandAndAsksToLogIn() throws Exception {
		guestAdd("2", 2);
		guestAdd("3", 1);
		guestAdd("2", 1);
		Cart cart = openCart();
		// Opening the cart as a guest starts CartLogin at once.
		assertEquals(CartLogin.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, list(cart).getChildCount());
		assertEquals("蜂之源", text(list(cart).getChildAt(0), R.id.brand_name));
		// 77.40 is goods 2 at 3 × 25.80 in one row, and goods 3 forms the second brand group at
		// 29.90.
		assertEquals("77.40", text(list(cart).getChildAt(0), R.id.shopping_price));
		assertEquals("3", text(goods(cart, 0, 0), R.id.shopping_goodsnumber));
		assertEquals("29.90", text(goods(cart, 1, 0), R.id.shopping_goodsprice));
	}

	@Test
	public void selectingGoodsAGroupOrAllKeepsTheTotalsOfTheSelection() throws Exception {
		serverCart();
		Cart cart = openCart();
		// The totals follow the selection only: goods 1 alone is 2 × 39.00 = 78.00 for 2 items.
		goods(cart, 0, 0).findViewById(R.id.goods_check).performClick();
		totals(cart, "78.00", "2");
		// Checking the second group adds goods 4 at 3 × 1.00, giving 81.00 for 5 items.
		list(cart).getChildAt(1).findViewById(R.id.shoppingcheckbox).performClick();
		totals(cart, "81.00", "5");
		// Select-all adds the remaining goods 2 for 106.80 and 6 items. Unchecking goods 2 drops
		// back to 81.00, selecting all again restores 106.80, and a second click on the full
		// selection clears it to 0.00.
		cart.findViewById(R.id.imgcheckbox).performClick();
		totals(cart, "106.80", "6");
		goods(cart, 0, 1).findViewById(R.id.goods_check).performClick();
		totals(cart, "81.00", "5");
		cart.findViewById(R.id.imgcheckbox).performClick();
		totals(cart, "106.80", "6");
		cart.findViewById(R.id.imgcheckbox).performClick();
		totals(cart, "0.00", "0");
	}

	@Test
	public void stoppingAndResumingAtOnceLeavesOneTotalsThread() throws Exception {
		Cart cart = openCart();
		// Reads Cart's private calThread by reflection to keep hold of the thread that ran before
		// the restart.
		Field field = Cart.class.getDeclaredField("calThread");
		field.setAccessible(true);
		Thread first = (Thread) field.get(cart);
		home.pause().stop().restart().resume(); // within one 300 ms round of the thread
		Thread.sleep(700);
		// After 700 ms, more than two rounds, the first thread must have ended, so the restart
		// left no second totals thread running beside the new one.
		assertTrue(!first.isAlive());
	}

	/** Opens the quantity dialog of the row, taps reduce and increase, then 确定; returns the number shown. */
	private static String changeNumber(View row, int reduce, int increase) {
		row.findViewById(R.id.shopping_goodsnumber).performClick();
		// The dialog opened by the number click is the latest AlertDialog.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < reduce; i++) {
			d.getWindow().findViewById(R.id.reduce).performClick();
		}
		for (int i = 0; i < increase; i++) {
			d.getWindow().findViewById(R.id.increase).performClick();
		}
		// The number is read before 确定, so the returned value is what the dialog submits.
		String shown = ((TextView) d.getWindow().findViewById(R.id.tx_shoppingnum)).getText().toString();
		d.getWindow().findViewById(R.id.button_determine).performClick();
		return shown;
	}

	@Test
	public void changingAQuantityNeverGoesBelowOneAndFollowsTheServerOrTheGuestCart() throws Exception {
		serverCart();
		Cart cart = openCart();
		// Three reductions from 2 stop at 1, after which server row 11 and the row text both read
		// 1.
		assertEquals("1", changeNumber(goods(cart, 0, 0), 3, 0));
		waitFor("changed", () -> "1".equals(server.store.find("carts", "rec_id", "11").optString("goods_number"))
				&& "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("row", () -> text(goods(cart, 0, 0), R.id.shopping_goodsnumber).equals("1"));
		// 28 increases take goods 4 from 3 to 31, above its stock; the server refuses with 库存不足
		// and row 13 keeps 3.
		assertEquals("31", changeNumber(goods(cart, 1, 0), 0, 28));
		waitFor("refused", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", server.store.find("carts", "rec_id", "13").optString("goods_number"));

		// Stops the first Home and clears the login before a guest Home is built.
		stopHome();
		User.clear(cart);
		guestAdd("1", 1);
		Cart guest = openCart();
		// For a guest, one reduction from 1 stays at 1 and two increases give 3. The row and the
		// local cart show 3 right after 确定, since they are asserted without a wait.
		assertEquals("3", changeNumber(goods(guest, 0, 0), 1, 2));
		assertEquals("3", text(goods(guest, 0, 0), R.id.shopping_goodsnumber));
		assertEquals(3, User.getCart(guest).getJSONObject(0).getInt("goods_number"));
	}

	private static void confirmDelete(Cart cart) {
		cart.findViewById(R.id.btn_delete).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog must carry this message before its positive button deletes.
		assertEquals("确认删除这些商品？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void deletingNeedsASelectionAndAConfirmThenShowsTheRestOrNone() throws Exception {
		serverCart();
		Cart cart = openCart();
		// Keeps the latest dialog so the test can show that delete with nothing selected opens no
		// new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		cart.findViewById(R.id.btn_delete).performClick();
		assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		goods(cart, 1, 0).findViewById(R.id.goods_check).performClick();
		totals(cart, "3.00", "3");
		confirmDelete(cart);
		// Deleting goods 4 removes the 绿野鲜生 group and its server row, leaving 2 rows.
		waitFor("deleted", () -> list(cart).getChildCount() == 1 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.store.list("carts").length());
		// Select-all then covers the remaining 103.80 for 3 items, and deleting them empties both
		// the list and the store.
		cart.findViewById(R.id.imgcheckbox).performClick();
		totals(cart, "103.80", "3");
		confirmDelete(cart);
		waitFor("none", () -> cart.findViewById(R.id.none_result).getVisibility() == View.VISIBLE);
		assertEquals(0, server.store.list("carts").length());

		stopHome();
		User.clear(cart);
		guestAdd("1", 1);
		guestAdd("3", 1);
		Cart guest = openCart();
		// Goods 1 (39.00) is in the first group and goods 3 in the second, so after goods 1 is
		// deleted the local cart holds only goods 3.
		goods(guest, 0, 0).findViewById(R.id.goods_check).performClick();
		totals(guest, "39.00", "1");
		confirmDelete(guest);
		waitFor("guest deleted", () -> list(guest).getChildCount() == 1);
		assertEquals("3", User.getCart(guest).getJSONObject(0).getString("goods_id"));
	}

	@Test
	public void checkoutNeedsASelectionThenOpensOrderCheckOrAsAGuestTheLoginThenTheAccount() throws Exception {
		serverCart();
		Cart cart = openCart();
		// Clears the activities started while opening, so getNextStartedActivity returns only what
		// the buy click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		cart.findViewById(R.id.btn_buy).performClick();
		assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
		cart.findViewById(R.id.imgcheckbox).performClick();
		totals(cart, "106.80", "6");
		cart.findViewById(R.id.btn_buy).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderCheck.class.getName(), next.getComponent().getClassName());
		// OrderCheck receives the selected rec_ids in row order, and type false.
		assertEquals("[11, 12, 13]", next.getStringExtra("rec_ids"));
		assertEquals(false, next.getBooleanExtra("type", true));

		stopHome();
		User.clear(cart);
		guestAdd("1", 1);
		Cart guest = openCart();
		goods(guest, 0, 0).findViewById(R.id.goods_check).performClick();
		totals(guest, "39.00", "1");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		guest.findViewById(R.id.btn_buy).performClick();
		Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// As a guest, buy asks for Home on tab 3, the account tab, instead of OrderCheck.
		assertEquals(3, toLogin.getIntExtra("current", 0));
		home.pause().newIntent(toLogin).resume(); // as the system delivers it to the singleTask Home
		MineYun login = (MineYun) ((TabGroupActivity) home.get().getCurrentActivity()).getCurrentActivity();
		((EditText) login.findViewById(R.id.et_username)).setText("test");
		((EditText) login.findViewById(R.id.et_password)).setText("wrong");
		login.findViewById(R.id.but_login).performClick();
		waitFor("refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login stores no password.
		assertTrue(!settingsSaved(guest));
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.but_login).performClick();
		waitFor("account", () -> ((TabGroupActivity) home.get().getCurrentActivity()).getCurrentActivity() instanceof Myaccount);
		// Logging in switches the tab to Myaccount in place, and no further activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(settingsSaved(guest));
	}

	@Test
	public void cartLoginUploadsTheGuestCartAndGoesOnToTheAccount() throws Exception {
		guestAdd("2", 2);
		guestAdd("4", 31); // more than the 30 in stock: the upload is refused
		openCart();
		// The guest cart started CartLogin, and openNext builds it from that intent.
		CartLogin login = openNext(home.get());
		((EditText) login.findViewById(R.id.et_username)).setText("averylongusername1");
		((EditText) login.findViewById(R.id.et_password)).setText("abc123");
		login.findViewById(R.id.but_login).performClick();
		waitFor("unknown user", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.et_username)).setText("test");
		((EditText) login.findViewById(R.id.et_password)).setText("wrong");
		login.findViewById(R.id.but_login).performClick();
		waitFor("refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong password left no password in Cart's settings.
		assertTrue(login.getSharedPreferences(Cart.SETTING_INFOS, 0).getString(Cart.PASSWORD, "").isEmpty());
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.but_login).performClick();
		// After login, the goods 2 row becomes user 1's only server row, and the local cart keeps
		// just goods 4.
		waitFor("uploaded", () -> User.getCart(login).length() == 1 && server.store.list("carts").length() == 1);
		JSONObject item = server.store.find("carts", "user_id", "1");
		assertEquals("2", item.getString("goods_id"));
		assertEquals("2", item.getString("goods_number"));
		assertEquals("4", User.getCart(login).getJSONObject(0).getString("goods_id")); // the refused goods stay
		assertEquals(AesDLBUtil.encrypt(""), User.getuser().getUsernameext());
		Intent next = shadowOf(login).getNextStartedActivity();
		// CartLogin then asks Home for tab 3, which shows Myaccount once the intent is delivered.
		assertEquals(3, next.getIntExtra("current", 0));
		home.pause().newIntent(next).resume();
		assertTrue(((TabGroupActivity) home.get().getCurrentActivity()).getCurrentActivity() instanceof Myaccount);
	}
}
