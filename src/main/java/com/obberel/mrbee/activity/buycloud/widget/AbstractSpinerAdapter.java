package com.obberel.mrbee.activity.buycloud.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obberel.mrbee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List behaviour of the spinner popup: one text row per item, showing item.toString().
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, so items the caller adds later show at the next refresh.
	 */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.spiner_item_text);
		text.setText(mObjects.get(pos).toString());
		return convertView;
	}
}
