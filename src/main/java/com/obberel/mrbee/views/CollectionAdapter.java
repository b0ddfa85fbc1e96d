package com.obberel.mrbee.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Shows the caller's set of search terms, one row of the given layout per term. The set is read
 * again on every notifyDataSetChanged, so terms the caller adds or clears show after that call.
 */
public class CollectionAdapter extends BaseAdapter {

	private Context context;
	private int layout;
	private Set<String> set;
	private List<String> items = new ArrayList<String>();

	public CollectionAdapter(Context context, int layout, Set<String> set) {
		this.context = context;
		this.layout = layout;
		this.set = set;
		items.addAll(set);
	}

	@Override
	public void notifyDataSetChanged() {
		items = new ArrayList<String>(set);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView text = findText(convertView);
		if (text != null) {
			text.setText(items.get(position));
		}
		return convertView;
	}

	// 行布局本身是TextView时直接用它，否则用其中第一个TextView
	private TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView text = findText(group.getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
