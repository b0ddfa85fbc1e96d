/*
 * Lays out the views supplied by a GridAdapter inside a GridLayout, giving each cell a
 * screen-width share per column and a light grey background.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;

public class MyGridView extends GridLayout {
	private static final String TAG = "MyGridView";
	private GridAdapter adapter;
	private Context context;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAdapter(GridAdapter adapter) {
		this.adapter = adapter;
		initView();
	}

	/**
	 * Each cell's width is the display width divided by getColumnCount, so the column count must
	 * be set first. Cells are appended after any already present, since nothing is removed first.
	 */
	private void initView() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = adapter.getView(i);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			LayoutParams params = new LayoutParams(new ViewGroup.LayoutParams(
					wm.getDefaultDisplay().getWidth() / getColumnCount(),
					LayoutParams.WRAP_CONTENT));
			params.setMargins(10, 130, 130, 10);
			view.setLayoutParams(params);
			view.setBackgroundColor(Color.parseColor("#eeeeee"));

			addView(view);
		}
	}

}
