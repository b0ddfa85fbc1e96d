/*
 * Tests the order list, order search, return request and after-sales screens end to end against
 * the test server's store. MyaccountTest's helpers open the account tab, tap through to each
 * screen and wait for a list to reach an exact row count. Each test edits server.store before a
 * screen loads, then reads rows back by asking each adapter for fresh views. With no orders added
 * the order list shows four rows, and addOrders appends copies so that paging can be tried with
 * more than five. Return tests reach RefundActivity through a goods row's button, or directly with
 * a recid extra after logging the seed user in.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import static com.obberel.mrbee.activity.buycloud.myaccount.MyaccountTest.addOrders;
import static com.obberel.mrbee.activity.buycloud.myaccount.MyaccountTest.drag;
import static com.obberel.mrbee.activity.buycloud.myaccount.MyaccountTest.loaded;
import static com.obberel.mrbee.activity.buycloud.myaccount.MyaccountTest.openAccount;
import static com.obberel.mrbee.activity.buycloud.myaccount.MyaccountTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.views.PullToRefreshView;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AllordersActivityTest extends AppTestCase {

	/** Scrolls the list to its end and pulls up for more. */
	private static void pullUp(ListView list) {
		// Selecting the last row and then scrolling far past it leaves the list at its very end
		// before the drag. Each idle lets the layout catch up, so the pull-up starts from the
		// bottom.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.scrollListBy(100000);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag goes to the list's parent, not the list, with dy -400: the finger moves from y
		// 400 up to y 0, and drag then idles one second.
		drag((View) list.getParent(), -400);
	}

	/**
	 * Types the number, starts the search and waits until the result list holds exactly rows
	 * entries. The list returned is the same view that later pages are added to.
	 */
	private static ListView search(OrderSearch screen, String sn, int rows) {
		((EditText) screen.findViewById(R.id.ed_text_order)).setText(sn);
		screen.findViewById(R.id.btn_sousuoorder).performClick();
		return loaded(screen, R.id.sellers1, rows);
	}

	/** The goods rows' return buttons, order by order. */
	private static String buttons(ListView orders) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < orders.getCount(); i++) {
			// Each order row holds its own inner list of goods. getView with no recycled view
			// builds a fresh row, so every goods line is read, even one off screen.
			ListView goods = orders.getAdapter().getView(i, null, orders).findViewById(R.id.listview_allorders_item);
			for (int j = 0; j < goods.getCount(); j++) {
				Button b = goods.getAdapter().getView(j, null, goods).findViewById(R.id.btn_tuihuo);
				// A '+' after a label marks an enabled button, and a bare label means a disabled
				// one. The string this builds can therefore be compared in one assertion.
				s.append(b.getText()).append(b.isEnabled() ? "+ " : " ");
			}
		}
		// trim drops the space left after the last label.
		return s.toString().trim();
	}

	@Test
	public void allOrdersLoadFiveAPageUntilTheLastPage() throws Exception {
		// Four copies plus the four seed orders make eight: a first page of five, then a second
		// page of three.
		addOrders(4);
		AllordersActivity all = tap(openAccount(), R.id.lin_order);
		ListView list = loaded(all, R.id.listview_allorders_list, 5);
		pullUp(list);
		loaded(all, R.id.listview_allorders_list, 8);
		// Row 7, the last one, is the copy with i = 0, the oldest add_time, so rows run newest
		// first across pages.
		assertEquals("202403010000000", text(list.getAdapter().getView(7, null, list), R.id.allorders_number));
		pullUp(list);
		// A pull past the last page leaves PullToRefreshView.orup at 1 and adds no rows.
		assertEquals(1, PullToRefreshView.orup);
		assertEquals(8, list.getCount());
	}

	@Test
	public void ordersShownStayWhenAFurtherPageComesBackEmpty() throws Exception {
		// Six orders: the first page shows five, and the sixth would come on the next page.
		addOrders(2);
		AllordersActivity all = tap(openAccount(), R.id.lin_order);
		ListView list = loaded(all, R.id.listview_allorders_list, 5);
		// meanwhile the orders were cancelled elsewhere
		for (int i = 0; i < 6; i++) {
			// Cancels all six in the store, so the next page brings none of them.
			server.store.list("orders").getJSONObject(i).put("status", "cancelled");
		}
		pullUp(list);
		// No row count changes here to wait on, so the test waits one wall-clock second for the
		// reply to be handled.
		long end = System.currentTimeMillis() + 1000;
		waitFor("the page's reply", () -> System.currentTimeMillis() > end);
		// An empty further page must neither bring up the empty-list image nor clear the five rows
		// already shown.
		assertNull(all.findViewById(R.id.im_daifahuodindan));
		assertEquals(5, list.getCount());
	}

	@Test
	public void goodsRowOpensTheOrderDetails() {
		AllordersActivity all = tap(openAccount(), R.id.lin_order);
		loaded(all, R.id.listview_allorders_list, 4);
		// findViewById returns the first view with tz_order, so this opens the details reached
		// from the first order's row.
		OrderdetailsActivity details = tap(all, R.id.tz_order);
		ListView list = loaded(details, R.id.listView_ordera, 1);
		View d = list.getAdapter().getView(0, null, list);
		// The single detail row shows the first order's number, buyer, seller phone and total, all
		// taken from the seed data.
		assertEquals("2024050110000001", text(d, R.id.dindanhao));
		assertEquals("张三", text(d, R.id.goumairen));
		assertEquals("025-83000001", text(d, R.id.shangjiadianhua));
		assertEquals("83.00", text(d, R.id.xiangqingorder_totalfee));
	}

	@Test
	public void orderSearchFindsByNumberAndKeepsItsHistory() {
		// The search screen opens from the order list's search button.
		OrderSearch search = tap(tap(openAccount(), R.id.lin_order), R.id.btn_sousuo);
		// This prefix matches two seed orders, and the search also records it in the history.
		search(search, "2024042", 2);
		ListView history = search.findViewById(R.id.history);
		// Tapping the search box shows the history list.
		search.findViewById(R.id.ed_text_order).performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		((EditText) search.findViewById(R.id.ed_text_order)).setText("");
		// Tapping the first history entry puts its text back in the box and searches again. Right
		// after the tap have_result1 is still hidden, and the two rows come once the reply is in.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("2024042", text(search, R.id.ed_text_order));
		assertEquals(View.GONE, search.findViewById(R.id.have_result1).getVisibility());
		loaded(search, R.id.sellers1, 2);
		// Clearing the history leaves the list empty the next time the box is tapped.
		search.findViewById(R.id.clear).performClick();
		search.findViewById(R.id.ed_text_order).performClick();
		assertEquals(0, history.getCount());
	}

	@Test
	public void searchPagesOnlyItsOwnResultsAndANewSearchStartsAgain() throws Exception {
		// Seven copies share a prefix that no seed order has, so a search for it pages as 5 rows,
		// then 2.
		addOrders(7);
		OrderSearch search = tap(tap(openAccount(), R.id.lin_order), R.id.btn_sousuo);
		ListView list = search(search, "202403", 5);
		pullUp(list);
		loaded(search, R.id.sellers1, 7);
		pullUp(list);
		assertEquals(1, PullToRefreshView.orup);
		// A different search followed by the first one again must restart at page one. The next
		// pull must then bring the same two rows, with none from the other search mixed in.
		search(search, "2024042", 2);
		search(search, "202403", 5);
		pullUp(list);
		loaded(search, R.id.sellers1, 7);
		for (int i = 0; i < 7; i++) {
			assertTrue(text(list.getAdapter().getView(i, null, list), R.id.allorders_number).startsWith("202403"));
		}
	}

	@Test
	public void returnButtonShowsEachReturnState() throws Exception {
		String[] states = { "0", "-1", "1", "2", "3", "0" };
		for (int i = 0; i < 6; i++) {
			JSONArray goods = server.store.find("orders", "order_id", i < 1 ? "1" : i < 3 ? "2" : i < 4 ? "3" : "4")
					.getJSONArray("goods");
			goods.getJSONObject(i == 2 || i == 5 ? 1 : 0).put("is_check", states[i]);
		}
		ListView list = loaded(tap(openAccount(), R.id.lin_order), R.id.listview_allorders_list, 4);
		// The six labels come in the same order as the states, so each is_check value has its own
		// label, and only "0" leaves the button enabled.
		assertEquals("申请退货+ 处理中 拒绝 退货完成 已完成 申请退货+", buttons(list));
		// the row of a finished return, recycled for goods not yet returned
		ListView goods = list.getAdapter().getView(3, null, list).findViewById(R.id.listview_allorders_item);
		View finished = goods.getAdapter().getView(0, null, goods);
		assertTrue(goods.getAdapter().getView(1, finished, goods).findViewById(R.id.btn_tuihuo).isEnabled());
	}

	/** Picks the second reason and a picture from the gallery. */
	private static void reasonAndPicture(RefundActivity refund) throws Exception {
		refund.findViewById(R.id.tuihuo_yuanyin).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		// The idle lets the reason list lay out, because getChildAt returns only views that have
		// been laid out.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = reasons.findViewById(R.id.refunda_lista);
		list.performItemClick(list.getChildAt(1), 1, 1);
		reasons.findViewById(R.id.guanbi).performClick();
		refund.findViewById(R.id.shangchuantupian).performClick();
		// The upload button opens an alert with a gallery choice. The bitmap is inserted into
		// MediaStore so that the returned content: URI can be read back.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(refund.getContentResolver(),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "broken", "broken"));
		// The result is matched to the intent that the gallery choice just started, so it arrives
		// with the screen's own request code.
		shadowOf(refund).receiveResult(shadowOf(refund).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
	}

	@Test
	public void returnWithReasonAndPictureIsListedInAfterSales() throws Exception {
		AllordersActivity all = tap(openAccount(), R.id.lin_order);
		ListView list = loaded(all, R.id.listview_allorders_list, 4);
		ListView goods = list.getAdapter().getView(3, null, list).findViewById(R.id.listview_allorders_item);
		// The first goods line of row 3 starts a refund request for that line.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_tuihuo).performClick();
		RefundActivity refund = openNext(all);
		// The order list finishes itself once the refund screen opens.
		assertTrue(all.isFinishing());
		waitFor("goods", () -> text(refund, R.id.tuihuo_goodsname).equals("红富士苹果"));
		refund.findViewById(R.id.toast_sumbit).performClick();
		// Submitting before any reason is picked is refused with a toast.
		assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());
		reasonAndPicture(refund);
		assertEquals("收到商品破损/质量问题", text(refund, R.id.textView20));
		refund.findViewById(R.id.toast_sumbit).performClick();
		waitFor("accepted", () -> "退货申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		// After the accepted toast, the refund screen opens the after-sales list. The new return
		// there carries the same label that is_check "-1" gets in the order list.
		CustomerserviceActivity service = openNext(refund);
		ListView rows = loaded(service, R.id.customerlistview, 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("2024041011200004", text(row, R.id.customer_number));
		ListView returned = row.findViewById(R.id.customerlistview2);
		assertEquals("处理中", text(returned.getAdapter().getView(0, null, returned), R.id.ischeckd));
	}

	@Test
	public void returnIsRefusedWithoutPictureBeforeShippingAndWhenAlreadyAsked() throws Exception {
		// Gives order 4's second goods line is_check -1 before the refund screens are built.
		server.store.find("orders", "order_id", "4").getJSONArray("goods").getJSONObject(1).put("is_check", "-1");
		loginSeedUser();
		RefundActivity first = Robolectric.buildActivity(RefundActivity.class, new Intent().putExtra("recid", "5")).setup().get();
		// Closing the reason dialog without tapping a row gets past the reason check, since the
		// refusal that follows is about the missing picture.
		first.findViewById(R.id.tuihuo_yuanyin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.guanbi).performClick();
		first.findViewById(R.id.toast_sumbit).performClick();
		assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());
		// recid 1 and recid 6 each get a reason and a picture, and are then refused by the server
		// with the paired message.
		for (String[] c : new String[][] { { "1", "订单未发货，不能申请退货" }, { "6", "该商品已申请过退货" } }) {
			RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, new Intent().putExtra("recid", c[0]))
					.setup().get();
			reasonAndPicture(refund);
			refund.findViewById(R.id.toast_sumbit).performClick();
			waitFor(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void returnGoesOnAfterARecreateAndAScrolledReasonListButNotWithThePictureGone() throws Exception {
		loginSeedUser();
		ActivityController<RefundActivity> controller = Robolectric.buildActivity(RefundActivity.class,
				new Intent().putExtra("recid", "4")).setup();
		controller.get().findViewById(R.id.tuihuo_yuanyin).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = reasons.findViewById(R.id.refunda_lista);
		// Selecting row 6 scrolls the list, so child indexes no longer equal positions.
		// Subtracting the first visible position maps positions 6 and 5 to their children.
		list.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		list.performItemClick(list.getChildAt(6 - first), 6, 6);
		// Two taps in a row: the later one, at position 5, decides the reason shown.
		list.performItemClick(list.getChildAt(5 - first), 5, 5);
		reasons.findViewById(R.id.guanbi).performClick();
		assertEquals("未按约定时间发货", text(controller.get(), R.id.textView20));

		controller.get().findViewById(R.id.shangchuantupian).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(controller.get().getContentResolver(),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "broken", "broken"));
		// the system recreated the screen while the gallery was open
		RefundActivity refund = controller.recreate().get();
		// Request code 2 reaches the new instance, which must still place the picture, shown 20
		// pixels wide.
		shadowOf(refund).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView picture = refund.findViewById(R.id.shangchuantupian);
		assertEquals(20, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// the picture is deleted from the gallery before the request is sent
		try (Cursor c = refund.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			// The DATA column gives the file behind the content URI. Deleting that file leaves the
			// picture on screen but its source unreadable.
			c.moveToFirst();
			assertTrue(new File(c.getString(0)).delete());
		}
		// The reason list is opened and closed again, so the reason check passes and the refusal
		// comes from the picture that is gone.
		refund.findViewById(R.id.tuihuo_yuanyin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.guanbi).performClick();
		refund.findViewById(R.id.toast_sumbit).performClick();
		assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());
	}
}
