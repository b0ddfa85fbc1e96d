package com.obberel.mrbee.activity.seller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obberel.mrbee.AppTestCase;
import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.Detailed;
import com.obberel.mrbee.activity.goods.GoodsCategory;
import com.obberel.mrbee.activity.goods.GoodsList;
import com.obberel.mrbee.activity.goods.GoodsSearch;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.home.SellerList;
import com.obberel.mrbee.views.MyImgScroll;
import com.obberel.mrbee.views.TabGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SellerDetailedTest extends AppTestCase {

	private static Intent next(SellerDetailed page, Class<?> cls) {
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void brandPageShowsHeaderHotGoodsAndGridAndLeadsToGoodsCategoriesAndSearch() {
		Home home = Robolectric.buildActivity(Home.class,
				new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("current", 1)).setup().get();
		SellerList list = (SellerList) ((TabGroupActivity) home.getCurrentActivity()).getCurrentActivity();
		GridView brands = (GridView) list.findViewById(R.id.sellers);
		waitFor("brand list", () -> brands.getCount() == 4);
		brands.getAdapter().getView(0, null, brands).performClick();
		SellerDetailed page = openNext(list);
		assertEquals("蜂之源", text(page, R.id.textView1));
		waitFor("brand page", () -> text(page, R.id.tv_name).equals("蜂之源"));
		assertEquals("5", text(page, R.id.tv_num));
		assertEquals("专注天然蜂...", text(page, R.id.desc));
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.vb)).getChildCount()); // its is_hot goods
		GridView grid = (GridView) page.findViewById(R.id.goods_grid_view);
		assertEquals(5, grid.getCount());

		grid.getAdapter().getView(4, null, grid).performClick();
		assertEquals("11", next(page, Detailed.class).getStringExtra("goods_id"));
		MyImgScroll hot = (MyImgScroll) page.findViewById(R.id.myvp);
		((View) hot.getAdapter().instantiateItem(hot, 1)).performClick();
		assertEquals("2", next(page, Detailed.class).getStringExtra("goods_id"));
		page.findViewById(R.id.btn_allgoods).performClick();
		assertEquals("1", next(page, GoodsList.class).getStringExtra("masterId"));
		page.findViewById(R.id.tv_tosearch).performClick();
		assertEquals("1", next(page, GoodsSearch.class).getStringExtra("sellerId"));

		page.findViewById(R.id.iv_category).performClick();
		Intent pick = next(page, GoodsCategory.class);
		assertEquals("1", pick.getStringExtra("brand_id"));
		shadowOf(page).receiveResult(pick, 20, new Intent().putExtra("cat_id", "12"));
		Intent goods = next(page, GoodsList.class);
		assertEquals("12", goods.getStringExtra("cat_id"));
		assertEquals("1", goods.getStringExtra("masterId"));
	}
}
