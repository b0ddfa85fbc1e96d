/*
 * Measures every adapter row and sets the ListView's height to their sum plus the dividers, so the
 * list shows all of its rows without scrolling itself.
 */
package com.obberel.mrbee.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌套在其他列表中的ListView按全部行的高度显示
 */
public class LvHeightUtil {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before layout the list's width is 0, so rows are then measured without a width limit,
		// and wrapping text may measure shorter.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			// Dividers sit only between rows: three 40 px rows with a 2 px divider give 120 + 2 ×
			// 2 = 124 px.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		}
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
}
