/*
 * Shows pickup-point search results and hands the tapped one back to the screen that opened this
 * one. Each row shows title, address and tel. A click puts address and tel into a result intent
 * with code 10 and finishes the hosting activity.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obberel.mrbee.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListAdapter extends BaseAdapter{

	private Context context;
	private JSONArray data;
	
	public SearchListAdapter(Context context) {
		this.context = context;
		this.data = new JSONArray();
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
	/**
	 * Replaces the array without notifying the list, so the caller must refresh the view.
	 */
	public void setData(JSONArray data){
		this.data = data;
	}
	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.point_search_list, null);
		final JSONObject item = ((JSONObject)getItem(i));
		TextView district = (TextView)convertView.findViewById(R.id.district);
		TextView ziti = (TextView)convertView.findViewById(R.id.ziti);
		TextView tel = (TextView)convertView.findViewById(R.id.tel);
		district.setText(item.optString("title"));
		ziti.setText(item.optString("address"));
		tel.setText(item.optString("tel"));
		// The listener re-reads position i when it fires, so it uses whatever array setData holds
		// at that moment. context must be an Activity, since it is cast to set the result and
		// finish.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("address", ((JSONObject)getItem(i)).optString("address"));
				intent.putExtra("tel", ((JSONObject)getItem(i)).optString("tel"));
				((Activity)context).setResult(10, intent);
				((Activity)context).finish();
				
			}
		});
		return convertView;
	}

}
