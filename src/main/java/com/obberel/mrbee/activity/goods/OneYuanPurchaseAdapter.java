/*
 * Adapts a JSONArray of goods objects to grid cells. Each cell shows an image loaded through
 * FinalBitmap from goods_img, along with goods_name and shop_price, and a tap opens Detailed with
 * the goods_id. setData replaces the held array and append copies new items onto its end; callers
 * then call notifyDataSetChanged.
 */
package com.obberel.mrbee.activity.goods;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 商品列表内容适配器1
 * 
 */
public class OneYuanPurchaseAdapter extends BaseAdapter{
	private FinalBitmap finalBitmap;//加载图片
	private Context context;
	private JSONArray data;
	
	public OneYuanPurchaseAdapter(Context context,JSONArray data){
		finalBitmap = FinalBitmap.create(context);
		this.context = context;
		this.data = data;
	}
	public void setData(JSONArray data){
		this.data = data;
	}
	public void append(JSONArray data){
		// Copies into the held array in place. For example, holding 4 items and adding 3 gives
		// total 7 and index 4, so positions 4 to 6 receive items 0 to 2.
		int total = data.length()+this.data.length(),index = this.data.length();
		for(int i=index;i<total;i++){
			try {
				this.data.put(i, data.opt(i-index));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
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
		 // A recycled cell is reused and only a null convertView is inflated.
		 if(convertView==null) {  
		     convertView=LayoutInflater.from(context).inflate(R.layout.home_index_griditem_days, null);  
		 }
		 // The cast expects every element to be a JSONObject.
		 JSONObject object = (JSONObject)getItem(position);
		 ImageView imageview_product = (ImageView)convertView.findViewById(R.id.image_day);//商品图片;
		 finalBitmap.display(imageview_product, (object.optString("goods_img")));
		 TextView textview_title_name = (TextView)convertView.findViewById(R.id.text_dayinfo);
		 TextView text_price = (TextView)convertView.findViewById(R.id.text_price);
		 textview_title_name.setText(object.optString("goods_name"));
		 text_price.setText("￥ "+object.optString("shop_price"));
		 // goods_id is set as the tag on every call because a recycled cell still carries the
		 // previous item's tag, and the click listener reads the id from it.
		 convertView.setTag((object.optString("goods_id")));
		
		 convertView.setOnClickListener(new OnClickListener() {     //转到商品详情
			@Override
		    public void onClick(View v) {
				Intent intent = new Intent(context,Detailed.class);
				intent.putExtra("goods_id",v.getTag().toString());
				context.startActivity(intent);
		    }
		});
		return convertView;
	}

}
