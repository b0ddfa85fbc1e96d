package com.obberel.mrbee.activity.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SellerSearchTest extends AppTestCase {

	private static ActivityController<SellerSearch> open() {
		return Robolectric.buildActivity(SellerSearch.class,
				new Intent(RuntimeEnvironment.getApplication(), SellerSearch.class)).setup();
	}

	private static void search(SellerSearch s, String word) {
		((EditText) s.findViewById(R.id.input_seller)).setText(word);
		s.findViewById(R.id.to_search_seller).performClick();
	}

	@Test
	public void brandSearchListsMatchesOpensTheBrandAndKeepsTheWords() {
		ActivityController<SellerSearch> c = open();
		SellerSearch s = c.get();
		ListView list = (ListView) s.findViewById(R.id.sellers);
		search(s, "蜂");
		waitFor("result", () -> list.getAdapter().getCount() == 1);
		assertEquals("1", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("蜂之源", ((TextView) row.findViewById(R.id.sellerName)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(SellerDetailed.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("sellerId"));
		assertEquals("蜂之源", it.getStringExtra("brand_name"));

		search(s, "无此品牌");
		waitFor("no result", () -> s.findViewById(R.id.none_result).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, s.findViewById(R.id.have_result).getVisibility());
		c.pause().stop();
		SellerSearch again = open().get();
		again.findViewById(R.id.input_seller).performClick();
		assertEquals(2, ((ListView) again.findViewById(R.id.history)).getAdapter().getCount());
	}
}
