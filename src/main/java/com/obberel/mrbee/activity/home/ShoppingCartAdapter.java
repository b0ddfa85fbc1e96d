/*
 * Renders a shopping cart as a list of brand groups. Each group is a JSON object with "key" shown
 * as the brand name, a "data" array of goods, total_number, total_price and a selected flag. For
 * each group it fills a nested ListView with a GoodsAdapter and adds a footer showing the group
 * totals. Selection lives in the JSON itself: the group checkbox selects or clears every item of
 * the group through GoodsAdapter, and an item checkbox updates the group flag. GoodsAdapter reads
 * and writes the Cart activity's total_price, goods_num and allselected, so the context must be a
 * Cart. Quantities change in a dialog, through the server for a logged-in user and
 * User.changeNumber otherwise.
 */
package com.obberel.mrbee.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.LvHeightUtil;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShoppingCartAdapter extends BaseAdapter {
	private static final String TAG = "ShoppingCartAdapter";
	private Context context;
	private JSONArray data;
	private FinalBitmap finalBitmap;
	/**
	 * Shows the group total with exactly two decimals, for example 12.5 appears as "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	
	public ShoppingCartAdapter(Context context) {
		this.context = context;
		this.data = new JSONArray();
		this.finalBitmap = FinalBitmap.create(context);
	}
	
	/**
	 * Replaces the groups without redrawing, so the caller follows this with notifyDataSetChanged.
	 */
	public void setData(JSONArray data){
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
	public View getView(int position, View convertView1, ViewGroup parent) {
		View convertView = convertView1;
		if (convertView == null){  
			LayoutInflater inflater = LayoutInflater.from(context);  
			convertView = inflater.inflate(R.layout.shopping_cart_brand_list, null);  
		}  
		
		final JSONObject group = (JSONObject)getItem(position);
		
		TextView brandName = (TextView) convertView.findViewById(R.id.brand_name);
		final ImageView view = (ImageView) convertView.findViewById(R.id.shoppingcheckbox);
		
		brandName.setText(group.optString("key"));
		
		final JSONArray data = group.optJSONArray("data");
		final ListView listView = (ListView) convertView.findViewById(R.id.goods);
		
		View footerView;
		// A row's inner list gets its footer only on its first bind. A recycled row takes its last
		// child view as the footer instead of adding a second one.
		if(listView.getFooterViewsCount() == 0){
			footerView = LayoutInflater.from(context).inflate(R.layout.cart_brand_list_footer, null);
			listView.addFooterView(footerView);
		}else{
			footerView = listView.getChildAt(listView.getChildCount() - 1);
		}
		
		TextView shopping_num = (TextView) footerView.findViewById(R.id.shopping_number);
		// The footer shows total_number and total_price as the group sent them; they are not
		// recomputed from the goods.
		shopping_num.setText("" + group.optString("total_number"));
		
		final TextView shopping_price = (TextView) footerView.findViewById(R.id.shopping_price);
		shopping_price.setText(df.format(group.optDouble("total_price")));
		
		if (group.optBoolean("selected", false))					//如果是选中状态
			view.setImageResource(R.drawable.check_box_selected);		//更换背景 
		else
			view.setImageResource(R.drawable.check_box_normal);
		
		// A new GoodsAdapter is made on each bind but reads the group's own data array, so
		// selection flags either adapter writes are seen by the other.
		final GoodsAdapter adapter = new GoodsAdapter(group , view);
		listView.setAdapter(adapter);
		LvHeightUtil.setListViewHeightBasedOnChildren(listView);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Toggles the group flag, then applies it to every item. Clearing also resets
					// Cart.allselected; selecting leaves it as it is.
					boolean flag = !group.optBoolean("selected",false);
					
					group.putOpt("selected", flag);
					
					if(flag){
						view.setImageResource(R.drawable.check_box_selected);
						// GoodsAdapter.selectAll and unSelectAll also move the Cart's price and
						// count totals for each item whose state changes.
						adapter.selectAll();
						
					}else{
						adapter.unSelectAll();
						view.setImageResource(R.drawable.check_box_normal);
						((Cart)context).allselected = false;
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Marks every group and every item selected, then redraws. Unlike GoodsAdapter.selectAll, it
	 * leaves the Cart's total_price and goods_num texts unchanged.
	 */
	public void selectAll(){
		for(int i = 0 , length = data.length() ; i < length ; i++){
			JSONObject object = data.optJSONObject(i);
			
			try {
				object.put("selected", true);
				JSONArray jsonArray = object.optJSONArray("data");
				
				for(int j = 0 ; j < jsonArray.length() ; j++){
					jsonArray.optJSONObject(j).put("selected", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Clears every group and item flag, then redraws. The Cart totals are left as they are.
	 */
	public void unSelectAll(){
		for(int i = 0 , length = data.length() ; i < length ; i++){
			JSONObject object = data.optJSONObject(i);
			
			try {
				object.put("selected", false);
				JSONArray jsonArray = object.optJSONArray("data");
				
				for(int j = 0 ; j < jsonArray.length() ; j++){
					jsonArray.optJSONObject(j).put("selected", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Lists the goods of one group. item is the group object, data is its goods array and view is
	 * the group checkbox, so a change to one item can update the group's flag and box.
	 */
	class GoodsAdapter extends BaseAdapter {
		private JSONArray data;
		private JSONObject item;
		private ImageView view;

		public GoodsAdapter(JSONObject item, ImageView view) {
			this.item = item;
			data = item.optJSONArray("data");
			this.view = view;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			return data.opt(position);
		}

		/**
		 * Rebuilds the array without one position; for example, removing 1 from [a,b,c] leaves
		 * [a,c], and an out-of-range position keeps every item. Only this adapter's reference is
		 * replaced, not the group's "data" entry, and nothing is redrawn.
		 */
		public void remove(int position) {
			JSONArray tmp = new JSONArray();

			for (int i = 0; i < data.length(); i++) {
				if (i != position) {
					tmp.put(data.optJSONObject(i));
				}
			}

			data = tmp;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView1, ViewGroup parent) {
			View convertView = convertView1;
			
			if (convertView == null) { // 如果该item还没有添加入缓存，则新建
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.shopping_cart_list,
						null);
			}

			final JSONObject item = (JSONObject) getItem(position);
			
			// The tag is rec_id for a logged-in user and goods_id for a guest, matching the id
			// that each quantity path uses.
			if(User.getuser().getUserid() != null){
				convertView.setTag(item.optString("rec_id"));
			}else{
				convertView.setTag(item.optString("goods_id"));
			}

			ImageView shoppingthumb = (ImageView) convertView.findViewById(R.id.shopping_thumb);
			TextView shoppinggoodsname = (TextView) convertView.findViewById(R.id.shopping_goodsname);
			final TextView shoppinggoodsattr = (TextView) convertView.findViewById(R.id.shopping_goodsattr);
			final TextView shoppinggoodsnumber = (TextView) convertView.findViewById(R.id.shopping_goodsnumber);
			final TextView shoppinggoodsprice = (TextView) convertView.findViewById(R.id.shopping_goodsprice);
			
			shoppinggoodsnumber.setText(item.optString("goods_number"));
			shoppinggoodsnumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is built on the Cart's grandparent activity, so the Cart must be
					// nested two levels inside another activity.
					myDialog = new AlertDialog.Builder(((Cart)context).getParent().getParent()).create();
					myDialog.show();
					
					View layout = LayoutInflater.from(context).inflate(R.layout.shopping_cart_popup , null);
					final TextView shoppingnum = (TextView) layout.findViewById(R.id.tx_shoppingnum);
					shoppingnum.setText(shoppinggoodsnumber.getText());
					
					myDialog.getWindow().setContentView(layout);
					myDialog.getWindow().findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
					
					//按下确定
					myDialog.getWindow().findViewById(R.id.button_determine).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final String number = shoppingnum.getText().toString();
							
							myDialog.dismiss();
							
							// An unchanged number closes the dialog without saving anything.
							if(number.equals(shoppinggoodsnumber.getText().toString())){
								return;
							}
							
							// Logged in: the server sets the quantity for rec_id, and its reply
							// goes to Cart.initData to rebuild the cart. As a guest,
							// User.changeNumber stores the new number and only this row's text is
							// updated.
							if (User.getuser().getUserid() != null){
								AjaxParams params = new AjaxParams();
								params.put("user_id", User.getuser().getUserid());
								params.put("rec_id", item.optString("rec_id"));
								params.put("number", number);
								ServiceUtil.post("change_goods_number_1.php" , params , context , new Callback(){

									@Override
									public void done(Object obj) {
										((Cart)context).initData(obj);
									}
									
								});
								
							}else{
								User.changeNumber(context, item.optString("goods_id") , number);
								shoppinggoodsnumber.setText(number);
							}
						}
					});
					
					//按下减少
					myDialog.getWindow().findViewById(R.id.reduce).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String number = shoppingnum.getText().toString();
							
							// The shown count must parse as an int. Minus stops at 1, so 3 becomes
							// 2, 2 becomes 1, and 1 stays 1.
							int num = Integer.valueOf(number);
							
							if(num != 1){
								shoppingnum.setText(String.valueOf(--num));
							}
						}
					});
					
					//按下增加
					myDialog.getWindow().findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String number = shoppingnum.getText().toString();
							
							int num = Integer.valueOf(number);
							
							// Plus has no upper limit.
							shoppingnum.setText(String.valueOf(++num));
						}
					});
				}
			});
			
			final ImageView goods_check = (ImageView) convertView.findViewById(R.id.goods_check);
			
			if (item.optBoolean("selected", false))
				goods_check.setImageResource(R.drawable.check_box_selected);
			else
				goods_check.setImageResource(R.drawable.check_box_normal);
			
			goods_check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean flag = !item.optBoolean("selected", false);

					select(flag, item, goods_check);
				}
			});
			
			finalBitmap.display(shoppingthumb, item.optString("goods_thumb"));
			shoppinggoodsname.setText(item.optString("goods_name"));
			
			if(TextUtils.isEmpty(item.optString("goods_attr"))){
				convertView.findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
				shoppinggoodsattr.setText(item.optString("goods_attr"));
			}
			
			shoppinggoodsnumber.setText(item.optString("goods_number"));
			shoppinggoodsprice.setText(item.optString("goods_price"));
			
			// Only an is_promote of exactly "1" shows the promote marker.
			if ("1".equals(item.optString("is_promote"))) {
				convertView.findViewById(R.id.is_promote).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.is_promote).setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		/**
		 * Stores the flag on the item and updates the item and group checkboxes. Selecting marks
		 * the group only when every item in data is selected: with 3 items and 2 already selected,
		 * ticking the third sets the group flag and box. Unselecting clears the group flag, its
		 * box and Cart.allselected. The Cart's total texts are not changed here.
		 */
		private void select(boolean flag , JSONObject item ,ImageView goods_box){
			try {
				item.putOpt("selected", flag);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Cart cart = (Cart) context;

			double price = Double.valueOf(cart.total_price.getText()
					.toString());
			int num = Integer.valueOf(cart.goods_num.getText().toString());

			if (flag) {
				goods_box.setImageResource(R.drawable.check_box_selected);
				boolean selected = true;

				for (int i = 0; i < data.length(); i++) {
					if (!data.optJSONObject(i).optBoolean("selected", false)) {
						selected = false;
						continue;
					}
				}

				if (selected) {
					try {
						this.item.put("selected", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					view.setImageResource(R.drawable.check_box_selected);
				} else {
					view.setImageResource(R.drawable.check_box_normal);
				}
			} else {
				((Cart) context).allselected = false;
				goods_box.setImageResource(R.drawable.check_box_normal);
				view.setImageResource(R.drawable.check_box_normal);

				try {
					this.item.put("selected", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * 选择该组所有物品
		 */
		public void selectAll() {
			// For each item not yet selected, adds goods_number × goods_price to the Cart's price
			// text and goods_number to its count text. For example, a price of 10.0 plus an item
			// of 2 × 3.5 gives "17.0" with the count up by 2. Items already selected are skipped
			// so they are not counted twice. Both texts must parse as a double and an int, and the
			// price is written unformatted through String.valueOf.
			Cart cart = (Cart) context;

			for (int i = 0; i < data.length(); i++) {
				
				try {
					JSONObject item = data.optJSONObject(i);
					if(!item.optBoolean("selected" , false)){
						double price = Double.valueOf(cart.total_price.getText().toString());
						int num = Integer.valueOf(cart.goods_num.getText().toString());
						
						int goods_num = item.optInt("goods_number");
											
						cart.total_price.setText(String.valueOf(price + goods_num * item.optDouble("goods_price")));
						cart.goods_num.setText(String.valueOf(num + goods_num));
					}

					item.put("selected", true);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * 取消掉若选中商品
		 */
		public void unSelectAll() {
			
			// Mirrors selectAll by subtracting only the items that are currently selected. The
			// totals therefore stay equal to the sum of the selected goods, as long as they
			// started that way.
			Cart cart = (Cart) context;

			for (int i = 0; i < data.length(); i++) {
				
				try {
					JSONObject item = data.optJSONObject(i);
					
					if(item.optBoolean("selected" , false)){
						double price = Double.valueOf(cart.total_price.getText().toString());
						int num = Integer.valueOf(cart.goods_num.getText().toString());
						
						int goods_num = item.optInt("goods_number");
						
						cart.total_price.setText(String.valueOf(price - goods_num * item.optDouble("goods_price")));
						cart.goods_num.setText(String.valueOf(num - goods_num));
					}
					
					item.put("selected", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			notifyDataSetChanged();
		}
		
		/**
		 * The dialog opened from the quantity field. Its button listeners read this field, so they
		 * act on the most recently opened dialog.
		 */
		private AlertDialog myDialog;
	}
	
}
