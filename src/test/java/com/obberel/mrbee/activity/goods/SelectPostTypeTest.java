/*
 * Walks the receiving-mode screen opened from the order screen. It covers pickup points chosen by
 * district or by address search, the recipient edit and the date list, plus door delivery with
 * adding, choosing and editing an address. Child screens are opened with openNext, and their
 * results are fed back with returnResult innermost first, as a user would go back. The helpers
 * open the screen once its defaults have loaded, fetch the district dialog once its rows exist,
 * and click a list row by its text.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.Address;
import com.obberel.mrbee.activity.buycloud.install.SearchPointManageMent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectPostTypeTest extends CheckoutTestCase {

	@Test
	public void pickupPointByDistrictOrSearchWithRecipientAndDate() throws Exception {
		loginSeedUser();
		OrderCheck check = fromCart(addToCart("1", 1, "101"));
		SelectPostType select = open(check);
		// The defaults shown are the seed user's pickup point, recipient and delivery address.
		assertEquals("地址：玄武区中山路18号\n电话：025-84000001", text(select, R.id.tx_addres));
		assertEquals("张三", text(select, R.id.textView4));
		assertEquals("江苏省南京市玄武区长江路100号", text(select, R.id.shsm_layout_text_dz));

		select.findViewById(R.id.re_hidden).performClick();
		// The recipient editor opens prefilled, and saving sends the new name back to this screen.
		ModifyTheUser user = openNext(select);
		assertEquals("张三", text(user, R.id.ed_consignee));
		((EditText) user.findViewById(R.id.ed_consignee)).setText("李四");
		user.findViewById(R.id.btn_bc).performClick();
		returnResult(select, user);
		assertEquals("李四", text(select, R.id.textView4));
		select.findViewById(R.id.wxz_layout).performClick(); // delivery first, then a point from the list
		select.findViewById(R.id.courierlayout).performClick();
		GoodsPointManagementActivity points = openNext(select);
		points.findViewById(R.id.imageView1).performClick();
		// Searching before a district is chosen only shows a toast.
		assertEquals("请选择区", ShadowToast.getTextOfLatestToast());
		pick(districts(points).getListView(), "秦淮区");
		ListView list = points.findViewById(R.id.point_list);
		waitFor("my_dsd_ziti_1.php", () -> list.getAdapter().getCount() == 1);
		// Tapping the row selects it, and the set button returns that point.
		list.performItemClick(null, 0, 0);
		points.findViewById(R.id.but_setzt).performClick();
		returnResult(select, points);
		assertEquals("地址：秦淮区贡院街6号\n电话：025-84000003", text(select, R.id.tx_addres));

		// a point tapped in one district is dropped when another district is picked
		select.findViewById(R.id.courierlayout).performClick();
		points = openNext(select);
		pick(districts(points).getListView(), "秦淮区");
		ListView other = points.findViewById(R.id.point_list);
		waitFor("my_dsd_ziti_1.php", () -> other.getAdapter().getCount() == 1);
		other.performItemClick(null, 0, 0);
		pick(districts(points).getListView(), "玄武区");
		// Waiting for the new district's two rows makes sure the set button acts after the switch.
		waitFor("my_dsd_ziti_1.php", () -> other.getAdapter().getCount() == 2);
		points.findViewById(R.id.but_setzt).performClick();
		returnResult(select, points);
		assertEquals("请选择自提点地址", text(select, R.id.tx_addres));

		select.findViewById(R.id.courierlayout).performClick();
		points = openNext(select);
		pick(districts(points).getListView(), "玄武区");
		points.findViewById(R.id.imageView1).performClick();
		SearchPointManageMent search = openNext(points);
		((EditText) search.findViewById(R.id.ed_adress)).setText("珠江");
		search.findViewById(R.id.bt_search_adress).performClick();
		ListView found = search.findViewById(R.id.list_adress);
		waitFor("my_dsd_search.php", () -> found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).performClick();
		// The search result goes to the points screen, whose own result then reaches this screen.
		returnResult(points, search);
		returnResult(select, points);
		assertEquals("地址：玄武区珠江路88号\n电话：025-84000002", text(select, R.id.tx_addres));


		select.findViewById(R.id.timer).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog row's text is what the screen must show afterwards.
		String date = (String) dates.getListView().getAdapter().getItem(2);
		dates.getListView().performItemClick(null, 2, 2);
		assertEquals(date, text(select, R.id.tx_date));

		select.findViewById(R.id.img_ztinformation).performClick();
		ZtInformation info = openNext(select);
		// The info screen loads its title from the server.
		waitFor("shouhuo_type.php", () -> text(info, R.id.about_tx_biaoti).equals("上门自提说明"));

		select.findViewById(R.id.iv_yes).performClick();
		// Confirming puts the edited recipient into the result, and the order screen shows the
		// point, the mode and the date from it.
		assertEquals("李四", shadowOf(select).getResultIntent().getStringExtra("consignee"));
		returnResult(check, select);
		assertEquals("玄武区珠江路88号", text(check, R.id.tx_quzitidian));
		assertEquals("上门自提", text(check, R.id.tx_kdk));
		assertEquals(date, text(check, R.id.best_time));
	}

	@Test
	public void doorDeliveryAddressAddedPickedAndEdited() throws Exception {
		loginSeedUser();
		// Removing address 1 leaves the user with no delivery address, so the hint shows and the
		// list screen offers to add one.
		server.store.remove("addresses", server.store.find("addresses", "address_id", "1"));
		OrderCheck check = fromCart(addToCart("1", 1, "101"));
		SelectPostType select = open(check);
		assertEquals(View.VISIBLE, select.findViewById(R.id.tishi).getVisibility());
		select.findViewById(R.id.wxz_layout).performClick();
		GoodsDeliverymanagement addresses = openNext(select);
		waitFor("my_address_list.php", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有设置送货上门地址，\n请点击这里设置！", shadowOf(none).getMessage().toString());
		// The neutral button opens the address editor, and idling lets that start take place.
		none.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Address address = openNext(addresses);
		address.findViewById(R.id.relayout_xzq).performClick();
		SelectArea area = openNext(address);
		ListView areas = area.findViewById(R.id.select_list);
		waitFor("my_dsd_district.php", () -> areas.getAdapter().getCount() > 0);
		pick(areas, "秦淮区");
		returnResult(address, area);
		type(address, R.id.edit_name, "王五");
		type(address, R.id.edit_iphone, "13700002222");
		type(address, R.id.edit_yzbm, "210001");
		type(address, R.id.edit_adress, "贡院街1号");
		address.findViewById(R.id.btn_safe).performClick();
		// Saving finishes the editor when the request returns, and its result then goes back
		// through the list screen.
		waitFor("my_address_save.php", address::isFinishing);
		returnResult(addresses, address);
		returnResult(select, addresses);
		assertEquals("江苏省南京市秦淮区贡院街1号", text(select, R.id.shsm_layout_text_dz));

		select.findViewById(R.id.re_courierlayout).performClick();
		GoodsDeliverymanagement again = openNext(select);
		ListView list = again.findViewById(R.id.listView1);
		waitFor("my_address_list.php", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The single address is shown as the default.
		assertEquals(View.VISIBLE, row.findViewById(R.id.default_indicate).getVisibility());
		row.findViewById(R.id.sfmr).performClick();
		String id = server.store.find("addresses", "consignee", "王五").getString("address_id");
		// Tapping sfmr opens the editor for that address, passing its id.
		assertEquals(id, shadowOf(again).getNextStartedActivity().getStringExtra("relayout_xq"));
		// Tapping the row itself picks the address for this screen.
		row.findViewById(R.id.relayout_xq).performClick();
		returnResult(select, again);
		select.findViewById(R.id.re_courierlayout).performClick();
		GoodsDeliverymanagement third = openNext(select);
		ListView rows = third.findViewById(R.id.listView1);
		waitFor("my_address_list.php", () -> rows.getAdapter().getCount() == 1);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.sfmr).performClick(); // the chosen one
		// On a fresh list screen, sfmr on the chosen row starts the editor for a result with
		// request code 110.
		assertEquals(110, shadowOf(third).getNextStartedActivityForResult().requestCode);

		select.findViewById(R.id.iv_yes).performClick();
		returnResult(check, select);
		assertEquals("送货上门", text(check, R.id.tx_kdk));
		assertEquals("江苏省南京市秦淮区贡院街1号", text(check, R.id.tx_quzitidian));
		// Door delivery fills the time with a value marked as the default.
		assertTrue(text(check, R.id.best_time).endsWith("(默认)"));

		// then a pickup point from the list: reopened, the screen keeps that point's district
		SelectPostType pickup = open(check);
		pickup.findViewById(R.id.courierlayout).performClick();
		GoodsPointManagementActivity points = openNext(pickup);
		pick(districts(points).getListView(), "玄武区");
		ListView found = points.findViewById(R.id.point_list);
		waitFor("my_dsd_ziti_1.php", () -> found.getAdapter().getCount() == 2);
		found.performItemClick(null, 0, 0);
		points.findViewById(R.id.but_setzt).performClick();
		returnResult(pickup, points);
		pickup.findViewById(R.id.iv_yes).performClick();
		returnResult(check, pickup);
		SelectPostType reopened = open(check);
		reopened.findViewById(R.id.iv_yes).performClick();
		assertEquals("玄武区", shadowOf(reopened).getResultIntent().getStringExtra("district"));
	}

	/** SelectPostType from the order screen, once its defaults have loaded. */
	private static SelectPostType open(OrderCheck check) {
		// textView5 being non-empty is taken as the sign that the defaults have loaded.
		check.findViewById(R.id.courierlayout).performClick();
		SelectPostType select = openNext(check);
		waitFor("shouhuo_type_choose.php", () -> !text(select, R.id.textView5).isEmpty());
		return select;
	}

	/** The district dialog, once my_dsd_district.php has filled it. */
	private static AlertDialog districts(GoodsPointManagementActivity points) {
		// Each probe opens the dialog, reads its row count and dismisses it so probes don't stack
		// up; once rows exist, a fresh dialog is opened and returned.
		waitFor("my_dsd_district.php", () -> {
			points.findViewById(R.id.relativeLayout2).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			d.dismiss();
			return d.getListView().getCount() > 0;
		});
		points.findViewById(R.id.relativeLayout2).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pick(ListView list, String item) {
		// Clicks every row whose item equals the text, and does nothing, without error, when no
		// row matches.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(item)) {
				list.performItemClick(null, i, i);
			}
		}
	}
}
