/*
 * Feeds a grid of brands from a JSONArray of objects with brand_name, brand_logo and brand_id.
 * Each cell shows the name and a logo, which is either a drawable resource id or an image loaded
 * through FinalBitmap. Tapping a cell whose id is "-1" switches Home's tab host to tab 1. Any
 * other id except "0" opens SellerDetailed with that id and the brand name. appendData and setData
 * change the rows without redrawing, so callers follow them with notifyDataSetChanged, as
 * SellerList does.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.seller.SellerDetailed;
import com.obberel.mrbee.activity.utils.JsonUtils;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerListAdapter extends BaseAdapter{
	
	private Context context;
	private JSONArray data;
	private FinalBitmap finalBitmap;
	
	public SellerListAdapter(Context context,JSONArray data){
		this.context = context;
		this.data = data;
		this.finalBitmap = FinalBitmap.create(context);
		this.finalBitmap.configLoadfailImage(R.drawable.default_seller);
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.home_index_griditem_seller, null);
		}
		
		// Every element is cast to JSONObject, so the array must hold only objects.
		final JSONObject value = (JSONObject) getItem(position);
		
		TextView textView = (TextView) contentView.findViewById(R.id.text_item);
		ImageView img = (ImageView) contentView.findViewById(R.id.image_item);
		
		textView.setText(value.optString("brand_name"));

		String brand_logo = value.optString("brand_logo");
		
		// A logo that is not an integer drawable id (an http: or https: address, or empty) loads
		// through finalBitmap and shows default_seller on failure.
		if(!brand_logo.matches("[0-9]+")){
			finalBitmap.display(img, brand_logo);
		}else{
			// A digits-only logo such as "123" is used directly as a resource id.
			img.setImageResource(Integer.parseInt(brand_logo));
		}
		
		// The tag carries the brand id, so the click listener reads it from the tapped view. A
		// missing brand_id gives "", which is neither "-1" nor "0" and therefore opens
		// SellerDetailed.
		contentView.setTag(value.optString("brand_id"));
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = v.getTag().toString();
				
				if (id.equals("-1")) { 
					// 全部
					Activity act = (Activity) context;
					// The activity's grandparent is cast to Home, so the context must be an
					// activity nested two levels inside Home.
					Home home = (Home) act.getParent().getParent();
					home.tabHost.setCurrentTab(1);
					
				}else if (!id.equals("0")) {
					Intent intent = new Intent(context, SellerDetailed.class);
					intent.putExtra("sellerId", id);
					intent.putExtra("brand_name", ((JSONObject) getItem(position)).optString("brand_name"));
					context.startActivity(intent);
				}
			}
		});
		
		return contentView;
	}
	
	/**
	 * 增加数据
	 * @param data
	 */
	public void appendData(JSONArray data){
		// Relies on JsonUtils.concat adding the items to this.data, since its return value is not
		// kept.
		JsonUtils.concat(this.data, data);
	}
	
	public void setData(JSONArray data){
		// Replaces the array outright, so rows already shown go away after the next
		// notifyDataSetChanged.
		this.data = data;
	}
}
