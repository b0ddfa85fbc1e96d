/*
 * Holds the shared helpers that the order and return tests import, and tests the account tab's
 * summary, avatar, unpaid, unshipped, shipped, tracking and after-sales screens. openAccount
 * stores the Home controller in the static home field, which answer and the avatar test then use,
 * so each test must call openAccount before them. Screens are reached with tap, lists are awaited
 * with loaded, pulls go through drag and alert confirmations through confirm. server.store is
 * edited both to set up what the screens show and to check what they changed.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.OrderPayment;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.views.TabGroupActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MyaccountTest extends AppTestCase {
	/**
	 * Set by openAccount and read by answer and by the tests; each call to openAccount replaces
	 * it.
	 */
	private static ActivityController<Home> home;

	/** The seed user logged in, on the 个人中心 tab with its summary loaded. */
	static Myaccount openAccount() {
		loginSeedUser();
		// The extra current 3 opens Home on the tab whose group's current activity is the account
		// screen.
		home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("current", 3)).setup();
		Myaccount account = (Myaccount) ((TabGroupActivity) home.get().getCurrentActivity()).getCurrentActivity();
		// Waiting for the seed user's name means the summary reply has been applied before the
		// caller reads the screen.
		waitFor("summary", () -> text(account, R.id.username).equals("test"));
		return account;
	}

	/** Taps the view, then shows the screen it started. */
	static <T extends Activity> T tap(Activity from, int id) {
		from.findViewById(id).performClick();
		// openNext builds the activity that from started, so the view tapped must start one.
		return openNext(from);
	}

	static ListView loaded(Activity a, int id, int rows) {
		ListView list = a.findViewById(id);
		// The wait is for an exact count, so a helper call asking for 8 rows holds until the
		// second page arrives. The idle afterwards lets the rows lay out.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** A finger drag of dy pixels on the view (down: dy > 0), then the 1 s the screens wait. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Events run at x 100 from y 400 to 400 + dy/2 to 400 + dy. For dy 400 that is 400, 600,
		// 800, 800, and for dy -400 it is 400, 200, 0, 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 400 + dy / 2 },
				{ MotionEvent.ACTION_MOVE, 400 + dy }, { MotionEvent.ACTION_UP, 400 + dy } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// One second of main-looper time lets the screens' one-second wait after a pull run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Clicks the negative button of the latest alert. In the cancel and receive tests, that button
	 * is the one that goes ahead with the action.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Copies of seed order 1 for the user, older than the seed's, numbered 20240301000000<i>. */
	static void addOrders(int n) throws Exception {
		JSONArray orders = server.store.list("orders");
		for (int i = 0; i < n; i++) {
			// Each copy is built from order 0's JSON text, then given its own id, number, add_time
			// and a single goods line with is_check 0. The day in add_time is "0" + (i + 1), so n
			// must stay at 9 or below.
			orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("order_id", "9" + i)
					.put("order_sn", "20240301000000" + i).put("add_time", "2024-03-0" + (i + 1) + " 10:00:00")
					.put("goods", new JSONArray().put(new JSONObject().put("rec_id", "9" + i).put("goods_name", "g" + i)
							.put("goods_number", "1").put("is_check", "0"))));
		}
	}

	@Test
	public void summaryShowsPointsRedPacketsBadgesAndRefreshesOnPullDown() throws Exception {
		Myaccount account = openAccount();
		assertEquals("500", text(account, R.id.tx_integral));
		assertEquals("20", text(account, R.id.redenvelope));
		assertEquals("1", text(account, R.id.payment_num));
		assertEquals(View.VISIBLE, account.findViewById(R.id.has_delivery_num).getVisibility());
		// back from 全部订单, which holds the pull-down for its own list
		tap(account, R.id.lin_order).finish();
		// Pausing and resuming Home brings the account screen back; the wait below shows that its
		// summary loads again.
		home.pause().resume();
		Myaccount back = (Myaccount) ((TabGroupActivity) home.get().getCurrentActivity()).getCurrentActivity();
		waitFor("summary", () -> text(back, R.id.tx_integral).equals("500"));
		// These store values change after the screen has loaded, so only a refresh can show them.
		server.store.userById("1").put("pay_points", "650");
		server.store.find("orders", "order_id", "3").put("status", "received");
		// A 400-pixel downward pull on refresh_view triggers the reload.
		drag(back.findViewById(R.id.refresh_view), 400);
		waitFor("refreshed", () -> text(back, R.id.tx_integral).equals("650"));
		// With order 3 marked received, the has_delivery_num badge hides.
		assertEquals(View.GONE, back.findViewById(R.id.has_delivery_num).getVisibility());
	}

	@Test
	public void avatarFromCameraOrGalleryIsShownAndSaved() throws Exception {
		Myaccount account = openAccount();
		ImageView avatar = account.findViewById(R.id.img_dialog);
		account.findViewById(R.id.img_dialog).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		// The capture request is started from Home, the activity that owns the tab group, and is
		// read from there.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf((Activity) home.get()).getNextStartedActivityForResult().intent.getAction());
		// Request 1 answers with a 60 × 40 thumbnail in the data extra. The bitmap shown is 40
		// wide, and a content: URI is saved under the avatar preference.
		answer(1, new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		assertEquals(40, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(account).getString("avatar", "").startsWith("content:"));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

		Bitmap photo = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		account.findViewById(R.id.img_dialog).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf((Activity) home.get()).getNextStartedActivityForResult().intent.getAction());
		// Request 2 answers the gallery pick, and a new bitmap object replaces the camera one.
		answer(2, new Intent().setData(Uri.parse(MediaStore.Images.Media.insertImage(account.getContentResolver(),
				Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888), "picked", "picked"))));
		assertNotSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	/** The camera's or gallery's answer, as the system hands it to the tab's group, which passes it on when resumed. */
	private static void answer(int request, Intent data) {
		// Home is paused and stopped first, as it is while another app covers it.
		home.pause().stop();
		Activity group = home.get().getCurrentActivity();
		// Calls Activity.dispatchActivityResult on Home with the group's mEmbeddedID as its id and
		// the reason "result". Home then routes the result to the embedded group.
		ReflectionHelpers.callInstanceMethod(Activity.class, home.get(), "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(group, "mEmbeddedID")),
				ClassParameter.from(int.class, request), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "result"));
		// Bringing Home back up lets the group pass the held result on to its current screen; the
		// idle runs whatever that posts.
		home.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidOrdersArePaidOnThePaymentPageOrCancelled() throws Exception {
		// The copy is unpaid like the seed order it copies, which gives the two rows below.
		addOrders(1);
		PaymentActivity unpaid = tap(openAccount(), R.id.lin_layout);
		ListView list = loaded(unpaid, R.id.payment_list, 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("2024050110000001", text(first, R.id.order_number));
		// tx_goodssum counts the goods in the first order.
		assertEquals("2", text(first, R.id.tx_goodssum));
		first.findViewById(R.id.btn_pay).performClick();
		waitFor("payment page", () -> shadowOf(unpaid).peekNextStartedActivity() != null);
		// The pay button starts OrderPayment with a url extra, and the test follows that page's
		// link itself.
		Intent page = shadowOf(unpaid).getNextStartedActivity();
		assertEquals(OrderPayment.class.getName(), page.getComponent().getClassName());
		String pay;
		try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
			// With (?s) the greedy .* spans lines and backtracks to the last href on the page,
			// whose value then replaces the whole text.
			pay = new String(in.readAllBytes(), "UTF-8").replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		}
		try (InputStream in = new URL(pay).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("支付成功"));
		}
		// A second tap on the same row gets the already-paid message from the server.
		first.findViewById(R.id.btn_pay).performClick();
		waitFor("paid message", () -> "该订单已支付".equals(ShadowToast.getTextOfLatestToast()));

		// Cancelling the second row after the first was paid leaves no unpaid order, so the empty
		// image appears.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_quxiao).performClick();
		confirm();
		waitFor("cancelled", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("no unpaid orders", () -> unpaid.findViewById(R.id.im_daifukuandindan) != null);
	}

	@Test
	public void remindingTheSellerShipsTheOrder() {
		DeliveryActivity unshipped = tap(openAccount(), R.id.delivery_layout_two);
		ListView list = loaded(unshipped, R.id.delivery_list, 1);
		// getChildAt(0) works here because loaded already idled the list into layout.
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.huodaofukuan).getVisibility());
		row.findViewById(R.id.btn_fahuo).performClick();
		waitFor("reminded", () -> "已提醒卖家发货".equals(ShadowToast.getTextOfLatestToast()));
		// The reminder changes order 2's status to shipped in the store.
		assertEquals("shipped", server.store.find("orders", "order_id", "2").optString("status"));
	}

	@Test
	public void shippedOrderShowsTrackingThenIsConfirmedReceived() {
		HasshippedActivity shipped = tap(openAccount(), R.id.lin_shipped);
		ListView list = loaded(shipped, R.id.list_delivery, 1);
		// The first logistics button opens tracking for the shipped order, with its number and
		// three entries.
		LogisticsActivity tracking = tap(shipped, R.id.but_logistics1);
		assertEquals("2024042009150003", text(tracking, R.id.wuliu_dindanhao));
		ListView entries = loaded(tracking, R.id.logisticslistview, 3);
		assertEquals("已到货  验证码：628413", text(entries.getAdapter().getView(0, null, entries), R.id.txx_info));

		// Confirming receipt of the only shipped order empties the list.
		list.getChildAt(0).findViewById(R.id.but_confirm).performClick();
		confirm();
		waitFor("received", () -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("no shipped orders", () -> shipped.findViewById(R.id.im_meidindan) != null);
	}

	@Test
	public void trackingEntriesAreLabelledByStatusNewestFirst() throws Exception {
		JSONArray tracking = new JSONArray();
		// Nine entries with statuses 0 to 7 and 9, each logged at the hour equal to its status, so
		// newest first runs 9, 7, 6, down to 0. Only status 7 carries a code.
		for (String status : "0 1 2 3 4 5 6 7 9".split(" ")) {
			tracking.put(new JSONObject().put("shipping_status", status).put("log_time", "2024-04-21 0" + status + ":00:00")
					.put("code", status.equals("7") ? "123456" : ""));
		}
		server.store.find("orders", "order_id", "3").put("tracking", tracking);
		LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class,
				new Intent().putExtra("orderid", "3").putExtra("order_sn", "2024042009150003")).setup().get();
		ListView list = loaded(screen, R.id.logisticslistview, 9);
		// The labels follow that order. Status 9, which has no label of its own, shows as its raw
		// value, and 7 appends its code.
		String[] labels = { "9", "已到货  验证码：123456", "已发货(部分商品)", "发货中(处理分单)", "已发货(部分商品)", "备货中", "已收货",
				"已发货", "未发货" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], text(list.getAdapter().getView(i, null, list), R.id.txx_info));
		}
		// the first row's view, recycled for a later entry, takes the later entries' style
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// Color.parseColor turns the hex text into the int that getCurrentTextColor returns.
		assertEquals(Color.parseColor("#666666"), ((TextView) recycled.findViewById(R.id.txx_info)).getCurrentTextColor());
		assertNull(recycled.findViewById(R.id.ll_back).getBackground());
	}

	@Test
	public void afterSalesWithoutReturnsOffersTheServiceNumber() {
		CustomerserviceActivity service = tap(openAccount(), R.id.linear_five);
		// The after-sales screen shows im_fanhuigr when no return exists.
		waitFor("empty after-sales", () -> service.findViewById(R.id.im_fanhuigr) != null);
		service.findViewById(R.id.tx_call).performClick();
		// tx_call starts a dial intent holding the service number, which is not placed as a call.
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}
}
