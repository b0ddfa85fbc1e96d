/*
 * Popup holding a ListView backed by a NormalSpinerAdapter. Callers set the string list, show the
 * popup under an anchor view, and receive the tapped row position through the listener. Because
 * the popup is focusable, it takes key and touch focus while it is shown.
 */
package com.obberel.mrbee.activity.buycloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obberel.mrbee.R;

import java.util.List;

/**
 * Drop-down list of strings; tapping a row closes the popup and reports the row to the listener.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable lets the popup close on an outside touch or the back key; a
		// transparent one keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mListView = (ListView) view.findViewById(R.id.spiner_listview);
		mAdapter = new NormalSpinerAdapter(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	/**
	 * The callers' list is filled after refreshData, so the rows are re-read before showing.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		mAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup is dismissed before the listener runs, so the listener can open another popup
		// or change the screen without this one still showing.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
