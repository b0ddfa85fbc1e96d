/*
 * Tests the goods list reached from a brand page. It loads one page per pull-up, stops asking past
 * the last page, narrows to a category picked on the category screen, ends a pull-down refresh on
 * an empty category, and reorders through the sort headers. The helpers read goods ids from the
 * adapter, build a drag from four touch events, scroll to the end before dragging up, and check
 * the pull view's last child as the footer. The category result is handed back by hand with
 * receiveResult, using the intent that started the category screen.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.home.Index;
import com.obberel.mrbee.activity.seller.SellerDetailed;
import com.obberel.mrbee.views.TabGroupActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GoodsListTest extends AppTestCase {

	/** The goods ids the list shows, in order. */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item is a JSONObject, and an item without an id gives an empty string.
			ids.add(((JSONObject) list.getAdapter().getItem(i)).optString("goods_id"));
		}
		return ids;
	}

	/** A finger drag of dy pixels on the view (negative: up). */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// All four events share one timestamp. The drag starts at y 300, moves half way, then to
		// the end, so dy -200 finishes at y 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	/** Scrolls the list to its end, then drags up on the pull view around it. */
	static void pullUp(ListView list, View pull) {
		// Selecting the last row puts the list at its end, and idling lays out that selection
		// before the drag starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pull, -200);
	}

	/** The pull view's footer indicator (its last child) is showing. */
	static boolean footerShown(View pull) {
		ViewGroup g = (ViewGroup) pull;
		// This relies on the footer being the pull view's last child.
		return g.getChildAt(g.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	@Test
	public void brandGoodsPageOnPullUpUntilTheLastAndNarrowToAPickedCategory() {
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("current", 0)).setup().get();
		Index index = (Index) ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
		GridView brands = (GridView) index.findViewById(R.id.sellers);
		waitFor("home page", () -> brands.getAdapter() != null);
		brands.getAdapter().getView(0, null, brands).performClick();
		SellerDetailed brand = openNext(index);
		waitFor("brand page", () -> ((TextView) brand.findViewById(R.id.tv_name)).getText().length() > 0);
		brand.findViewById(R.id.btn_allgoods).performClick();
		GoodsList goods = openNext(brand);
		ListView list = (ListView) goods.findViewById(R.id.goods_list);
		View pull = goods.findViewById(R.id.goods);
		// Page 1 holds four goods. Page 2 adds only goods 11, so a total of 5 means the last page
		// has been reached.
		waitFor("page 1", () -> list.getAdapter().getCount() == 4);
		assertEquals(List.of("1", "2", "9", "10"), ids(list));
		pullUp(list, pull);
		waitFor("page 2", () -> list.getAdapter().getCount() == 5);
		assertEquals("11", ids(list).get(4));
		waitFor("footer closed", () -> !footerShown(pull));
		pullUp(list, pull); // past the last page: nothing more is asked for
		assertEquals(5, list.getAdapter().getCount());
		// No further load was started, so the footer stays hidden.
		assertFalse(footerShown(pull));

		goods.findViewById(R.id.iv_category).performClick();
		// Peeking leaves the started intent in place for openNext and keeps it for the hand-back
		// of the result below.
		Intent pick = shadowOf(goods).peekNextStartedActivityForResult().intent;
		GoodsCategory category = openNext(goods);
		ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.categories);
		waitFor("categories", () -> groups.getExpandableListAdapter() != null);
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount()); // 食品: 蜂蜜, 冲饮
		// The second child of the single group is tapped, and the screen sets result code 20.
		groups.getExpandableListAdapter().getChildView(0, 1, true, null, groups).performClick();
		assertEquals(20, shadowOf(category).getResultCode());
		shadowOf(goods).receiveResult(pick, 20, shadowOf(category).getResultIntent());
		// Only goods 2 belongs to the picked category.
		waitFor("category goods", () -> ids(list).equals(List.of("2")));
	}

	@Test
	public void pullDownOnACategoryWithoutGoodsEndsTheRefresh() {
		Activity goods = Robolectric.buildActivity(GoodsList.class, new Intent(RuntimeEnvironment.getApplication(), GoodsList.class)
				.putExtra("masterId", "1").putExtra("cat_id", "21")).setup().get();
		ViewGroup pull = goods.findViewById(R.id.goods);
		pull(pull, 200);
		// The first child is the refresh header, and GONE means the refresh has ended even though
		// nothing loaded.
		waitFor("refresh ended", () -> pull.getChildAt(0).getVisibility() == View.GONE);
	}

	@Test
	public void sortHeadersSendCodesOneToSixWithTheDirectionFlippingOnASecondTap() {
		Activity goods = Robolectric.buildActivity(GoodsList.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsList.class).putExtra("masterId", "1")).setup().get();
		ListView list = (ListView) goods.findViewById(R.id.goods_list);
		// The default order is the same as the first page of the brand list.
		waitFor("default order", () -> ids(list).equals(List.of("1", "2", "9", "10")));
		// Each row holds the header to tap and the ids expected after the tap. The comments give
		// the sort code each tap sends.
		Object[][] taps = {
				{ R.id.sort_price_group, List.of("2", "11", "1", "10") }, // 1 price up
				{ R.id.sort_price_group, List.of("9", "10", "1", "11") }, // 2 price down
				{ R.id.sort_latest_group, List.of("10", "1", "2", "11") }, // 3 time up
				{ R.id.sort_latest_group, List.of("9", "11", "2", "1") }, // 4 time down
				{ R.id.sort_quantity_group, List.of("9", "1", "2", "11") }, // 5 sales up
				{ R.id.sort_quantity_group, List.of("10", "11", "2", "1") }, // 6 sales down
				{ R.id.sort_price_group, List.of("2", "11", "1", "10") }, // another header starts up again
				{ R.id.sort_default, List.of("1", "2", "9", "10") } };
		for (Object[] tap : taps) {
			goods.findViewById((Integer) tap[0]).performClick();
			// tap[1] is a List, so equals compares the ids element by element.
			waitFor("order " + tap[1], () -> ids(list).equals(tap[1]));
		}
	}
}
