/*
 * Lists pickup points from a JSONArray and marks at most one row as chosen with a radio drawable.
 * setCurrent stores the chosen position in current, and getCurrent reads that row back as a
 * JSONObject.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointManagementAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	/**
	 * -1 means nothing is chosen, and getCurrent then returns null, because optJSONObject gives
	 * null for an out-of-range index.
	 */
	private int current = -1;

	public PointManagementAdapter(Context context) {
		this.context = context;
		data = new JSONArray();
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int arg0) {
		return data.opt(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pointmanage_listview, null);
		}
		TextView tx_dz = (TextView) convertView.findViewById(R.id.tx_dz);
		TextView tx_tel = (TextView) convertView.findViewById(R.id.tx_tel);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		final JSONObject item = (JSONObject) getItem(position);
		tx_dz.setText(item.optString("address"));
		tx_tel.setText(item.optString("tel"));
		title.setText(item.optString("title"));
		ImageView xz = (ImageView) convertView.findViewById(R.id.xz);
		// Each recycled row is set to either selected or normal, so a stale mark cannot carry
		// over. setCurrent does not notify the list, so the mark moves only on the next redraw.
		if (current == position) {
			xz.setBackgroundResource(R.drawable.pop_radio_selected);
		} else {
			xz.setBackgroundResource(R.drawable.pop_radio_normal);
		}
		return convertView;
	}

	public void setCurrent(int _current) {
		current = _current;
	}

	public JSONObject getCurrent() {
		return data.optJSONObject(current);
	}
}
