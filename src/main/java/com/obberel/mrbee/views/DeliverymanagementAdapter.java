/*
 * Lists delivery addresses from a JSONArray, showing address, consignee and tel, plus a default
 * marker when is_default is "1". Tapping a row opens AddressDetails with the row's address_id. If
 * that id matches the address id held by MyApplication, the host Activity starts it for result
 * with request code 110; otherwise it starts it plainly.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.AddressDetails;
import com.obberel.mrbee.activity.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliverymanagementAdapter extends BaseAdapter{
	private Context context;
	private JSONArray data;
	private MyApplication application;
	
	public void setData(JSONArray data){
		this.data = data;		
	}
	
	public DeliverymanagementAdapter(Context context) {
		this.context = context;
		// The application object is cast to MyApplication, so the app must run with that class; it
		// supplies the address id compared in the click handler.
		application = (MyApplication) context.getApplicationContext();
		data = new JSONArray();
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null)
			view = LayoutInflater.from(context).inflate(R.layout.deliverymanagement_list, null);
		
		final RelativeLayout relayout_xq = (RelativeLayout) view.findViewById(R.id.relayout_xq);
		TextView text_phone = (TextView) view.findViewById(R.id.text_phone);
		TextView text_dz = (TextView) view.findViewById(R.id.text_dz);
		//收货人名字
		TextView text_name = (TextView) view.findViewById(R.id.textname);
		
		JSONObject item = (JSONObject) getItem(position);
		text_dz.setText(item.optString("address"));
		text_name.setText(item.optString("consignee"));
		text_phone.setText(item.optString("tel"));
		// The address_id tag is read back in the click handler, both for the extra and for the
		// comparison.
		relayout_xq.setTag(item.optString("address_id"));
		
		relayout_xq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressDetails.class);
				intent.putExtra("relayout_xq", relayout_xq.getTag().toString());
				// The null check comes first, so an unset application address id takes the
				// plain-start branch; the for-result branch needs context to be an Activity.
				if (application.getAddressId() != null && application.getAddressId().equals((String)v.getTag())) {
					((Activity)context).startActivityForResult(intent, 110);
				}else{
					context.startActivity(intent);
				}
			}
		});
		TextView defaultIndicator = (TextView) view.findViewById(R.id.default_indicate);
		// The marker's visibility is set both ways, so a recycled row does not keep it.
		if (item.optString("is_default").equals("1")) {
			defaultIndicator.setVisibility(View.VISIBLE);
		} else {
			defaultIndicator.setVisibility(View.GONE);
		}
		return view;
	}
}
