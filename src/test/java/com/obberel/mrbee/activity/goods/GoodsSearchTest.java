/*
 * Drives the goods search screen under Robolectric, reached once through the home tab's search
 * entry and otherwise launched directly. One test covers paged results, the count title, price
 * sorting and the empty state. The other checks the stored search history across separate activity
 * instances. Both tests use the search helper, which types into the input box and taps the search
 * button. Both rely on waitFor, because results arrive from the test server asynchronously.
 */
package com.obberel.mrbee.activity.goods;

import static com.obberel.mrbee.activity.goods.GoodsListTest.footerShown;
import static com.obberel.mrbee.activity.goods.GoodsListTest.ids;
import static com.obberel.mrbee.activity.goods.GoodsListTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.home.Index;
import com.obberel.mrbee.views.TabGroupActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GoodsSearchTest extends AppTestCase {

	/**
	 * Typing alone does not search; the button click sends the request, so each call starts a
	 * fresh query with the given word, including the empty word.
	 */
	private static void search(GoodsSearch s, String word) {
		((EditText) s.findViewById(R.id.input_goods)).setText(word);
		s.findViewById(R.id.to_search_goods).performClick();
	}

	/**
	 * Each call builds and sets up a new activity instance, so the history test can check what
	 * survives from one visit to the next.
	 */
	private static ActivityController<GoodsSearch> open() {
		return Robolectric.buildActivity(GoodsSearch.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsSearch.class)).setup();
	}

	@Test
	public void searchFromHomeListsMatchesPageByPageSortsAndTellsWhenNoneMatch() {
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("current", 0)).setup().get();
		// Home hosts tabs as nested activity groups; tab 0, chosen by the "current" extra, holds
		// the Index screen, reached through two getCurrentActivity calls.
		Index index = (Index) ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
		index.findViewById(R.id.tv_tosearch).performClick();
		GoodsSearch s = openNext(index);
		ListView list = (ListView) s.findViewById(R.id.goods);
		View pull = s.findViewById(R.id.refresh_view);
		TextView count = (TextView) s.findViewById(R.id.tv_title);

		// An empty word lists every good: the title reports 11 in total while pages of four
		// arrive, so the adapter grows from 4 to 8 to 11.
		search(s, "");
		waitFor("all goods, page 1", () -> list.getAdapter().getCount() == 4);
		assertEquals("11", count.getText().toString());
		pullUp(list, pull);
		waitFor("page 2", () -> list.getAdapter().getCount() == 8);
		pullUp(list, pull);
		waitFor("page 3", () -> list.getAdapter().getCount() == 11);
		// The third page is short (3 rows, not 4), which should close the loading footer; a
		// further pull must neither add rows nor reopen it.
		waitFor("footer closed", () -> !footerShown(pull));
		pullUp(list, pull);
		assertEquals(11, list.getAdapter().getCount());
		assertFalse(footerShown(pull));

		search(s, "蜂蜜");
		// Ids are compared as an ordered list, so this also pins the server's default order of the
		// four matches.
		waitFor("matches", () -> ids(list).equals(List.of("1", "2", "10", "11")));
		assertEquals("4", count.getText().toString());
		// The price header toggles: the first tap sorts ascending, the second descending, which is
		// the ascending order reversed.
		s.findViewById(R.id.price_layout).performClick();
		waitFor("price up", () -> ids(list).equals(List.of("2", "11", "1", "10")));
		s.findViewById(R.id.price_layout).performClick();
		waitFor("price down", () -> ids(list).equals(List.of("10", "1", "11", "2")));

		search(s, "无此商品");
		// When nothing matches, the empty-state view replaces the results layout instead of
		// showing an empty list.
		waitFor("no result", () -> s.findViewById(R.id.none_goods).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, s.findViewById(R.id.have_goods).getVisibility());
		((EditText) s.findViewById(R.id.input_goods)).setText("无此");
		GoodsListTest.pull(pull, 200); // a pull that finds nothing either ends its refresh
		waitFor("refresh ended", () -> ((ViewGroup) pull).getChildAt(0).getVisibility() == View.GONE);
	}

	@Test
	public void historyKeepsSearchedWordsAcrossVisitsReusesThemAndIsCleared() {
		ActivityController<GoodsSearch> first = open();
		search(first.get(), "蜂蜜");
		search(first.get(), "锅");
		// The empty search is not expected to be recorded, which is why the second visit finds
		// only two words.
		search(first.get(), "");
		first.pause().stop();

		ActivityController<GoodsSearch> second = open();
		GoodsSearch s = second.get();
		ListView history = (ListView) s.findViewById(R.id.history);
		// History stays hidden until the input box is tapped.
		assertEquals(View.GONE, history.getVisibility());
		s.findViewById(R.id.input_goods).performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(2, history.getAdapter().getCount());
		// The stored order of the two words is not asserted, so the test finds whichever row holds
		// the word before clicking it.
		int pot = history.getAdapter().getItem(0).equals("锅") ? 0 : 1;
		history.performItemClick(history.getAdapter().getView(pot, null, history), pot, pot);
		assertEquals("锅", ((EditText) s.findViewById(R.id.input_goods)).getText().toString());
		ListView list = (ListView) s.findViewById(R.id.goods);
		// Picking a history row fills the input, searches again and hides the history list.
		waitFor("searched again", () -> ids(list).equals(List.of("7")));
		assertEquals(View.GONE, history.getVisibility());

		s.findViewById(R.id.input_goods).performClick();
		s.findViewById(R.id.clear).performClick();
		assertEquals(View.GONE, history.getVisibility());
		// Clearing removes the preference key outright, and a fresh visit then lists no words at
		// all.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(s).contains("goods-history"));
		second.pause().stop();
		GoodsSearch third = open().get();
		third.findViewById(R.id.input_goods).performClick();
		assertEquals(0, ((ListView) third.findViewById(R.id.history)).getAdapter().getCount());
	}
}
