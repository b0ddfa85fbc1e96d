/*
 * Checks the order confirmation screen end to end against the test server. It covers per-brand
 * groups and totals, refreshing, red packets and points, invoices, the SMS code button, submission
 * and the payment step that follows. Each test logs in the seed user and fills the cart first,
 * then opens the screen from the cart or from the buy-now dialog. The helpers at the bottom find a
 * group's footer by its tag, read the total fields, take the default receiving mode, and submit
 * and wait for the payment choice screen. Before touching a group's footer, tests expand that
 * group and idle the main looper so its views exist.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.DeliveryActivity;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MyDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OrderCheckTest extends CheckoutTestCase {

	@Test
	public void cartOrderShowsBrandGroupsFootersAndTotals() throws Exception {
		loginSeedUser();
		// addToCart returns the cart record id, used later to edit the stored row and to check the
		// submitted data.
		String honey = addToCart("1", 2, "101");
		OrderCheck check = fromCart(honey, addToCart("3", 1, "301"));
		ExpandableListView orders = check.findViewById(R.id.orders);
		// Cart items from two brands make two groups, and the first starts expanded.
		assertEquals(2, orders.getExpandableListAdapter().getGroupCount());
		assertTrue(orders.isGroupExpanded(0));
		View group = orders.findViewWithTag("group0");
		assertEquals("蜂之源", ((TextView) group.findViewById(R.id.brand_name)).getText().toString());
		assertEquals("78.00", ((TextView) group.findViewById(R.id.price)).getText().toString());
		assertEquals("包装:瓶装", ((TextView) orders.findViewById(R.id.goods_spec)).getText().toString());
		View footer = orders.findViewWithTag("group_footer_0");
		assertEquals("5", ((TextView) footer.findViewById(R.id.shipping_fee)).getText().toString());
		assertEquals("5.00", ((TextView) footer.findViewById(R.id.kdy)).getText().toString());
		assertEquals("10", ((TextView) footer.findViewById(R.id.bonus)).getText().toString());
		// Due is goods plus shipping plus packing: 107.90 + 10 + 2.00 = 119.90, where 78.00 is the
		// first brand's two jars and 29.90 the second brand.
		assertTotals(check, "107.90", "10", "2.00", "119.90");

		// refresh: 3 jars pass the free-shipping line of 99
		server.store.find("carts", "rec_id", honey).put("goods_number", "3");
		// Editing the stored quantity alone does not change the screen; the refresh reloads it. 3
		// × 39 = 117 raises goods to 146.90 and drops the first brand's 5 of shipping, so due is
		// 146.90 + 5 + 2.00 = 153.90.
		check.findViewById(R.id.btn_refresh).performClick();
		waitFor("order_check.php again", () -> text(check, R.id.total_price).equals("146.90"));
		assertTotals(check, "146.90", "5", "2.00", "153.90");
	}

	@Test
	public void packingFeeShowsOnRefreshOnceTheShopCharges() throws Exception {
		loginSeedUser();
		OrderCheck check = fromCart(addToCart("1", 2, "101"));
		// A null packing argument asserts the packing row is hidden; due is 78.00 + 5 = 83.00.
		assertTotals(check, "78.00", "5", null, "83.00");
		// Only the stored brand changes here, so the fee appears after the refresh: 78.00 + 5 +
		// 1.50 = 84.50.
		server.store.brand("1").put("pack_fee", "1.50");
		check.findViewById(R.id.btn_refresh).performClick();
		waitFor("order_check.php again", () -> text(check, R.id.bwdfy).equals("1.50"));
		assertTotals(check, "78.00", "5", "1.50", "84.50");
	}

	@Test
	public void buyNowFromTheSpecDialogShowsOneGroup() throws Exception {
		loginSeedUser();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog is built directly on a plain host activity and fed goods JSON with no
		// attributes.
		MyDialog dialog = new MyDialog(host, R.layout.select_model, R.style.Theme_dialog);
		dialog.init(new JSONObject("{goods:{data:[{goods_id:'8',parent_id:'0',goods_name:'多用途清洁剂 500ml',shop_price:'12.80'}]},"
				+ "attr:{result:'false'}}"));
		dialog.show();
		// One tap on plus raises the quantity from 1 to 2, so goods are 2 × 12.80 = 25.60 and due
		// 25.60 + 5 = 30.60.
		dialog.findViewById(R.id.btn_buy_plusa).performClick();
		dialog.findViewById(R.id.btn_buya).performClick();
		// The dialog closing marks the buy-now request's return, after which the order screen is
		// the next one started from the host.
		waitFor("direct_buy_1.php", () -> !dialog.isShowing());
		OrderCheck check = openNext(host);
		ExpandableListView orders = check.findViewById(R.id.orders);
		assertEquals(1, orders.getExpandableListAdapter().getGroupCount());
		assertEquals("家家乐", ((TextView) orders.findViewById(R.id.brand_name)).getText().toString());
		assertEquals("2", ((TextView) orders.findViewById(R.id.goods_num)).getText().toString());
		assertTotals(check, "25.60", "5", null, "30.60");
	}

	@Test
	public void pointsAndRedPacketsStayWithinTheirLimits() throws Exception {
		loginSeedUser();
		OrderCheck check = fromCart(addToCart("1", 2, "101"), addToCart("3", 1, "301"));
		ExpandableListView orders = check.findViewById(R.id.orders);
		// Twelve taps go past the cap, to show that the count stops at the shop's limit.
		for (int i = 0; i < 12; i++) {
			footer(orders, 0).findViewById(R.id.redpag_plus).performClick();
		}
		assertEquals("10", text(check, R.id.xfhb)); // this shop takes at most 10
		footer(orders, 0).findViewById(R.id.redpag_reduce).performClick();
		// After one reduce, 9 red packets come off 119.90, giving 110.90.
		assertEquals("110.90", text(check, R.id.ze));
		((EditText) footer(orders, 0).findViewById(R.id.point)).setText("300");
		// 300 points show as 3.0, so 100 points are worth 1, and due falls from 110.90 to 107.90.
		assertEquals("3.0", text(check, R.id.xfjf));
		assertEquals("107.90", text(check, R.id.ze));

		// 29.90 is below the red-packet line of 50: that row is hidden, the 9 chosen above stay
		orders.collapseGroup(0);
		// Expanding the second group and idling the looper builds its footer before it is looked
		// up by tag.
		orders.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		View redRow = (View) footer(orders, 1).findViewById(R.id.redpag).getParent().getParent().getParent();
		assertEquals(View.GONE, redRow.getVisibility());
		// The red-packet count is shown once for the whole order, so the 9 chosen in the first
		// group still show here.
		assertEquals("9", text(check, R.id.xfhb));
		((EditText) footer(orders, 1).findViewById(R.id.point)).setText("20000");
		// Points worth more than the goods bring up the warning toast, and due is shown as 0.00
		// rather than going below zero.
		assertEquals("请注意，您使用的积分已超过商品总额！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", text(check, R.id.ze));
		orders.collapseGroup(1);
		orders.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		footer(orders, 0).findViewById(R.id.redpag_plus).performClick();
		// With nothing left to pay, adding a red packet is refused with a toast and the count
		// stays at 9.
		assertEquals("总金额为０", ShadowToast.getTextOfLatestToast());
		assertEquals("9", text(check, R.id.xfhb));
	}

	@Test
	public void userWithoutRedPacketLimitsGetsNoneAndTheNoteSurvivesAnotherGroup() throws Exception {
		loginSeedUser();
		// With both limits null, a tap on plus leaves the red-packet count at 0.
		User.getuser().setBonus_total(null); // as registering leaves them
		User.getuser().setBonus_num(null);
		OrderCheck check = fromCart(addToCart("1", 2, "101"), addToCart("3", 1, "301"));
		ExpandableListView orders = check.findViewById(R.id.orders);
		footer(orders, 0).findViewById(R.id.redpag_plus).performClick();
		assertEquals("0", text(check, R.id.xfhb));
		((EditText) footer(orders, 0).findViewById(R.id.order_postscript)).setText("请尽快发货");
		// The postscript typed in the first footer must survive that group being collapsed, since
		// submit still sends it.
		orders.collapseGroup(0);
		orders.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();
		chooseReceivingMode(check);
		assertEquals("请尽快发货", submit(check).getIntent().getStringExtra("postscript"));
	}

	@Test
	public void invoiceIsChosenPerBrand() throws Exception {
		loginSeedUser();
		OrderCheck check = fromCart(addToCart("1", 2, "101"), addToCart("3", 1, "301"));
		ExpandableListView orders = check.findViewById(R.id.orders);
		// The first brand gets a company title with food content, the second stays personal with
		// daily goods; each footer must show its own choice after reopening.
		chooseInvoice(check, 0, "南京某公司", R.id.content_food_layout);
		orders.collapseGroup(0);
		orders.expandGroup(1);
		chooseInvoice(check, 1, null, R.id.content_need_layout);
		assertInvoice(footer(orders, 1), "个人", "日用品");
		orders.collapseGroup(1);
		orders.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertInvoice(footer(orders, 0), "南京某公司", "食品");
		footer(orders, 0).findViewById(R.id.invoice_jump).performClick();
		// Opening the invoice screen again passes the brand's current title and content as extras.
		Intent again = shadowOf(check).getNextStartedActivity();
		assertEquals("南京某公司", again.getStringExtra("current"));
		assertEquals("食品", again.getStringExtra("content"));
	}

	/** Picks title (null: personal) and content in Invoice for the brand group. */
	private static void chooseInvoice(OrderCheck check, int group, String unit, int content) {
		// Idling first lets the footer of a group that was just expanded exist before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		footer(check.findViewById(R.id.orders), group).findViewById(R.id.invoice_jump).performClick();
		Invoice invoice = openNext(check);
		if (unit != null) {
			invoice.findViewById(R.id.unitlayout).performClick();
			((EditText) invoice.findViewById(R.id.unit)).setText(unit);
		}
		invoice.findViewById(content).performClick();
		invoice.findViewById(R.id.return_orderCheck).performClick();
		// returnResult hands the invoice screen's result back to the order screen, as when the
		// user goes back.
		returnResult(check, invoice);
	}

	private static void assertInvoice(View footer, String title, String content) {
		assertEquals(title, ((TextView) footer.findViewById(R.id.inv_payee)).getText().toString());
		assertEquals(content, ((TextView) footer.findViewById(R.id.fapiao_content)).getText().toString());
	}

	@Test
	public void smsCodeButtonCountsDown() throws Exception {
		loginSeedUser();
		OrderCheck check = fromCart(addToCart("1", 1, "101"));
		View button = check.findViewById(R.id.order_check_but_imageView);
		// The button is disabled at once, before the request returns; after the toast, its label
		// becomes the digits of a countdown.
		button.performClick();
		assertFalse(button.isEnabled());
		waitFor("get_captcha_reg.php", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("countdown", () -> text(check, R.id.order_check_but_imageView).matches("\\d+"));
		assertTrue(server.store.codes.containsKey(""));
	}

	@Test
	public void submitChecksTimeAndModeThenSendsOnePartPerBrand() throws Exception {
		loginSeedUser();
		String honey = addToCart("1", 2, "101");
		String apple = addToCart("3", 1, "301");
		OrderCheck check = fromCart(honey, apple);
		ExpandableListView orders = check.findViewById(R.id.orders);
		// Submitting checks the receiving mode first, then the delivery time, and each refusal
		// only shows a toast.
		check.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请选择快递方式", ShadowToast.getTextOfLatestToast());
		chooseReceivingMode(check);
		((TextView) check.findViewById(R.id.best_time)).setText("");
		check.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("请选择送货时间", ShadowToast.getTextOfLatestToast());
		// No activity was started by either refused submit.
		assertNull(shadowOf(check).getNextStartedActivity());

		((TextView) check.findViewById(R.id.best_time)).setText("2030-01-02");
		((EditText) footer(orders, 0).findViewById(R.id.point)).setText("300");
		footer(orders, 0).findViewById(R.id.redpag_plus).performClick();
		footer(orders, 0).findViewById(R.id.redpag_plus).performClick();
		((EditText) footer(orders, 0).findViewById(R.id.order_postscript)).setText(" 请尽快发货 ");
		// Each brand sends record id, invoice title, shipping, packing, points and red-packet
		// count joined by dashes, and the parts are joined by semicolons. The first part carries
		// the 300 points and two red packets, the second its 2.00 packing, and the postscript
		// arrives trimmed.
		GoodsParamsSelect select = submit(check);
		// the second brand was never expanded, so its invoice is sent as null
		assertEquals(honey + "-个人-5-0-300-2;" + apple + "-null-5-2.00-0-0", select.getIntent().getStringExtra("data"));
		assertEquals("请尽快发货", select.getIntent().getStringExtra("postscript"));
		// The address is the pickup point taken as the default by chooseReceivingMode.
		assertEquals("玄武区中山路18号", select.getIntent().getStringExtra("address"));
	}

	@Test
	public void orderPaidWithPointsGoesToMyAccount() throws Exception {
		loginSeedUser();
		// Good 8 costs 12.80 plus 5 shipping, 17.80, so 1780 points cover it exactly and due is
		// 0.00.
		server.store.userById("1").put("pay_points", "10000");
		OrderCheck check = fromCart(addToCart("8", 1, ""));
		((EditText) footer(check.findViewById(R.id.orders), 0).findViewById(R.id.point)).setText("1780");
		assertEquals("0.00", text(check, R.id.ze));
		chooseReceivingMode(check);
		// A zero-due order skips the payment choice: a success toast, Home opened on tab 3, and
		// the order stored unshipped with pay_status 2.
		check.findViewById(R.id.btn_submit_order).performClick();
		waitFor("order_generate_2.php", () -> "购买成功！".equals(ShadowToast.getTextOfLatestToast()));
		Intent home = shadowOf(check).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals(3, home.getIntExtra("current", 0));
		JSONObject order = last("orders");
		assertEquals("unshipped", order.getString("status"));
		assertEquals("2", order.getString("pay_status"));
		// 10000 − 1780 = 8220 points remain.
		assertEquals("8220", server.store.userById("1").getString("pay_points"));
	}

	@Test
	public void cashOnDeliveryShowsTheOrderAndOnlinePaymentOpensThePayPage() throws Exception {
		loginSeedUser();
		OrderCheck check = fromCart(addToCart("1", 2, "101"));
		chooseReceivingMode(check);
		GoodsParamsSelect select = submit(check);
		ListView payList = select.findViewById(R.id.pay_list);
		// Row 1 of the payment list is picked, and the resulting order has pay_id 3 and shows the
		// cash-on-delivery panel.
		payList.getChildAt(1).findViewById(R.id.pay_select).performClick();
		select.findViewById(R.id.btn_next).performClick();
		waitFor("order_generate_3.php", () -> select.findViewById(R.id.huodaofukuan_layout).getVisibility() == View.VISIBLE);
		JSONObject order = last("orders");
		assertEquals("订单提交成功", text(select, R.id.title));
		assertEquals(order.getString("order_sn"), text(select, R.id.order));
		assertEquals("83.00", text(select, R.id.real_price));
		assertEquals("unshipped", order.getString("status"));
		assertEquals("3", order.getString("pay_id"));
		// The user's cart is emptied once the order is generated.
		assertEquals(0, server.store.all("carts", "user_id", "1").size());
		select.findViewById(R.id.btn_next1).performClick();
		assertEquals(DeliveryActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

		OrderCheck second = fromCart(addToCart("3", 1, "301"));
		chooseReceivingMode(second);
		GoodsParamsSelect online = submit(second);
		online.findViewById(R.id.btn_next).performClick();
		// Online payment finishes the choice screen and opens OrderPayment with a page URL; the
		// order stays unpaid until that page's link is followed.
		waitFor("order_generate_3.php", () -> online.isFinishing());
		OrderPayment payment = openNext(online);
		String url = payment.getIntent().getStringExtra("url");
		assertEquals("unpaid", last("orders").getString("status"));
		String page = get(url, null);
		// The second brand alone is 29.90 + 5 + 2.00 = 36.90.
		assertTrue(page, page.contains("36.90"));
		// The greedy leading .* makes the group capture the last href in the page.
		String pay = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		assertTrue(get(pay, null).contains("支付成功"));
		assertEquals("unshipped", last("orders").getString("status"));
		assertEquals("2", last("orders").getString("pay_status"));
	}

	@Test
	public void paymentChoiceSendsTheRowShownCheckedAndCanBeRetriedAfterARefusal() throws Exception {
		loginSeedUser();
		JSONArray pays = server.store.list("pay_list");
		Object online = pays.get(0);
		// With rows 0 and 1 swapped and no row tapped, the order must still get pay_id 3, the row
		// shown checked first.
		pays.put(0, pays.get(1)).put(1, online); // cash on delivery listed first
		String rec = addToCart("1", 2, "101");
		OrderCheck check = fromCart(rec);
		chooseReceivingMode(check);
		GoodsParamsSelect select = submit(check);
		JSONObject item = server.store.find("carts", "rec_id", rec);
		// Removing the cart row makes generation refuse; the button must stay clickable so the
		// same order can be retried after the row is put back.
		server.store.remove("carts", item); // ordered from another device meanwhile
		select.findViewById(R.id.btn_next).performClick();
		waitFor("refusal", () -> "商品已下单或已从购物车删除".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(select.findViewById(R.id.btn_next).isClickable());
		server.store.list("carts").put(item);
		select.findViewById(R.id.btn_next).performClick();
		waitFor("order_generate_3.php", () -> select.findViewById(R.id.huodaofukuan_layout).getVisibility() == View.VISIBLE);
		assertEquals("3", last("orders").getString("pay_id"));
	}

	/**
	 * Footers are tagged "group_footer_" plus the group index, so the group must be expanded and
	 * laid out for this to find one.
	 */
	private static View footer(ExpandableListView orders, int group) {
		return orders.findViewWithTag("group_footer_" + group);
	}

	/**
	 * A null packing means the packing row must be GONE, and its amount is then not read.
	 */
	private static void assertTotals(OrderCheck check, String goods, String shipping, String packing, String due) {
		assertEquals(goods, text(check, R.id.total_price));
		assertEquals(shipping, text(check, R.id.kdfy));
		assertEquals(packing == null ? View.GONE : View.VISIBLE, check.findViewById(R.id.bwd).getVisibility());
		if (packing != null) {
			assertEquals(packing, text(check, R.id.bwdfy));
		}
		assertEquals(due, text(check, R.id.ze));
	}

	/** Takes the default receiving mode (the user's pickup point) in SelectPostType. */
	private static void chooseReceivingMode(OrderCheck check) {
		// Waits until the pickup address replaces its placeholder, then confirms with the tick and
		// hands the result back.
		check.findViewById(R.id.courierlayout).performClick();
		SelectPostType select = openNext(check);
		waitFor("shouhuo_type_choose.php", () -> !text(select, R.id.tx_addres).equals("请选择自提点地址"));
		select.findViewById(R.id.iv_yes).performClick();
		returnResult(check, select);
	}

	/**
	 * The order screen finishes once its request returns; the payment choice screen opens next and
	 * is idled so its list is laid out.
	 */
	private static GoodsParamsSelect submit(OrderCheck check) {
		check.findViewById(R.id.btn_submit_order).performClick();
		waitFor("order_generate_2.php", () -> check.isFinishing());
		GoodsParamsSelect select = openNext(check);
		shadowOf(Looper.getMainLooper()).idle();
		return select;
	}

	/**
	 * Reads the newest entry of a stored list; optJSONObject gives null when the list is empty.
	 */
	private static JSONObject last(String list) {
		return server.store.list(list).optJSONObject(server.store.list(list).length() - 1);
	}
}
