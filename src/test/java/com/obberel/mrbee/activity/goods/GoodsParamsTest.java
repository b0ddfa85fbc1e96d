/*
 * Opens the parameters page from a goods detail and checks its rows, the add button for a
 * logged-in user and for a guest, and the buy button both ways. For a logged-in user, add goes to
 * the server cart and is refused once stock runs out; a guest's taps merge into one local cart
 * line. open waits first for the detail name, then for the parameter list to lay out rows.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoodsParamsTest extends AppTestCase {

	/** The goods' detail page, then its parameters page once both have loaded. */
	private GoodsParams open(String goodsId) {
		Detailed d = Robolectric.buildActivity(Detailed.class,
				new Intent().putExtra("goods_id", goodsId)).setup().get();
		waitFor("goods detail", () -> ((TextView) d.findViewById(R.id.good_name)).length() > 0);
		// This container on the detail screen leads to the parameters page.
		d.findViewById(R.id.iv_num_container).performClick();
		GoodsParams p = openNext(d);
		ListView list = p.findViewById(R.id.goods_params);
		// Laid-out children are counted, because row() reads the rows as list children.
		waitFor("parameters", () -> list.getChildCount() > 0);
		return p;
	}

	private static String row(GoodsParams p, int i, int id) {
		ListView list = p.findViewById(R.id.goods_params);
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void paramsPageListsTheRowsAndAddsOneToTheServerOrTheGuestCart() throws Exception {
		loginSeedUser();
		GoodsParams p = open("2");
		assertEquals(4, ((ListView) p.findViewById(R.id.goods_params)).getChildCount());
		assertEquals("产地", row(p, 0, R.id.title_one));
		assertTrue(row(p, 0, R.id.info_one).contains("江苏"));
		// Row 3's text holds both words, with a comma between them.
		assertTrue(row(p, 3, R.id.info_one).matches(".*常温.*,.*避光.*"));
		p.findViewById(R.id.btn_add).performClick();
		waitFor("added", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.store.list("carts").getJSONObject(0).getString("goods_number"));
		// Stock is set to 1 while the cart already holds 1, so the next add asks for more than is
		// left.
		server.store.goods("2").put("goods_number", "1"); // the last one is in the cart
		p.findViewById(R.id.btn_add).performClick();
		waitFor("refused", () -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));

		User.clear(p);
		GoodsParams guest = open("2");
		// As a guest, three taps stay local and merge into one line of quantity 3.
		for (int tap = 0; tap < 3; tap++) {
			guest.findViewById(R.id.btn_add).performClick();
		}
		JSONArray cart = User.getCart(guest);
		assertEquals(1, cart.length());
		assertEquals("2", cart.getJSONObject(0).getString("goods_id"));
		assertEquals(3, cart.getJSONObject(0).getInt("goods_number"));
		// Nothing was posted: the server cart still holds only the logged-in user's row.
		assertEquals(1, server.store.list("carts").length());
	}

	@Test
	public void buyAsGuestGoesToTheLoginTabAndLoggedInOpensOrderCheckWithTheDirectBuyReply() {
		GoodsParams guest = open("1");
		guest.findViewById(R.id.btn_buy).performClick();
		Intent toLogin = shadowOf(guest).getNextStartedActivity();
		assertEquals(Home.class.getName(), toLogin.getComponent().getClassName());
		// Tab 3 is the mine tab, where the login is.
		assertEquals(3, toLogin.getIntExtra("current", 0));
		assertEquals("1", toLogin.getStringExtra("goods_id"));

		loginSeedUser();
		GoodsParams p = open("1");
		p.findViewById(R.id.btn_buy).performClick();
		MyApplication app = (MyApplication) p.getApplication();
		// The direct-buy reply appears on the application object once the server answers.
		waitFor("direct buy", () -> app.getObject() != null);
		assertEquals("true", app.getObject().optString("res"));
		Intent next = shadowOf((Activity) p).getNextStartedActivity();
		assertEquals(OrderCheck.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("type", false));
	}
}
