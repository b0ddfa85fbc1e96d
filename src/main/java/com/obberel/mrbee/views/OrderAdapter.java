/*
 * Lists a user's orders, each row holding a nested list of that order's goods, and lets the user
 * pay for or cancel an order. getView binds one order object from the array given to setData,
 * stores its order_id as a view tag, and gives the nested ListView a GoodsAdapter built from
 * goods_info. The pay button sends the order to the server and then either shows the server's
 * message or opens OrderPayment. Cancelling goes through onClick, a confirm dialog and a delete
 * request, after which the hosting PaymentActivity reloads its data.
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
import com.obberel.mrbee.activity.buycloud.myaccount.PaymentActivity;
import com.obberel.mrbee.activity.goods.OrderPayment;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private JSONArray data;
	private FinalBitmap finalBitmap;

	private static final String TAG = "OrderAdapter";
	/**
	 * Swaps the whole array without calling notifyDataSetChanged, so the caller must trigger the
	 * redraw.
	 */
	public void setData(JSONArray data) {
		this.data = data;
	}

	public OrderAdapter(Context context) {

		this.context = context;
		this.data = new JSONArray();
		finalBitmap = FinalBitmap.create(context);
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
	 * Rows are recycled through convertView, so every text, tag and listener is set again on each
	 * call, not only after inflation.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.payment_list_item, null);

		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView ordernumber = (TextView) convertView
				.findViewById(R.id.order_number);
		TextView ordername = (TextView) convertView
				.findViewById(R.id.order_name);
		TextView totalfee = (TextView) convertView.findViewById(R.id.tx_totalfee);
		TextView goodssum = (TextView) convertView.findViewById(R.id.tx_goodssum);
		
		final JSONObject item = (JSONObject)getItem(position);
		date.setText(item.optString("order_time"));
		ordernumber.setText(item.optString("order_sn"));
		ordername.setText(item.optString("brand_name"));
		totalfee.setText(item.optString("total_fee"));
		goodssum.setText(item.optString("goods_sum"));
		String pay_status = item.optString("pay_status");
		// The order id is kept on the order number view so a goods row's click handler can find it
		// by walking up the view tree.
		ordernumber.setTag(item.optString("order_id"));
		convertView.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		Button btn_quxiao = (Button)convertView.findViewById(R.id.btn_quxiao);
		
		
		Button btn_pay = (Button)convertView.findViewById(R.id.btn_pay);
		
		// A new listener on each bind captures this row's item, so a recycled row never acts on a
		// previously shown order.
		btn_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The reply is read as a JSONObject. When is_paid is true, only msg is shown;
				// otherwise url goes to OrderPayment, and context must be an Activity for that
				// cast.
				ServiceUtil.afinalHttpGetArray("order_pay.php?order_id="+item.optString("order_id"), new Callback() {
					
					@Override
					public void done(Object result) {
						JSONObject json = (JSONObject)result;
						if (json.optBoolean("is_paid")) {
							Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(context,OrderPayment.class);
							intent.putExtra("url", json.optString("url"));
							ViewHelper.start((Activity)context, intent);
						}
					}
				}, context);
			}
		});
		
		// Cancel uses the adapter itself as the listener, so the order id travels in the button's
		// tag and is read back in onClick.
		btn_quxiao.setTag(item.optString("order_id"));
		btn_quxiao.setOnClickListener(this);
		ListView goods = (ListView) convertView.findViewById(R.id.goods_item);
		// goods_info must be a JSONArray; otherwise optJSONArray returns null and the GoodsAdapter
		// constructor throws when it logs the array.
		goods.setAdapter(new GoodsAdapter(item.optJSONArray("goods_info")));
		LvHeightUtil.setListViewHeightBasedOnChildren(goods);

		return convertView;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_quxiao:
			// The button labelled 确定 is set as the negative button and is the one that sends the
			// delete request; the positive 取消 button has a null listener and only closes the
			// dialog.
			new AlertDialog.Builder(context).setTitle("提示")
			.setMessage("确认取消订单？").setPositiveButton("取消", null)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String order_id = (String)view.getTag();
					// Sends the order id from the tag and the current user's id. The reply's msg
					// is shown, then bindDate is called, so context must be a PaymentActivity.
					ServiceUtil.afinalHttpGetArray("order_delete.php?order_id="+order_id+"&user_id="+User.getuser().getUserid(), new Callback() {
						
						@Override
						public void done(Object result) {
							Log.d(TAG, result.toString());
							Toast.makeText(context, ((JSONObject)result).optString("msg"), Toast.LENGTH_SHORT).show();
							((PaymentActivity) context).bindDate();
						}
					}, context);
				}
			}).create().show();
			break;
		default:
			break;
		}
	}

	class GoodsAdapter extends BaseAdapter {

		private JSONArray goodsinfo;

		public GoodsAdapter(JSONArray goods) {
			
			goodsinfo = goods;
			Log.d(TAG, "goods"+goods.toString());
		}

		@Override
		public int getCount() {
			return goodsinfo.length();
		}

		@Override
		public Object getItem(int arg0) {
			return goodsinfo.opt(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.paymen_list, null);

			final LinearLayout tz_order = (LinearLayout) convertView.findViewById(R.id.tz_order);
			tz_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the details of the whole order, not of this item. It climbs three
					// parents from tz_order to reach the enclosing order row, then reads the
					// order_number tag set in the outer getView.
					TextView text = (TextView) ((View)tz_order.getParent().getParent().getParent()).findViewById(R.id.order_number);
					Intent intent = new Intent(context, OrderdetailsActivity.class);
					intent.putExtra("orderid", text.getTag().toString());
					context.startActivity(intent);
				}
			});
			TextView goodsname = (TextView) convertView
					.findViewById(R.id.tx_goodsname);
			TextView goodsattr = (TextView) convertView
					.findViewById(R.id.tx_goodsattr);
			ImageView goodsthumb = (ImageView) convertView.findViewById(R.id.im_goodsthumb);
			TextView goodsprice = (TextView)convertView.findViewById(R.id.tx_goodsprice);
			TextView goodsnumber = (TextView)convertView.findViewById(R.id.tx_goodsnumber);

			JSONObject item = (JSONObject) getItem(position);
			goodsname.setText(item.optString("goods_name"));
			goodsattr.setText(item.optString("goods_attr"));
			goodsprice.setText(item.optString("goods_price"));
			goodsnumber.setText(item.optString("goods_number"));
			finalBitmap.display(goodsthumb, item.optString("goods_thumb"));
			

			return convertView;
		}

	}
}
