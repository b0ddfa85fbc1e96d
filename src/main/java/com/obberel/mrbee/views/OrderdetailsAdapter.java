/*
 * Shows the full detail of an order, including buyer, address, seller, payment, fee breakdown and
 * goods. getView fills one row per order object from the array passed to setData. It then gives a
 * nested ListView a GoodsAdapter for that order's goods_info and sizes it with LvHeightUtil. No
 * click listeners are set anywhere, so every row is display only.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.User;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderdetailsAdapter extends BaseAdapter{

	private Context context;
	private JSONArray data;
	private FinalBitmap finalBitmap;

	private static final String TAG = "OrderdetailsAdapter";
	/**
	 * Replaces the array without notifying the list; the caller refreshes the view after setting
	 * it.
	 */
	public void setData(JSONArray data) {
		this.data = data;
	}

	public OrderdetailsAdapter(Context context) {

		this.context = context;
		this.data = new JSONArray();
		// The image loader is shared with the inner GoodsAdapter, which uses it for goods
		// thumbnails.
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
	 * A recycled row is fully rebound: each text view is set from the current item, and a new
	 * GoodsAdapter replaces the previous one.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderdetails_list, null);

		TextView date = (TextView) convertView.findViewById(R.id.xiangqingorder_amount);
		TextView ordernumber = (TextView) convertView
				.findViewById(R.id.xiangqingorder_number);
		TextView ordername = (TextView) convertView
				.findViewById(R.id.xiangqingorder_name);
		TextView totalfee = (TextView) convertView.findViewById(R.id.xiangqingorder_totalfee);
		//收货地址
		TextView dizhi = (TextView)convertView.findViewById(R.id.dizhi);
		//购买人
		TextView goumairen = (TextView)convertView.findViewById(R.id.goumairen);
		//电话
		TextView dianhua = (TextView)convertView.findViewById(R.id.dianhua);
		//商家名字
		TextView shangjiamingzi = (TextView)convertView.findViewById(R.id.shangjiamingzi);
		//商家电话
		TextView shangjiadianhua = (TextView)convertView.findViewById(R.id.shangjiadianhua);
		//订单号
		TextView dindanhao = (TextView)convertView.findViewById(R.id.dindanhao);
		//支付方式
		TextView pay_type = (TextView)convertView.findViewById(R.id.pay_type);
		//交易号
		TextView jiaoyihao = (TextView)convertView.findViewById(R.id.jiaoyihao);
		//订单日期
		TextView dingdanriqi = (TextView)convertView.findViewById(R.id.dingdanriqi);
		//商品总价
		TextView shangpingzongjia = (TextView)convertView.findViewById(R.id.shangpingzongjia);
		//使用积分
		TextView jifen = (TextView)convertView.findViewById(R.id.jifen);
		//使用红包
		TextView hongbao = (TextView)convertView.findViewById(R.id.hongbao);
		//快递费用
		TextView kuaidifeiyong = (TextView)convertView.findViewById(R.id.kuaidifeiyong);
		
		//包装费用
		TextView baozhuangfeiyong = (TextView)convertView.findViewById(R.id.baozhuangfeiyong);
		
		//订单状态
		TextView view = (TextView)convertView.findViewById(R.id.tx_zhuangtai);
		RelativeLayout zhuangtai = (RelativeLayout)convertView.findViewById(R.id.relat_yingcang);
		// optString returns an empty string for a missing key, so an absent field shows as blank
		// text instead of throwing.
		final JSONObject item = (JSONObject)getItem(position);
		User user = User.getuser();
		user.getPaystatus();
		dizhi.setText(item.optString("address"));
		goumairen.setText(item.optString("buyer"));
		dianhua.setText(item.optString("mobile_phone"));
		shangjiamingzi.setText(item.optString("brand_name"));
		shangjiadianhua.setText(item.optString("brand_tel"));
		dindanhao.setText(item.optString("order_sn"));
		pay_type.setText(item.optString("pay_name"));
		jiaoyihao.setText(item.optString("transaction"));
		dingdanriqi.setText(item.optString("order_time"));
		shangpingzongjia.setText(item.optString("goods_amount"));
		jifen.setText(item.optString("integral"));
		hongbao.setText(item.optString("bonus"));
		kuaidifeiyong.setText(item.optString("shipping_fee"));
		baozhuangfeiyong.setText(item.optString("pack_fee"));
		
		
		// order_time, order_sn and brand_name are shown twice, in these header views and again in
		// the detail views above.
		date.setText(item.optString("order_time"));
		ordernumber.setText(item.optString("order_sn"));
		ordername.setText(item.optString("brand_name"));
		totalfee.setText(item.optString("total_fee"));
			
		ListView goods = (ListView) convertView.findViewById(R.id.dindanxiangqing_listview);
		// goods_info must be a JSONArray; a missing one gives null, and the GoodsAdapter
		// constructor throws when it logs it.
		goods.setAdapter(new GoodsAdapter(item.optJSONArray("goods_info")));
		LvHeightUtil.setListViewHeightBasedOnChildren(goods);

		return convertView;
	}

	/**
	 * Binds goods rows the same way as in OrderAdapter, but attaches no click handler, so tapping
	 * an item here opens nothing.
	 */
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
				convertView = LayoutInflater.from(context).inflate(R.layout.paymen_list, null);

			TextView goodsname = (TextView) convertView.findViewById(R.id.tx_goodsname);
			TextView goodsattr = (TextView) convertView.findViewById(R.id.tx_goodsattr);
			ImageView goodsthumb = (ImageView) convertView.findViewById(R.id.im_goodsthumb);
			TextView goodsprice = (TextView)convertView.findViewById(R.id.tx_goodsprice);
			TextView goodsnumber = (TextView)convertView.findViewById(R.id.tx_goodsnumber);

			JSONObject item = (JSONObject) getItem(position);
			goodsname.setText(item.optString("goods_name"));
			goodsattr.setText(item.optString("goods_attr"));
			goodsprice.setText(item.optString("goods_price"));
			goodsnumber.setText(item.optString("goods_number"));
			// The thumbnail URL is passed to the outer adapter's FinalBitmap, which fills the
			// ImageView.
			finalBitmap.display(goodsthumb, item.optString("goods_thumb"));
			
			return convertView;
		}

	}
}
