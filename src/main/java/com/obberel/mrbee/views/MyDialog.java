/*
 * Shows a product's attributes and a quantity counter in a dialog, then buys the product directly
 * or adds it to a cart. A caller builds the dialog and must call init with the server JSON before
 * the user taps anything, because init finds the views and wires every button. init fills the
 * name, price and thumbnail, maps each attribute value id to an "attribute:label" string, and
 * binds one list row per attribute, each with a grid of values. Tapping a value tags its row and
 * records the id in specs. The buy and add buttons refuse until every row in the list is tagged,
 * then send the goods id, quantity, parent id and the joined spec ids to the server.
 */
package com.obberel.mrbee.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.OrderCheck;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDialog extends Dialog {
	private static final String TAG = "MyDialog";
	private View view;
	private static int default_width = 160; // 默认宽度
	private static int default_height = 60;// 默认高度
	private Button btn_adda;
	private Button btn_buya;
	private ListView attrs;
	/**
	 * Ids of the chosen attribute values, in the order they were picked; joined with commas for
	 * the "spec" request field.
	 */
	private List<String> specs = new ArrayList<String>();
	/**
	 * Value id to "attribute name:label", rebuilt on each init and used to describe the chosen
	 * specs in a locally stored cart item.
	 */
	private Map<String, String> specMap = new HashMap<String, String>();
	private MyApplication application;
	private TextView tx_num;
	private String goodsid;
	private String parentid;
	/**
	 * The first goods record from init; shopCat writes quantity and spec fields into it before
	 * storing it locally.
	 */
	private JSONObject goodsData;
	private TextView price;
	private TextView name;
	private ImageView thumb;

	/**
	 * Width and height go straight into the window's layout params, so they are pixels; the dialog
	 * is anchored to the bottom of the screen.
	 */
	public MyDialog(Context context, int width, int height, int resLayout,
			int style) {
		super(context, style);
		application = (MyApplication) context.getApplicationContext();
		view = LayoutInflater.from(context).inflate(resLayout, null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}

	/**
	 * Leaves the window size and position to the given style.
	 */
	public MyDialog(Context context, int resLayout, int style) {
		super(context, style);
		application = (MyApplication) context.getApplicationContext();
		view = LayoutInflater.from(context).inflate(resLayout, null);
		setContentView(view);
	}

	/**
	 * Expects a "goods" object whose "result" is not "false" and whose "data" array holds the
	 * record at index 0; otherwise the dialog gets no content and no button handlers.
	 */
	public void init(JSONObject data) {
		attrs = (ListView) view.findViewById(R.id.attrs);
		price = (TextView) view.findViewById(R.id.model_goodsprice);
		name = (TextView) view.findViewById(R.id.model_goodsname);
		thumb = (ImageView) view.findViewById(R.id.model_im_goodsthumb);

		Log.d(TAG, data.toString());
		JSONObject choose = data.optJSONObject("attr");
		JSONObject goodsItem = data.optJSONObject("goods");
		if (!goodsItem.optString("result").equals("false")) {
			JSONObject goods = goodsItem.optJSONArray("data").optJSONObject(0);
			goodsData = goods;
			name.setText(goods.optString("goods_name"));
			price.setText(goods.optString("shop_price"));
			goodsid = goods.optString("goods_id");
			parentid = goods.optString("parent_id");
			specMap.clear();
			FinalBitmap.create(getContext()).display(thumb,
					goods.optString("goods_thumb"));
			// Attribute rows are built only when "attr" reports "true"; with no rows the list has
			// no children, so the buttons' selection check passes with no specs.
			if (choose.optString("result").equals("true")) {
				JSONObject choosedata = choose.optJSONObject("data");
				Iterator<String> keys = choosedata.keys();
				JSONArray arr = new JSONArray();
				while (keys.hasNext()) {
					String next = keys.next();
					JSONObject value = choosedata.optJSONObject(next);
					JSONArray values = value.optJSONArray("values");
					// For an attribute named "Color" with a value of id "12" and label "Red", the
					// map gets "12" -> "Color:Red".
					for (int i = 0; i < values.length(); i++) {
						JSONObject obj = values.optJSONObject(i);
						specMap.put(obj.optString("id"),
								new StringBuilder(value.optString("name"))
										.append(":").append(
												obj.optString("label"))
										.toString());
					}
					// The whole attribute object is kept so its row can show the name and build a
					// grid from the same "values" array.
					arr.put(value);
				}
				AttrAdapter adapter = new AttrAdapter(getContext(), arr);
				attrs.setAdapter(adapter);
				LvHeightUtil.setListViewHeightBasedOnChildren(attrs);
			}
			btn_buya = (Button) view.findViewById(R.id.btn_buya);
			btn_buya.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each row's tag is set to true only when one of its values is tapped, so any
					// untagged row means an attribute is still unchosen.
					int childCount = attrs.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childAt = attrs.getChildAt(i);
						if (childAt.getTag() == null) {
							Toast.makeText(getContext(), "请选择型号", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// With no signed-in user, Home is opened with the goods id and quantity
					// instead of ordering.
					if (User.getuser().getUserid() == null) {
						Intent intent = new Intent(getContext(), Home.class);
						intent.putExtra("current", 3);
						intent.putExtra("goods_id", goodsid);
						intent.putExtra("type", true);
						intent.putExtra("number", tx_num.getText().toString());
						getContext().startActivity(intent);
					} else {
						AjaxParams params = new AjaxParams();
						params.put("goods_id", goodsid);
						params.put("user_id", User.getuser().getUserid());
						params.put("number", tx_num.getText().toString());
						params.put("parent", parentid);
						if (specs.size() > 0)
							params.put("spec", TextUtils.join(",", specs));
						ServiceUtil.post("direct_buy_1.php", params,
								getContext(), new Callback() {

									@Override
									public void done(Object obj) {
										JSONObject json = (JSONObject) obj;
										String res = json.optString("res");
										String msg = json.optString("msg");
										// On success the whole response is stored on the
										// application object before OrderCheck opens; otherwise
										// the server's message is shown and the dialog stays open.
										if (res.equals("true")) {
											application.setObject(json);
											Intent intent = new Intent(
													getContext(),
													OrderCheck.class);
											intent.putExtra("type", true);
											getContext().startActivity(intent);
											dismiss();
										} else {
											Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
					}
				}
			});
			btn_adda = (Button) view.findViewById(R.id.btn_adda);
			btn_adda.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int childCount = attrs.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childAt = attrs.getChildAt(i);
						if (childAt.getTag() == null) {
							Toast.makeText(getContext(), "请选择型号", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					if (User.getuser().getUserid() == null) {
						Intent intent = new Intent(getContext(), Home.class);
						intent.putExtra("goods_id", goodsid);
						intent.putExtra("current", 3);
						intent.putExtra("type", true);
						getContext().startActivity(intent);
					} else {
						shopCat();
					}
				}

			});
			// Found after the button listeners are created; they read it only when clicked, by
			// which time it is set.
			tx_num = (TextView) view.findViewById(R.id.tx_num);
			ImageView btn_buy_reducea = (ImageView) view
					.findViewById(R.id.btn_buy_reducea);
			btn_buy_reducea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The counter's text is parsed on each tap, so it must always hold a plain
					// integer; 1 is the lowest value it steps down to.
					int num = Integer.valueOf(tx_num.getText().toString());
					if (num != 1) {
						num--;
						tx_num.setText(String.valueOf(num));
					}
				}

			});
			ImageView btn_buy_plusa = (ImageView) view
					.findViewById(R.id.btn_buy_plusa);
			btn_buy_plusa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int num = Integer.valueOf(tx_num.getText().toString());
					// Increments without an upper bound.
					num++;
					tx_num.setText(String.valueOf(num));
				}
			});
		}

	}

	/**
	 * A signed-in user's item goes to the server cart, and the dialog closes only when the
	 * response's "res" is "true". With no user id, the item is stored locally through
	 * User.addToCart and the dialog closes at once.
	 */
	private void shopCat() {
		String userid = User.getuser().getUserid();
		if (userid != null) {
			AjaxParams params = new AjaxParams();
			params.put("goods_id", goodsid);
			params.put("user_id", userid);
			params.put("number", tx_num.getText().toString());
			params.put("parent", parentid);
			// "spec" is sent only when at least one value was chosen.
			if (specs.size() > 0)
				params.put("spec", TextUtils.join(",", specs));
			ServiceUtil.post("add_to_cart_1.php", params, getContext(),
					new Callback() {

						@Override
						public void done(Object obj) {
							JSONObject json = (JSONObject) obj;
							String res = json.optString("res");
							String msg = json.optString("msg");
							if (res.equals("true")) {
								Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
								dismiss();
							} else {
								Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
							}

						}
					});
		} else {
			try {
				goodsData.put("goods_number", tx_num.getText().toString());
				if (specs.size() > 0) {
					goodsData.put("spec", TextUtils.join(",", specs));
					String[] str = new String[specs.size()];
					// With specs ["12", "30"] mapped to "Color:Red" and "Size:L", "spec" becomes
					// "12,30" and "goods_attr" becomes "Color:Red,Size:L".
					for (int i = 0; i < str.length; i++)
						str[i] = specMap.get(specs.get(i));
					goodsData.put("goods_attr", TextUtils.join(",", str));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			User.addToCart(getContext(), goodsData);
			Toast.makeText(getContext(), "加入购物车成功", Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;

	}

	/**
	 * One row per attribute object, showing its name over a grid of its values.
	 */
	private class AttrAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data;

		public AttrAdapter(Context context, JSONArray data) {
			this.context = context;
			this.data = data;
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

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.goods_params_item, null);
			}
			TextView title = (TextView) view.findViewById(R.id.tv_title);
			GridView params = (GridView) view.findViewById(R.id.goods_params);
			JSONObject item = (JSONObject) getItem(arg0);
			// A new value adapter is built on every bind, so a recycled row always shows the
			// values for its current position.
			AttrItemAdapter adapter = new AttrItemAdapter(context,
					item.optJSONArray("values"));
			params.setAdapter(adapter);
			title.setText(item.optString("name"));
			return view;
		}

	}

	/**
	 * One grid cell per attribute value; tapping a cell makes it the only selected value among the
	 * grid's laid-out cells.
	 */
	private class AttrItemAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data;

		public AttrItemAdapter(Context context, JSONArray data) {
			this.context = context;
			this.data = data;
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

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.attr_grid_item, null);
			}
			final JSONObject item = (JSONObject) getItem(arg0);
			TextView name = (TextView) view.findViewById(R.id.name);
			// Resetting to the normal border on each bind keeps a recycled cell from showing an
			// earlier selection.
			name.setBackgroundResource(R.drawable.buy_border_normal);
			name.setText(item.optString("label"));
			view.setOnClickListener(new View.OnClickListener() {
				private View child;

				@Override
				public void onClick(View arg0) {
					// Relies on the layout nesting: the label's grandparent is the GridView, and
					// the grid's grandparent is the list row that the buttons check for a tag.
					GridView grid = (GridView) name.getParent().getParent();
					View row = (View) grid.getParent().getParent();
					row.setTag(true);
					int len = grid.getChildCount();
					// Removing each sibling's id from specs before adding the tapped one keeps
					// specs to one id per attribute, and tapping the same value twice does not add
					// it twice.
					for (int j = 0; j < len; j++) {
						child = grid.getChildAt(j);
						JSONObject obj = (JSONObject) grid.getAdapter()
								.getItem(j);
						specs.remove(obj.optString("id"));
						((TextView) child.findViewById(R.id.name))
								.setBackgroundResource(R.drawable.buy_border_normal);
					}
					specs.add(item.optString("id"));
					name.setBackgroundResource(R.drawable.buy_border_selected);
				}

			});
			return view;
		}

	}
}
