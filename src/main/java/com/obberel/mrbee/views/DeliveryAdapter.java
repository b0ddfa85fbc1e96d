/*
 * Lists orders with their goods; each row nests a ListView built by GoodsAdapter, which
 * LvHeightUtil is then called on. setData swaps in a new JSONArray, and getView binds the order
 * fields and tags both btn_fahuo and the order number view with order_id. Pressing btn_fahuo sends
 * delivery_remind.php for that order and toasts the server's msg. Tapping a goods row reads the
 * order id back from the outer row to open OrderdetailsActivity.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.OrderdetailsActivity;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAdapter extends BaseAdapter implements OnClickListener{
	private static final String TAG="DeliveryAdapter";
	private Context context;
	private JSONArray data;
	private FinalBitmap finalBitmap;
	
	/**
	 * Replaces the whole list with the caller's array; nothing is appended here.
	 */
	public void setData(JSONArray data){
		this.data = data;		
	}
	public DeliveryAdapter(Context context) {
		this.context = context;
		data = new JSONArray();
		finalBitmap = FinalBitmap.create(context);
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
			view = LayoutInflater.from(context).inflate(R.layout.delivery_orders_item, null);
		TextView date = (TextView) view.findViewById(R.id.deliver_data);
		TextView ordernumber = (TextView) view.findViewById(R.id.deliver_order_number);
		TextView huodaofukuan = (TextView)view.findViewById(R.id.huodaofukuan);
		TextView ordername = (TextView) view.findViewById(R.id.deliver_order_name);
		TextView totalfee = (TextView) view.findViewById(R.id.deliver_tx_totalfee);
		TextView goodssum = (TextView) view.findViewById(R.id.deliver_tx_goodssum);
		Button btn_fahuo = (Button) view.findViewById(R.id.btn_fahuo);
		// The adapter itself handles the button, so onClick tells orders apart only by the tag set
		// below.
		btn_fahuo.setOnClickListener(this);
		JSONObject item = (JSONObject) getItem(position);
		
		if (item.optString("pay_id").equals("3")) {
			huodaofukuan.setVisibility(View.VISIBLE);
		} else {
			huodaofukuan.setVisibility(View.GONE);
		}
		// order_id is set as the tag on every bind, so a recycled button sends the id of the row
		// it now shows.
		btn_fahuo.setTag(item.optString("order_id"));
		date.setText(item.optString("order_time"));
		ordernumber.setText(item.optString("order_sn"));
		ordername.setText(item.optString("brand_name"));
		totalfee.setText(item.optString("total_fee"));
		goodssum.setText(item.optString("goods_sum"));
		String status = item.optString("pay_status");
		// GoodsAdapter's click handler reads this tag to find the order to open.
		ordernumber.setTag(item.optString("order_id"));
		
		ListView listView = (ListView) view.findViewById(R.id.delivery_list_item);
		// optJSONArray returns null when goods_info is absent; the row then shows no goods.
		JSONArray jsonArray = item.optJSONArray("goods_info");
		GoodsAdapter adapter = new GoodsAdapter(jsonArray != null ? jsonArray : new JSONArray());
		listView.setAdapter(adapter);
		LvHeightUtil.setListViewHeightBasedOnChildren(listView);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only btn_fahuo is handled; its tag is read with toString, which works because getView
		// sets it for every row.
		switch (v.getId()) {
		case R.id.btn_fahuo:
			ServiceUtil.afinalHttpGetArray("delivery_remind.php?order_id="+v.getTag().toString(), new Callback() {
				  
				@Override
				public void done(Object data) {
					// The reply is read as a JSONObject and its msg is shown as a short toast; no
					// list refresh follows.
					JSONObject json = (JSONObject) data;
					Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}, context);
			break;
		}
	}
	
	
	/**
	 * Goods list for one order, sharing context and finalBitmap with the outer adapter; unlike the
	 * AllordersAdapter version, it has no refund button.
	 */
	class GoodsAdapter extends BaseAdapter{
		private JSONArray goodsinfo;
		public GoodsAdapter(JSONArray jsonArray) {
			goodsinfo = jsonArray;
			Log.d(TAG, "goods"+jsonArray.toString());
		}

		@Override
		public int getCount() {
			return goodsinfo.length();
		}

		@Override
		public Object getItem(int position) {
			return goodsinfo.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view==null){
				view = LayoutInflater.from(context).inflate(R.layout.paymen_list, null);
			}
			final LinearLayout tz_order = (LinearLayout) view.findViewById(R.id.tz_order);
			tz_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Climbs three parents from the goods container to the outer row holding
					// deliver_order_number, so this count depends on how delivery_orders_item and
					// paymen_list are nested.
					View view = (View) tz_order.getParent().getParent().getParent();
					//订单id
					TextView text_id = (TextView) view.findViewById(R.id.deliver_order_number);					
					//订单详情
					Intent intent = new Intent(context, OrderdetailsActivity.class);
					intent.putExtra("orderid", text_id.getTag().toString());
					context.startActivity(intent);
				}
			});
			TextView goodsSname = (TextView) view.findViewById(R.id.tx_goodsname);
			TextView goodsSattr = (TextView) view.findViewById(R.id.tx_goodsattr);
			ImageView goodsthumb = (ImageView) view.findViewById(R.id.im_goodsthumb);
			TextView goodsSprice = (TextView) view.findViewById(R.id.tx_goodsprice);
			TextView goodsNumber = (TextView) view.findViewById(R.id.tx_goodsnumber);
			JSONObject item = (JSONObject) getItem(position);
			goodsSname.setText(item.optString("goods_name"));
			goodsSattr.setText(item.optString("goods_attr"));
			goodsSprice.setText(item.optString("goods_price"));
			goodsNumber.setText(item.optString("goods_number"));
			finalBitmap.display(goodsthumb, item.optString("goods_thumb"));
			return view;
		}
		
	}
}
