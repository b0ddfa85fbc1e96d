package com.obberel.mrbee.activity.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.ReplyServer;

import org.json.JSONObject;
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
	public void brandSearchListsMatchesOpensTheBrandAndKeepsTheWords() throws Exception {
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

		// a reply without the brand object reads as no result
		try (ReplyServer other = new ReplyServer("brand_search.php", new JSONObject().put("res", "false"))) {
			search(again, "蜂");
			long end = System.currentTimeMillis() + 500;
			waitFor("reply handled", () -> other.bodies.size() == 1 && System.currentTimeMillis() > end);
			assertEquals(View.VISIBLE, again.findViewById(R.id.none_result).getVisibility());
		}

		// a pull-down whose reply has no matching brands closes its header
		((EditText) again.findViewById(R.id.input_seller)).setText("无此品牌");
		ViewGroup pull = again.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
		waitFor("header closed", () -> pull.getChildAt(0).getVisibility() == View.GONE);
	}
}
