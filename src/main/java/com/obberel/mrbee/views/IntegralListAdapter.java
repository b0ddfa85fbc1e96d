/*
 * Adapter over a JSONArray of records. Each record's desc, time and integral values go into the
 * three text views of one recycled row. The array is kept by reference, so changes to it show
 * after notifyDataSetChanged.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obberel.mrbee.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云币明细列表：每条记录一行，显示说明、时间和云币数。
 */
public class IntegralListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;

	public IntegralListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an index outside the array instead of throwing.
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_list_item, parent, false);
		}
		TextView desc = (TextView) convertView.findViewById(R.id.integral_desc);
		TextView time = (TextView) convertView.findViewById(R.id.integral_time);
		TextView num = (TextView) convertView.findViewById(R.id.integral_num);
		JSONObject item = data.optJSONObject(position);
		// optString gives an empty string for a missing key, so an incomplete record shows blank
		// fields.
		desc.setText(item.optString("desc"));
		time.setText(item.optString("time"));
		num.setText(item.optString("integral"));
		return convertView;
	}
}
