/*
 * Opens four goods screens with no further interaction and checks that each has inflated some
 * content, with Classify also checked for one specific view.
 */
package com.obberel.mrbee.activity.goods;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlainScreensTest extends AppTestCase {

	@Test
	public void classifyGoodsChooseAccountAndConfirmOrderOpenWithTheirLayouts() {
		for (Class<? extends Activity> cls : List.of(Classify.class, GoodsChoose.class, Account.class, ConfirmOrder.class)) {
			Activity a = Robolectric.buildActivity(cls).setup().get();
			// The content frame has children only if the activity set a layout during setup.
			assertTrue(cls.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		}
		assertNotNull(Robolectric.buildActivity(Classify.class).setup().get().findViewById(R.id.mg_total));
	}
}
