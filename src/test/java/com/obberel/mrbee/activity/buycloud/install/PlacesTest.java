/*
 * Drives the pickup point, delivery address and collection point screens against the server store,
 * checking what each screen shows and what the store holds afterwards. Screens are built one at a
 * time, so returnTo carries a finished child's result back by hand. The helpers wait on adapter
 * counts or a private list, because rows arrive from network replies. Row and dialog indexes rely
 * on the seeded order: district 1 is the one with a single point.
 */
package com.obberel.mrbee.activity.buycloud.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.SelectArea;
import com.obberel.mrbee.activity.goods.SelectCollecting;
import com.obberel.mrbee.activity.goods.SelectCollectingArea;
import com.obberel.mrbee.views.PointManagementAdapter;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlacesTest extends InstallTestCase {

	/** Hands the finished child's result to the screen that started it. */
	private static void returnTo(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult matches the child's starting intent to the request the caller made, then
		// hands over the result code and data the child set before finishing.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks the row of a list screen (SelectArea, SelectCollecting...) once its rows have come. */
	private static void pick(Activity list, int row) {
		ListView lv = list.findViewById(R.id.select_list);
		// Waits until the row exists: pick(area, 1) needs at least two rows.
		waitFor("rows", () -> lv.getAdapter().getCount() > row);
		lv.performItemClick(null, row, row);
	}

	private static View row(ListView list, int i) {
		// A null convert view makes the adapter bind a fresh row, so assertions see the adapter's
		// data for that position whatever the ListView has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	/** Opens the district dialog of the pickup point screen, once its districts have come, and chooses one. */
	private static void chooseDistrict(PointManagementActivity points, int which) throws Exception {
		Field f = PointManagementActivity.class.getDeclaredField("nameList");
		f.setAccessible(true);
		List<?> names = (List<?>) f.get(points);
		// Reads the private nameList by reflection and waits for all four districts before opening
		// the dialog, so the item index picks the seeded district.
		waitFor("districts", () -> names.size() == 4);
		tap(points, R.id.relativeLayout2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void defaultPickupPointIsChosenByDistrictAndPointAndBySearch() throws Exception {
		PointManagementActivity points = open(userSetup(), R.id.lin_management_one);
		waitFor("default point", () -> points.findViewById(R.id.lin_default).getVisibility() == View.VISIBLE);
		assertEquals("玄武区中山路18号", text(points, R.id.tx_dz));
		// Searching before a district is chosen is refused with a toast.
		tap(points, R.id.imageView1);
		assertToast("请选择区");

		ListView list = points.findViewById(R.id.point_list);
		PointManagementAdapter adapter = (PointManagementAdapter) list.getAdapter();
		// District 1 has a single point; clicking it saves it for the user, and the store then
		// records point 3.
		chooseDistrict(points, 1);
		assertEquals("秦淮区", text(points, R.id.textView4));
		waitFor("points", () -> adapter.getCount() == 1);
		assertEquals("夫子庙自提点", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		list.performItemClick(null, 0, 0);
		waitToast("设置成功");
		assertEquals("3", user("1").optString("pickup_point_id"));

		// Back in district 0, its two points load and none is marked current.
		chooseDistrict(points, 0);
		waitFor("points", () -> adapter.getCount() == 2);
		assertNull(adapter.getCurrent());

		// Clears the earlier success toast so the later waitToast cannot pass on it.
		ShadowToast.reset();
		SearchPointManageMent search = open(points, R.id.imageView1);
		type(search, R.id.ed_adress, "无此地");
		tap(search, R.id.bt_search_adress);
		// A keyword that matches nothing shows the empty view instead of the list.
		waitFor("nothing found", () -> search.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
		type(search, R.id.ed_adress, "珠江");
		tap(search, R.id.bt_search_adress);
		ListView found = search.findViewById(R.id.list_adress);
		waitFor("found", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
		// Clicking the one match finishes the search screen with a result, which returnTo
		// delivers; the points screen then saves point 2.
		row(found, 0).performClick();
		returnTo(points, search);
		waitToast("设置成功");
		assertEquals("2", user("1").optString("pickup_point_id"));
	}

	@Test
	public void deliveryAddressesAreListedAddedEditedAndDeleted() throws Exception {
		UserSetUptheActivity setup = userSetup();
		Deliverymanagement addresses = open(setup, R.id.lin_management_two);
		ListView list = addresses.findViewById(R.id.listView1);
		waitFor("addresses", () -> list.getAdapter().getCount() == 1);
		View first = row(list, 0);
		assertEquals("江苏省南京市玄武区长江路100号", ((TextView) first.findViewById(R.id.text_dz)).getText().toString());
		// The seeded address is the default one and shows the indicator.
		assertEquals(View.VISIBLE, first.findViewById(R.id.default_indicate).getVisibility());

		Address add = open(addresses, R.id.btn_add);
		type(add, R.id.edit_name, "李四");
		type(add, R.id.edit_iphone, "13900001111");
		type(add, R.id.edit_yzbm, "210001");
		type(add, R.id.edit_adress, "贡院街1号3#楼");
		SelectArea area = open(add, R.id.relayout_xzq);
		pick(area, 1);
		// Row 1 of the area list sets the district text on the form.
		returnTo(add, area);
		assertEquals("秦淮区", text(add, R.id.text_qu));
		tap(add, R.id.btn_safe);
		waitFor("saved", add::isFinishing);
		assertToast("保存成功");
		// The store is searched by consignee, so the new address is found without knowing its id.
		assertEquals("贡院街1号3#楼", server.store.find("addresses", "consignee", "李四").optString("address"));

		// A fresh list screen fetches again and now finds two addresses, with the new one second.
		Deliverymanagement again = open(setup, R.id.lin_management_two);
		ListView list2 = again.findViewById(R.id.listView1);
		waitFor("addresses", () -> list2.getAdapter().getCount() == 2);
		row(list2, 1).findViewById(R.id.relayout_xq).performClick();
		AddressDetails edit = openNext(again);
		waitFor("address", () -> text(edit, R.id.ed_name).equals("李四"));
		assertEquals("秦淮区", text(edit, R.id.te_area));
		// The space and ampersand check that the edited address reaches the store unchanged.
		type(edit, R.id.edit_adree, "贡院街2号 A&B座");
		tap(edit, R.id.button1);
		waitFor("updated", edit::isFinishing);
		JSONObject saved = server.store.find("addresses", "consignee", "李四");
		assertEquals("贡院街2号 A&B座", saved.optString("address"));
		// The region picked when adding, 102, survives an edit that only changes the address text.
		assertEquals("102", saved.optString("region_id"));

		// The same row is clicked again on the still-open list to open the address for deletion.
		row(list2, 1).findViewById(R.id.relayout_xq).performClick();
		AddressDetails delete = openNext(again);
		waitFor("address", () -> text(delete, R.id.ed_name).equals("李四"));
		tap(delete, R.id.delete);
		waitFor("deleted", delete::isFinishing);
		assertToast("删除成功");
		assertNull(server.store.find("addresses", "consignee", "李四"));
	}

	@Test
	public void requiredAddressFields() {
		loginSeedUser();
		Address add = Robolectric.buildActivity(Address.class).setup().get();
		// Each form leaves one field blank, and each is refused with the same toast before any
		// request, so the toast is checked at once.
		String[][] forms = { { "", "13900001111", "210001", "贡院街1号" }, { "李四", "", "210001", "贡院街1号" },
				{ "李四", "13900001111", "", "贡院街1号" }, { "李四", "13900001111", "210001", "" } };
		for (String[] f : forms) {
			type(add, R.id.edit_name, f[0]);
			type(add, R.id.edit_iphone, f[1]);
			type(add, R.id.edit_yzbm, f[2]);
			type(add, R.id.edit_adress, f[3]);
			tap(add, R.id.btn_safe);
			assertToast("请填写完整");
		}
		// With every field filled but no region picked, the test waits for the region toast, and
		// the store still holds only the seeded address.
		type(add, R.id.edit_adress, "贡院街1号");
		tap(add, R.id.btn_safe);
		waitToast("请选择所在区域");
		assertEquals(1, server.store.list("addresses").length());
	}

	@Test
	public void defaultAddressMark() throws Exception {
		loginSeedUser();
		// Adds a second, non-default address straight into the store, so the details screen loads
		// it by id 2.
		server.store.list("addresses").put(new JSONObject().put("address_id", "2").put("user_id", "1").put("consignee", "李四")
				.put("tel", "13900001111").put("zipcode", "210001").put("region_id", "102").put("district", "秦淮区")
				.put("address", "贡院街1号").put("is_default", "0"));
		AddressDetails second = Robolectric.buildActivity(AddressDetails.class,
				new Intent().putExtra("relayout_xq", "2")).setup().get();
		waitFor("address", () -> text(second, R.id.ed_name).equals("李四"));
		((CheckBox) second.findViewById(R.id.checkbox)).setChecked(true);
		tap(second, R.id.button1);
		waitFor("saved", second::isFinishing);
		// Making address 2 the default clears the flag on address 1.
		assertEquals("0", server.store.find("addresses", "address_id", "1").optString("is_default"));
		assertEquals("1", server.store.find("addresses", "address_id", "2").optString("is_default"));

		Deliverymanagement addresses = Robolectric.buildActivity(Deliverymanagement.class).setup().get();
		ListView list = addresses.findViewById(R.id.listView1);
		waitFor("addresses", () -> list.getAdapter().getCount() == 2);
		// The list marks only the new default row.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.default_indicate).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.default_indicate).getVisibility());

		// Deleting the default address from the still-open details screen moves the default back
		// to address 1.
		tap(second, R.id.delete);
		waitToast("删除成功");
		assertEquals("1", server.store.find("addresses", "address_id", "1").optString("is_default"));
	}

	@Test
	public void collectionPointIsChosenByDistrictAndPointAndSavedOnBack() {
		loginSeedUser();
		Context app = RuntimeEnvironment.getApplication();
		// The screen must be resolvable through the package manager, so it has to be declared as
		// an activity.
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, CollectingManagementActivity.class), 0));
		CollectingManagementActivity collecting = Robolectric.buildActivity(CollectingManagementActivity.class).setup().get();
		waitFor("collection point", () -> text(collecting, R.id.dsdztdian).equals("玄武区中山路18号"));
		assertEquals("玄武区", text(collecting, R.id.dsdmrqu));
		// the same district again keeps the point
		SelectCollectingArea same = open(collecting, R.id.dsdxuanzhequ);
		pick(same, 0);
		returnTo(collecting, same);
		assertEquals("玄武区中山路18号", text(collecting, R.id.dsdztdian));
		SelectCollectingArea area = open(collecting, R.id.dsdxuanzhequ);
		pick(area, 1);
		returnTo(collecting, area);
		assertEquals("秦淮区", text(collecting, R.id.dsdmrqu));
		// A different district replaces both the district and the point text.
		assertEquals("xx服务点", text(collecting, R.id.dsdztdian));
		SelectCollecting point = open(collecting, R.id.relayoutdsdzitidian);
		pick(point, 0);
		returnTo(collecting, point);
		assertEquals("秦淮区贡院街6号", text(collecting, R.id.dsdztdian));
		// The choice is sent on the back key, so the test waits for the screen to finish before
		// reading collection point 3 from the store.
		collecting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor("saved", collecting::isFinishing);
		assertEquals("3", user("1").optString("collection_point_id"));
	}
}
