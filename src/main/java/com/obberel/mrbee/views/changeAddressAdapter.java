/*
 * Shows a list of saved delivery addresses held in a JSONArray, one row per JSON object, with its
 * address, consignee and tel. A row shows a check image when its address_id matches the
 * application's shown address id, and a default label when is_default is "1". Tapping a row stores
 * its id in MyApplication, returns the address fields to the calling Activity with result code 201
 * and finishes it. Tapping the edit view opens AddressDetails for that id. The context is cast to
 * Activity in both listeners, so it must be one.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.AddressDetails;
import com.obberel.mrbee.activity.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class changeAddressAdapter extends BaseAdapter {
	private MyApplication application;
	
	private Context context;
	private JSONArray data;
	
	/**
	 * The array is replaced without notifyDataSetChanged, so a caller that needs the list to
	 * redraw must call it after this.
	 */
	public void setData(JSONArray data){
		this.data=data;
	};
	
	public changeAddressAdapter(Context context) {
		this.context = context;
		application=(MyApplication) context.getApplicationContext();
		// Starting with an empty array makes getCount return 0 until setData is called.
		data=new JSONArray();
	}
	
	@Override
	public int getCount() {
		return data.length();
	}
	
	@Override
	public Object getItem(int arg0) {
		// opt gives null for an index out of range instead of throwing; getView casts the result
		// to JSONObject, so every entry must be an object.
		return data.opt(arg0);
	}
	
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across setData calls.
		return position;
	}
	
	@Override
	public View getView(int arg0, View converview, ViewGroup arg2) {
		View view;
		// A recycled row is reused, but every text, tag, visibility and listener below is set
		// again, so no state from the previous item survives.
		if (converview == null) {
			view = LayoutInflater.from(context).inflate(R.layout.deliverymanagement_list, null);
		}else{
			view=converview;
		}
		
		final RelativeLayout relayout_xq=(RelativeLayout) view.findViewById(R.id.relayout_xq);
		TextView text_phone=(TextView) view.findViewById(R.id.text_phone);
		TextView text_dz=(TextView) view.findViewById(R.id.text_dz);
		TextView text_name=(TextView) view.findViewById(R.id.textname);
		final ImageView sele=(ImageView) view.findViewById(R.id.imageView1);
		final JSONObject item=(JSONObject) getItem(arg0);
		text_dz.setText(item.optString("address"));//收货地址
		text_name.setText(item.optString("consignee"));//人名
		text_phone.setText(item.optString("tel"));//电话
		// The row's tag holds the address id so the edit listener can read it back at click time.
		relayout_xq.setTag(item.optString("address_id"));//发送id
		// optString gives "" when address_id is absent, so such a row only shows the check if the
		// shown id is also "".
		if (application.getShownAddressId()!=null&&application.getShownAddressId().equals(item.optString("address_id"))) {
			sele.setVisibility(View.VISIBLE);
		}else {
			sele.setVisibility(View.GONE);
		}
		
		View view_write =view.findViewById(R.id.sfmr);
		view_write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// When the tag equals the application's address id, the details screen is started
				// for result with request code 110; any other address is opened with a plain
				// startActivity.
				Intent intent=new Intent(context, AddressDetails.class);
				intent.putExtra("relayout_xq", relayout_xq.getTag().toString());
				
				//如果编辑的默认选中的地址
				if (application.getAddressId()!=null
						&&application.getAddressId().equals(relayout_xq.getTag())) {
					((Activity)context).startActivityForResult(intent, 110);
				}else {
					context.startActivity(intent);
				}
				
				
			}
		});
		
		relayout_xq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only address, tel, consignee and district travel in the result Intent; the
				// chosen address_id reaches the caller through MyApplication instead.
				Intent intent =new Intent();
				intent.putExtra("address", item.optString("address"));
				intent.putExtra("tel", item.optString("tel"));
				intent.putExtra("consignee", item.optString("consignee"));
				//快递部分 用到的小区
				intent.putExtra("district", item.optString("district"));
				
				// Both ids are set to the same value, so on the next bind only this row shows the
				// check image.
				application.setAddressId(item.optString("address_id"));
				application.setShownAddressId(item.optString("address_id"));
				((Activity)context).setResult(201, intent);
				((Activity)context).finish();
			}
		});

		
		TextView defaultIndicator=(TextView) view.findViewById(R.id.default_indicate);
		// A missing is_default gives "", which hides the label.
		if (item.optString("is_default").equals("1")) {
			defaultIndicator.setVisibility(View.VISIBLE);
		}else {
			defaultIndicator.setVisibility(View.GONE);
		}
		
		return view;
	}
	
}
