/*
 * Shows one brand's page: it reads the brand id from the launching intent, requests that brand's
 * details and goods, then fills a header, a fixed-height grid of goods and an image strip of hot
 * goods. onCreate looks up the views and attaches an empty grid adapter before readResult runs;
 * the response callback then puts real data into that adapter and builds the strip. Each goods
 * view carries its goods id as a tag, which the shared goodsClick listener reads to open the goods
 * detail screen. brandId comes from the intent, while sellerId is only filled by the response, and
 * the search, all-goods and category actions each read one of the two.
 */
package com.obberel.mrbee.activity.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.Detailed;
import com.obberel.mrbee.activity.goods.GoodsCategory;
import com.obberel.mrbee.activity.goods.GoodsList;
import com.obberel.mrbee.activity.goods.GoodsSearch;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.MyImgScroll;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerDetailed extends Activity implements OnClickListener {
	private ScrollView scrollView;
	private RelativeLayout top;
	private GridView goodsGridView;
	private TextView tv_name, tv_num, tv_total, tv_desc, tv_tosearch, title;
	private ImageView iv_logo, iv_category, popmenu;
	private FinalBitmap finalBitmap;
	private Button btn_allgoods;
	private String sellerId, brandId;
	private String name, desc, logo;
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;
	private List<View> listViews = null;
	private GoodsAdapter adapter;
	/**
	 * Shared by grid cells and strip images; both set the goods id as the view tag before
	 * attaching this listener, so any view given this listener must carry a tag.
	 */
	View.OnClickListener goodsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SellerDetailed.this, Detailed.class);
			intent.putExtra("goods_id", v.getTag().toString());
			ViewHelper.start(SellerDetailed.this, intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_detailed);
		finalBitmap = FinalBitmap.create(this);
		top = (RelativeLayout) findViewById(R.id.popMenu);
		goodsGridView = (GridView) findViewById(R.id.goods_grid_view);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		adapter = new GoodsAdapter(this, new JSONArray());
		goodsGridView.setAdapter(adapter);
		// Asks the scroll view to bring the top bar into view, so the page opens scrolled to its
		// start.
		scrollView.requestChildFocus(top, null);
		findViewById(R.id.iv_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.textView1);
		// The title comes from the caller's brand name when one is passed; otherwise the layout's
		// own text stays.
		if (getIntent().getStringExtra("brand_name") != null) {
			title.setText(getIntent().getStringExtra("brand_name"));
		}
		// init must run before readResult, because the response callback writes into the views
		// that init looks up; initListener only wires the menu button.
		init();
		readResult();
		initListener();
	}

	public void readResult() {
		// The extra is named sellerId but holds a brand id, since SellerSearch passes brand_id
		// under that name.
		brandId = (String) getIntent().getExtras().get("sellerId"); // 获取品牌ID
		String url = "brand_detail.php?brand_id=" + brandId;
		ServiceUtil.afinalHttpGetArray(url, new Callback() {
			@Override
			public void done(Object obj) {
				// The response has a brand part and a goods part; the header is filled only when
				// the brand result is "true", while the goods are handled either way.
				JSONObject brand = ((JSONObject) obj).optJSONObject("brand");
				if (brand.optString("result").equals("true")) {
					JSONObject sellerinfo = brand.optJSONArray("data")
							.optJSONObject(0);
					// Only the first entry of the brand's data array is used.
					tv_num.setText(sellerinfo.optString("goods_sum"));
					// sellerId stays null until this line runs, so the all-goods and category
					// actions pressed before the response send a null id.
					sellerId = sellerinfo.optString("brand_id");
					name = sellerinfo.optString("brand_name");
					logo = sellerinfo.optString("brand_logo");
					desc = sellerinfo.optString("brand_desc");// 简介只截取前五个字符
					tv_name.setText(name);
					finalBitmap.display(iv_logo, logo);
					// For example "abcdefgh" becomes "abcde...", while a description of five
					// characters or fewer is shown whole.
					if (desc.length() > 5)
						desc = desc.substring(0, 5) + "...";
					tv_desc.setText(desc);
				}
				JSONObject goods = ((JSONObject) obj).optJSONObject("goods");
				Object data_pro = goods.opt("data_pro");
				Object data_hot = goods.opt("data_hot"); // 热销商品
				// Anything other than a JSON array, including a missing key, leaves the grid
				// empty.
				if (data_pro instanceof JSONArray) {
					JSONArray go = (JSONArray) data_pro;
					// 总共几行
					int rows = (int) Math.ceil(go.length() / 2.0f);
					int height = rows * 212; // 每一格的高度
					// 转为setLayoutParams的px单位
					height = ViewHelper.dip2px(SellerDetailed.this, height);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, height);
					goodsGridView.setLayoutParams(params);
					// setData swaps in the new array, and notifyDataSetChanged makes the grid
					// redraw from it.
					adapter.setData(go);
					adapter.notifyDataSetChanged();
				}

				if (data_hot instanceof JSONArray) {
					JSONArray go = (JSONArray) data_hot;
					// Each hot goods entry becomes a two-element array of image URL and goods id,
					// which is the pair InitViewPager expects.
					Object[] objs = new Object[go.length()];
					for (int i = 0; i < go.length(); i++) {
						JSONObject sub = go.optJSONObject(i);
						objs[i] = new Object[] { sub.optString("goods_img"),
								sub.optString("goods_id") };
					}
					InitViewPager(objs);
				}
			}
		}, SellerDetailed.this);

	}

	private void init() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_tosearch = (TextView) findViewById(R.id.tv_tosearch);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		btn_allgoods = (Button) findViewById(R.id.btn_allgoods);
		myPager = (MyImgScroll) findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) findViewById(R.id.vb);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_desc = (TextView) findViewById(R.id.desc);
		popmenu = (ImageView) findViewById(R.id.iv_popmenu);
		iv_category = (ImageView) findViewById(R.id.iv_category);
		iv_category.setOnClickListener(this);
		// One listener serves both the button and the more_container area, and opens the brand's
		// goods list keyed by sellerId.
		OnClickListener more = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SellerDetailed.this, GoodsList.class);
				intent.putExtra("masterId", sellerId);// 此品牌所有商品列表
				startActivity(intent);
			}
		};
		btn_allgoods.setOnClickListener(more);
		findViewById(R.id.more_container).setOnClickListener(more);
		tv_tosearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SellerDetailed.this,
						GoodsSearch.class);
				// Search uses brandId from the intent, so it works even before the response
				// arrives.
				intent.putExtra("sellerId", brandId);
				ViewHelper.start(SellerDetailed.this, intent);
			}
		});
	}

	/**
	 * 初始化广告
	 * 
	 * @param urls
	 */
	private void InitViewPager(Object[] urls) {
		// Each pair becomes a center-cropped image view that loads its URL through finalBitmap and
		// carries the goods id as its tag for goodsClick; the views then go to myPager together
		// with the dot layout and the on and off drawables.
		listViews = new ArrayList<View>();
		for (int i = 0; i < urls.length; i++) {
			Object[] obj = (Object[]) urls[i];
			ImageView imageView = new ImageView(this);
			imageView.setOnClickListener(goodsClick);
			finalBitmap.display(imageView, obj[0].toString());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(obj[1]);
			listViews.add(imageView);
		}
		myPager.start(this, listViews, 4000, ovalLayout,
				R.layout.home_index_aditem, R.id.ad_item_v,
				R.drawable.dot_mainpage_switch_on,
				R.drawable.dot_mainpage_switch_off);
	}

	/**
	 * 菜单按钮的点击事件
	 */
	private void initListener() {
		popmenu.setOnClickListener(new MenuClickLister(this));
	}

	/**
	 * Grid adapter over a JSON array of goods objects; it starts empty and shows nothing until
	 * setData is called with the response.
	 */
	private class GoodsAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data;

		public GoodsAdapter(Context context, JSONArray data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int i) {
			return data.opt(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setData(JSONArray data) {
			this.data = data;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Reuses the recycled cell when the grid offers one, and inflates a new one only when
			// view is null.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.home_index_griditem_days, null);
			}
			// Each item is cast to JSONObject, so the array must hold objects.
			JSONObject item = (JSONObject) getItem(i);
			TextView textView = (TextView) view.findViewById(R.id.text_dayinfo);
			ImageView img = (ImageView) view.findViewById(R.id.image_day);
			TextView price = (TextView) view.findViewById(R.id.text_price);
			textView.setText(item.optString("goods_name"));
			finalBitmap.display(img, item.optString("goods_thumb"));
			price.setText("￥" + item.optString("shop_price"));
			view.setTag(item.optString("goods_id"));
			view.setOnClickListener(goodsClick);
			return view;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			ViewHelper.finish(this);
			break;
		case R.id.iv_category:
			Intent intent = new Intent(this, GoodsCategory.class);
			intent.putExtra("brand_id", sellerId);
			// Request code 100 is not checked in onActivityResult; only the result code decides
			// what happens.
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result code 20, the returned cat_id together with sellerId opens the goods list; any
		// other result code does nothing.
		if (resultCode == 20) {
			Intent intent = new Intent(this, GoodsList.class);
			intent.putExtra("cat_id", data.getStringExtra("cat_id"));
			intent.putExtra("masterId", sellerId);
			startActivity(intent);
		}
	}
}
