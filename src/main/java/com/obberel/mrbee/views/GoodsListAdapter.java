/*
 * Shows goods in a list from a JSONArray, binding a thumbnail, name, price text and sales text for
 * each row and storing goods_id on the row view. The adapter is also every row's click listener:
 * onClick reads that tag and opens Detailed with it. append adds more goods after the existing
 * ones, while setData replaces the array.
 */
package com.obberel.mrbee.views;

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
import com.obberel.mrbee.activity.goods.Detailed;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListAdapter extends BaseAdapter implements OnClickListener {

	private Context context;

	private JSONArray data;

	private FinalBitmap finalBitmap;

	/**
	 * The array is kept as given, not copied, so append writes into the caller's array.
	 */
	public GoodsListAdapter(Context context, JSONArray data) {
		this.context = context;
		finalBitmap = FinalBitmap.create(context);
		this.data = data;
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
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.goods_list_item, null);

		JSONObject item = (JSONObject) getItem(position);

		// goods_id becomes the row's tag, which onClick reads with toString.
		view.setTag(item.optString("goods_id"));

		ImageView iv_glogo = (ImageView) view.findViewById(R.id.iv_glogo);
		TextView tv_gname = (TextView) view.findViewById(R.id.tv_gname);
		TextView tv_gprice = (TextView) view.findViewById(R.id.tv_gprice);
		TextView tv_good = (TextView) view.findViewById(R.id.tv_good);

		finalBitmap.display(iv_glogo, item.optString("goods_thumb"));
		tv_gname.setText(item.optString("goods_name"));
		// Price and sales are shown as plain strings wrapped in fixed prefix and suffix text; no
		// number formatting is applied.
		tv_gprice.setText("￥" + item.optString("shop_price") + "元");
		tv_good.setText("月销" + item.optString("sales") + "笔");

		view.setOnClickListener(this);

		return view;
	}

	/**
	 * Writes each incoming element at the next index after the end. With 10 stored and 10
	 * incoming, indexes 10 to 19 get incoming 0 to 9. Exceptions from put are printed, and the
	 * loop goes on.
	 */
	public void append(JSONArray data) {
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

	public void setData(JSONArray data) {
		this.data = data;
	}

	@Override
	public void onClick(View v) {
		String goods_id = v.getTag().toString();
		Intent intent = new Intent(context, Detailed.class);
		intent.putExtra("goods_id", goods_id);
		context.startActivity(intent);
	}
}
