/*
 * Exercises the goods detail screen against the test server. It checks the loaded name, prices and
 * picture strip, the share chooser, the description web page, and the spec dialog that the buy and
 * add buttons open. The helpers open a goods by id and wait for its name, open the dialog after
 * running the main looper, tap a value cell in a given attribute row, and read the quantity. Cart
 * tests check what the server stored. Guest tests check the hand-off to the login tab and, after
 * login, the return to the same goods. Buy-now tests check the direct-buy reply held by the
 * application object.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.home.MineYun;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailedTest extends AppTestCase {

	private Detailed open(String goodsId) {
		Detailed d = Robolectric.buildActivity(Detailed.class,
				new Intent().putExtra("goods_id", goodsId)).setup().get();
		// A non-empty name is the sign that the detail request has answered.
		waitFor("goods detail", () -> ((TextView) d.findViewById(R.id.good_name)).length() > 0);
		return d;
	}

	@Test
	public void detailShowsGoodsPricesPicturesAndItsDescriptionPage() throws Exception {
		Detailed d = open("1");
		assertEquals("槐花蜂蜜 500g", ((TextView) d.findViewById(R.id.good_name)).getText().toString());
		assertEquals("39.00", ((TextView) d.findViewById(R.id.good_price)).getText().toString());
		assertEquals("120", ((TextView) d.findViewById(R.id.good_number)).getText().toString());
		TextView market = d.findViewById(R.id.market_price);
		assertEquals("￥58.00", market.getText().toString());
		// The market price is drawn struck through.
		assertTrue((market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The picture strip holds one child per picture, and goods 1 is seeded with three.
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.vb)).getChildCount());

		d.findViewById(R.id.iv_share).performClick();
		// Sharing starts a chooser, so the real share intent is the chooser's EXTRA_INTENT.
		Intent share = shadowOf((Activity) d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the goods page link for id 1.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("goods.php?id=1"));

		d.findViewById(R.id.tuwenlayout).performClick();
		DetailedTuWen page = openNext(d);
		// The URL the web view last loaded is fetched directly, to check the server's description
		// text.
		String url = shadowOf((WebView) page.findViewById(R.id.goods_desc)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("深山槐花蜜源"));
		}
	}

	/** Opens the spec dialog with the screen's button (btn_buy or btn_add). */
	private static Dialog dialog(Detailed d, int button) {
		d.findViewById(button).performClick();
		// Running the main looper lets the click's posted work show the dialog before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the cell-th value of the row-th attribute group. */
	private static void pick(Dialog dialog, int row, int cell) {
		// Rows are reached as list children, so only laid-out rows can be picked. The cell is a
		// child of the row's grid.
		ListView attrs = dialog.findViewById(R.id.attrs);
		((GridView) attrs.getChildAt(row).findViewById(R.id.goods_params)).getChildAt(cell).performClick();
	}

	private static String num(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tx_num)).getText().toString();
	}

	@Test
	public void specDialogNeedsAValuePerGroupKeepsOneAndAQuantityOfAtLeastOne() throws Exception {
		loginSeedUser();
		Detailed d = open("5");
		Dialog dialog = dialog(d, R.id.btn_add);
		assertEquals("纯棉圆领T恤", ((TextView) dialog.findViewById(R.id.model_goodsname)).getText().toString());
		// Reducing at 1 leaves 1, so the quantity never drops below one.
		dialog.findViewById(R.id.btn_buy_reducea).performClick();
		assertEquals("1", num(dialog));
		dialog.findViewById(R.id.btn_buy_plusa).performClick();
		dialog.findViewById(R.id.btn_buy_plusa).performClick();
		dialog.findViewById(R.id.btn_buy_reducea).performClick();
		// Worked through: 1, plus 1, plus 1, minus 1 gives 2.
		assertEquals("2", num(dialog));

		dialog.findViewById(R.id.btn_buya).performClick();
		// Buying with no value picked is refused.
		assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
		pick(dialog, 0, 0);
		// Picking the second value in the same row replaces the first. The second group is still
		// unpicked, so the add below is refused too.
		pick(dialog, 0, 1);
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_adda).performClick();
		assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
		// A refusal leaves the dialog open.
		assertTrue(dialog.isShowing());

		pick(dialog, 1, 2);
		dialog.findViewById(R.id.btn_adda).performClick();
		waitFor("added", () -> !dialog.isShowing());
		JSONObject item = server.store.list("carts").getJSONObject(0);
		// spec lists the picked value ids in group order, goods_attr is the matching text, and the
		// quantity of 2 is carried over.
		assertEquals("502,505", item.getString("spec"));
		assertEquals("颜色:蓝,尺寸:L", item.getString("goods_attr"));
		assertEquals("2", item.getString("goods_number"));
	}

	@Test
	public void addToCartLoggedInPostsAndAsGuestLogsInFirstThenReturnsToTheGoods() throws Exception {
		loginSeedUser();
		Detailed d = open("2");
		Dialog dialog = dialog(d, R.id.btn_add);
		pick(dialog, 0, 1);
		dialog.findViewById(R.id.btn_adda).performClick();
		waitFor("added", () -> !dialog.isShowing());
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		// 202 is the second value of goods 2's only attribute group.
		assertEquals("202", server.store.find("carts", "user_id", "1").getString("spec"));

		// With the stored user cleared, the next detail is opened as a guest.
		User.clear(d);
		Detailed guest = open("2");
		Dialog dialog2 = dialog(guest, R.id.btn_add);
		pick(dialog2, 0, 0);
		dialog2.findViewById(R.id.btn_adda).performClick();
		// As a guest, the add button starts Home instead of posting to the cart.
		Home home = openNext(guest);
		MineYun login = (MineYun) ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
		((EditText) login.findViewById(R.id.et_username)).setText("test");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.but_login).performClick();
		// The seed user "test" has user id 1.
		waitFor("logged in", () -> "1".equals(User.getuser().getUserid()));
		// After login, the next activity started from the application is the detail for the same
		// goods.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Detailed.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("goods_id"));
	}

	@Test
	public void buyNowAsGuestGoesToTheLoginTabWithTheGoodsAndQuantity() {
		Detailed d = open("1");
		Dialog dialog = dialog(d, R.id.btn_buy);
		pick(dialog, 0, 0);
		dialog.findViewById(R.id.btn_buy_plusa).performClick();
		dialog.findViewById(R.id.btn_buya).performClick();
		Home home = openNext(d);
		// Tab 3 is the mine tab, whose first screen is the login.
		assertEquals(3, home.tabHost.getCurrentTab());
		assertTrue(((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity() instanceof MineYun);
		assertEquals("1", home.getIntent().getStringExtra("goods_id"));
		// One plus tap from 1 makes a quantity of 2.
		assertEquals("2", home.getIntent().getStringExtra("number"));
		// type true marks a direct buy, as opposed to a checkout from the cart.
		assertTrue(home.getIntent().getBooleanExtra("type", false));
	}

	@Test
	public void buyNowLoggedInOpensOrderCheckWithTheDirectBuyReply() {
		loginSeedUser();
		Detailed d = open("1");
		Dialog dialog = dialog(d, R.id.btn_buy);
		pick(dialog, 0, 1);
		dialog.findViewById(R.id.btn_buya).performClick();
		// The dialog closes once the direct-buy reply has arrived.
		waitFor("order check", () -> !dialog.isShowing());
		// The reply is kept on the application object, and its res field is the string true.
		JSONObject reply = ((MyApplication) d.getApplication()).getObject();
		assertEquals("true", reply.optString("res"));
		Intent next = shadowOf((Activity) d).getNextStartedActivity();
		assertEquals(OrderCheck.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("type", false));
	}
}
