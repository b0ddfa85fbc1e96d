/*
 * Shows a list of orders in which each row holds an inner ListView of that order's goods, built by
 * the nested GoodsAdapter. The outer adapter keeps the orders in one JSONArray, which setData
 * appends to and resetData replaces. getView binds the order fields, tags views with the order id,
 * and calls LvHeightUtil on the inner list. Taps go through onClick: the comment control opens
 * CommentActivity, and the delete case asks for confirmation, calls order_delete.php, shows the
 * server's msg and calls bindDate on the host. Goods rows open order details, or RefundActivity,
 * depending on is_check.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obberel.mrbee.activity.buycloud.myaccount.AllordersActivity;
import com.obberel.mrbee.activity.buycloud.myaccount.CommentActivity;
import com.obberel.mrbee.activity.buycloud.myaccount.OrderdetailsActivity;
import com.obberel.mrbee.activity.buycloud.myaccount.RefundActivity;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllordersAdapter extends BaseAdapter implements OnClickListener{
	private static final String TAG="AllordersAdapter";
	private Context context;
	/**
	 * Orders shown by the outer list, one JSONObject per row; it starts empty, so getCount is 0
	 * before any data arrives.
	 */
	private JSONArray data;
	/**
	 * Image loader shared by every GoodsAdapter row to fill goods thumbnails.
	 */
	private FinalBitmap finalBitmap;
	
	/**
	 * Appends rather than replaces: each incoming element is written at the next index after the
	 * current end. With 3 stored orders and 2 incoming, len is 5 and start is 3, so index 3 gets
	 * incoming[0] and index 4 gets incoming[1]. A JSONException from put is only printed, and the
	 * loop goes on.
	 */
	public void setData(JSONArray data){
		int len = data.length() + this.data.length();
        int start = this.data.length();
        for (int i = start; i < len; i++) {
            try {
                this.data.put(i, data.opt(i - start));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		
	}
	
	/**
	 * Keeps the caller's array object itself, so later appends through setData write into that
	 * same array.
	 */
	public void resetData(JSONArray data){
		this.data = data;		
	}
	
	public AllordersAdapter(Context context) {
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
		// A new allorders_list row is inflated only when convertView is null; otherwise a recycled
		// row is reused, so every field below is set again for each position.
		if(view==null)
			view = LayoutInflater.from(context).inflate(R.layout.allorders_list, null);
		TextView date = (TextView) view.findViewById(R.id.allorders_data);
		TextView ordernumber = (TextView) view.findViewById(R.id.allorders_number);
		TextView huodaofukuan = (TextView)view.findViewById(R.id.huodaofukuan);
		TextView ordername = (TextView) view.findViewById(R.id.allorders_name);
		TextView totalfee = (TextView) view.findViewById(R.id.allorders_totalfee);
		TextView goodssum = (TextView) view.findViewById(R.id.allorders_goodssum);
		TextView toComment = (TextView) view.findViewById(R.id.to_comment);
		Button button = (Button) view.findViewById(R.id.btn_pay);
		// Each element is cast to JSONObject; optString gives an empty string for missing keys
		// rather than null.
		JSONObject item = (JSONObject) getItem(position);
		
		// The huodaofukuan label is shown only when pay_id is exactly "3" and hidden otherwise, so
		// a recycled row never keeps the previous order's state.
		if (item.optString("pay_id").equals("3")) {
			huodaofukuan.setVisibility(View.VISIBLE);
		} else {
			huodaofukuan.setVisibility(View.GONE);
		}
		date.setText(item.optString("order_time"));
		ordernumber.setText(item.optString("order_sn"));
		ordername.setText(item.optString("brand_name"));
		totalfee.setText(item.optString("total_fee"));
		goodssum.setText(item.optString("goods_sum"));
		String status = item.optString("pay_status");
		
			// GoodsAdapter's click handler climbs from a goods row up to this row and reads this
			// tag to open order details.
			ordernumber.setTag(item.optString("order_id"));
			// onClick reads the order id from the comment control's tag
			toComment.setTag(item.optString("order_id"));
			toComment.setOnClickListener(this);
		// A fresh GoodsAdapter is built on every bind, and LvHeightUtil runs after setAdapter, so
		// it works on this row's goods rather than those of the row's previous order.
		ListView listView = (ListView) view.findViewById(R.id.listview_allorders_item);
		JSONArray jsonArray = item.optJSONArray("goods_info");
		// optJSONArray returns null when goods_info is missing or not an array; the row then
		// shows no goods.
		GoodsAdapter adapter = new GoodsAdapter(jsonArray != null ? jsonArray : new JSONArray());
		listView.setAdapter(adapter);
		LvHeightUtil.setListViewHeightBasedOnChildren(listView);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id other than to_comment or btn_delete does
		// nothing.
		switch (v.getId()) {
		case R.id.to_comment:
			Intent intent = new Intent(context, CommentActivity.class);
			// Concatenation turns the tag into a String for the order extra.
			intent.putExtra("order", "" + v.getTag());//订单id
			context.startActivity(intent);
			break;
		case R.id.btn_delete:
			// The delete request is sent only from the positive button of this dialog; the
			// negative button just dismisses it.
			new AlertDialog.Builder(context) 
			.setTitle("提示") 
			.setMessage("确认删除订单？") 
			.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			  @Override
			public void onClick(DialogInterface dialog, int which) { 
				// Reads the order id from the clicked view's tag; the cast requires that tag to be
				// a String.
				final String order_id = (String) v.getTag();
				//删除订单
				ServiceUtil.afinalHttpGetArray("order_delete.php?order_id="+order_id+"&user_id="+User.getuser().getUserid(), new Callback() {
					  
					@Override
					public void done(Object data) {
						Log.d(TAG, data.toString());
						// The reply is read as a JSONObject and its msg is toasted; bindDate is
						// then called on the host, which must be an AllordersActivity or the cast
						// fails.
						JSONObject json = (JSONObject) data;
							Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
						((AllordersActivity) context).bindDate();
					}
				}, context);
			  } 
			}) 
			.setNegativeButton("取消", null) 
			.create() 
			.show(); 
			break;
		}
	}
	
	
	/**
	 * Adapts one order's goods_info array for the inner ListView, using context and finalBitmap
	 * from the enclosing adapter.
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
					// Climbs four parents from the goods container to the outer order row, whose
					// allorders_number tag holds the order id; this count depends on how
					// allorders_list and paymen_list are nested.
					View view = (View) tz_order.getParent().getParent().getParent().getParent();
					//订单id
					TextView text_id = (TextView) view.findViewById(R.id.allorders_number);					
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
			// item is final so the refund listener below can read its rec_id.
			final JSONObject item = (JSONObject) getItem(position);
			goodsSname.setText(item.optString("goods_name"));
			goodsSattr.setText(item.optString("goods_attr"));
			goodsSprice.setText(item.optString("goods_price"));
			goodsNumber.setText(item.optString("goods_number"));
			Button btn = (Button) view.findViewById(R.id.btn_tuihuo);
			// is_check picks the button state: "0" enables a refund request, while "-1", "1", "2"
			// and "3" each show a disabled label. Any other value leaves the button's visibility,
			// text, enabled state and listener as they were, which on a recycled row means the
			// previous goods' state.
			String is_check = item.optString("is_check");
			if (is_check != null && is_check.equals("0")) {
				btn.setVisibility(View.VISIBLE);
				btn.setText("申请退货");
				btn.setEnabled(true);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, RefundActivity.class);
						intent.putExtra("recid",item.optString("rec_id"));
						// Opens RefundActivity with the goods' rec_id through ViewHelper and then
						// finishes the host, so context must be an Activity.
						ViewHelper.start((Activity) context, intent);
						((Activity) context).finish();
					}
				});
			} else if(is_check != null && is_check.equals("-1")){
				btn.setVisibility(View.VISIBLE);
				btn.setText("处理中");
				btn.setEnabled(false);
			}else if(is_check != null && is_check.equals("1")){
				btn.setVisibility(View.VISIBLE);
				btn.setText("拒绝");
				btn.setEnabled(false);
			}else if(is_check != null && is_check.equals("2")){
				btn.setVisibility(View.VISIBLE);
				btn.setText("退货完成");
				btn.setEnabled(false);
			}else if(is_check != null && is_check.equals("3")){
				btn.setVisibility(View.VISIBLE);
				btn.setText("已完成");
				btn.setEnabled(false);
			}
			// The thumbnail is loaded through the shared FinalBitmap from the item's goods_thumb
			// value.
			finalBitmap.display(goodsthumb, item.optString("goods_thumb"));
			return view;
		}
		
	}

}
