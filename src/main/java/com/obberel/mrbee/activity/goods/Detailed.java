/*
 * Goods detail screen. onCreate resolves the user id, sets up the image loader, binds views and
 * then builds the selection dialog. initView sizes the image area from screen height and calls
 * getResult, which posts goods_id to goods_detail.php. Its callback fills the dialog, name, prices
 * and stock, stores goodsData and parentid, and starts the picture carousel. onClick routes
 * buttons to the dialog, the share chooser, the params screen or the rich-text page, and the last
 * two rely on data stored by getResult.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.MyDialog;
import com.obberel.mrbee.views.MyGridView;
import com.obberel.mrbee.views.MyImgScroll;
import com.obberel.mrbee.views.TabGroupActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detailed extends TabGroupActivity implements View.OnClickListener {

    private static final String TAG = "Detailed";
	private TextView good_name;
	private TextView market_price;
	private TextView good_price;
	private TextView good_number;
	private Button btn_buy;
	private Button btn_add;
	private ImageView iv_back;
	private ImageView iv_share;
	private ImageView iv_chocie;
	private MyGridView mygrid_item;
	private LinearLayout llImg;
	private ImageView iv_num;
	private ImageView iv_glogo;
	private String userid;
	private EditText et_num;
	private ImageView iv_addnum;
	private ImageView iv_cnum;
	/**
	 * LinkedHashMap keeps put order for values(); goods_id alongside is a TreeMap, which orders
	 * its keys as text.
	 */
	final Map<String, String> goods_img = new LinkedHashMap<String, String>();
	final Map<String, String> goods_id = new TreeMap<String, String>();
	private FinalBitmap finalBitmap;
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;
	private ListView attrs;
	private ImageView iv_Link;
	private MyDialog model;
	private Button t_btn_buy;
	private ImageView close;
	private Button t_btn_add;
	private RelativeLayout modellayout;
	private RelativeLayout tuwenlayout;
	private MyGridView mygrid;
	private TextView tv_gname;
	private TextView tv_gprice;
	private ImageView modelgb;
	/**
	 * Screen size in pixels, set in initView and used for layout fractions and for the dialog size
	 * in initDialogView.
	 */
	private int width,height;
	private User user;
	/**
	 * First item of the goods data array from the detail response; it stays null until that
	 * arrives, which is why the params click checks it before passing it on.
	 */
	private JSONObject goodsData;

	private String goodsid;
	private String parentid;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detailed);
		user=User.getuser();
		// Guests without a user id are represented by the string "0".
		if(user.getUserid()!=null){
			userid=user.getUserid();
		}else if(user.getUserid()==null){
			userid="0";
		}
		finalBitmap = FinalBitmap.create(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		initView();
		// Must follow initView so that width and height are already set; otherwise the dialog
		// would be built with zero size.
		initDialogView();
	}

	private void initView() {
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		// getExtras() is used directly, so the screen expects to be started with a goods_id extra.
		goodsid = getIntent().getExtras().getString("goods_id");
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_num=(ImageView) findViewById(R.id.iv_num);
		iv_chocie=(ImageView) findViewById(R.id.iv_choice);
		good_name=(TextView) findViewById(R.id.good_name);
		market_price=(TextView) findViewById(R.id.market_price);
		good_price=(TextView) findViewById(R.id.good_price);
		good_number=(TextView) findViewById(R.id.good_number);
		btn_buy=(Button) findViewById(R.id.btn_buy);
		btn_add=(Button) findViewById(R.id.btn_add);
		myPager = (MyImgScroll) findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) findViewById(R.id.vb);
		modellayout=(RelativeLayout) findViewById(R.id.modellayout);
		modellayout.setOnClickListener(this);
		tuwenlayout=(RelativeLayout) findViewById(R.id.tuwenlayout);
		tuwenlayout.setOnClickListener(this);
		mygrid=(MyGridView) findViewById(R.id.mg_choose);
		mygrid_item=(MyGridView) findViewById(R.id.mg_choose_item_sub);
		findViewById(R.id.iv_num_container).setOnClickListener(this);
		iv_chocie.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		llImg=(LinearLayout) findViewById(R.id.imgLL);
		myPager = (MyImgScroll) findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) findViewById(R.id.vb);

		// The image strip takes a quarter of screen height and the dot indicator sits 18% down. On
		// a 1920 px tall screen that gives 480 px and a 345 px top margin (345.6 truncated).
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		llImg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,	(int) (height * 0.25)));
		FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_params.topMargin = (int) (height * 0.18);
		ovalLayout.setLayoutParams(ll_params);
		// The fetch starts only after all views are bound, because the callback writes into them.
		getResult();
	}
	/**
	 * The callback runs model.init before checking result, so the dialog receives the whole
	 * response even when result is "false". The early return then leaves the texts, goodsData and
	 * the carousel untouched.
	 */
	public void getResult() {

		AjaxParams params=new AjaxParams();
		params.put("goods_id", goodsid);
		ServiceUtil.post("goods_detail.php", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				Log.d("Detailed",obj.toString());
				final JSONObject json=(JSONObject) obj;
				model.init(json);
				JSONObject goods=json.optJSONObject("goods");
				if(goods.optString("result").equals("false")){
					return;

			   }
				JSONArray data=goods.optJSONArray("data");
				goodsData=data.optJSONObject(0);
				String url=goodsData.optString("goods_desc");
				// The description URL is stored on the view's tag and read back by the tuwenlayout
				// click case.
				tuwenlayout.setTag(url);
				good_name.setText(goodsData.opt("goods_name").toString());
				good_price.setText(goodsData.opt("shop_price").toString());
				// The market price is shown with a ￥ prefix and strike-through only when its text
				// is neither "null" nor empty; otherwise the view is hidden.
				if(goodsData.opt("market_price").toString()!=null&&
						!goodsData.opt("market_price").toString().equals("null")&&
						!goodsData.opt("market_price").toString().equals("")){
					market_price.setVisibility(View.VISIBLE);
					market_price.setText("￥"+goodsData.opt("market_price").toString());
					market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}else{
					market_price.setVisibility(View.GONE);
				}
				good_number.setText(goodsData.opt("goods_number").toString());
				// parent_id is read from the top-level response, not from goodsData, and is passed
				// on to GoodsParams and to the cart request.
				parentid=((JSONObject) obj).optString("parent_id");

				JSONArray data2 = json.optJSONObject("pictures").optJSONArray("data");
				// Pictures are keyed img0, img1 and so on; goods_img keeps them in the order they
				// came, and that order is the carousel order.
				if(data2!=null){
					for (int i = 0; i < data2.length(); i++) {
						JSONObject jsonObject=data2.optJSONObject(i);
						goods_img.put("img"+i, jsonObject.optString("img_url"));
						goods_id.put("id"+i,jsonObject.optString("img_id"));
					}
				// The carousel is built only when a pictures array exists; start receives the
				// image views, a 4000 ms interval, the dot container and the on/off dot drawables.
				InitViewPager(goods_img.values().toArray());
				myPager.start(Detailed.this, listViews, 4000, ovalLayout,
						R.layout.home_index_aditem, R.id.ad_item_v, R.drawable.dot_mainpage_switch_on, R.drawable.dot_mainpage_switch_off);
				}
			}
		});
	}

	/**
	 * Filled by InitViewPager with one ImageView per picture URL and handed to the carousel.
	 */
	private List<View> listViews;
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_buy:
			model.show();
			break;
		case R.id.btn_add:
			model.show();
			break;
		case R.id.t_btn_add:
			model.show();
			Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_back:
			ViewHelper.finish(this);
			break;
		case R.id.iv_share:
			fenXiang();
			break;
		case R.id.iv_addnum:
			// Increments the quantity text and re-enables the decrease control once it is above 1;
			// non-numeric text makes the Integer constructor throw.
			Integer num2= new Integer(et_num.getText().toString());
			num2=num2+1;
			if(num2>1){
				iv_cnum.setBackgroundResource(R.drawable.buy_plus_normal);
				iv_cnum.setEnabled(true);
			}
			et_num.setText(num2.toString());
			break;
		case R.id.iv_cnum:

			// Decrements the quantity. Landing on exactly 1 turns the pressed control gray and
			// disables iv_num, so 2 becomes 1 and goes gray while 3 becomes 2 and stays normal.
			Integer num3= new Integer(et_num.getText().toString());
			num3=num3-1;
			if(num3==1){
				v.setBackgroundResource(R.drawable.buy_reduce_gray);
				iv_num.setEnabled(false);
			}else {
				v.setBackgroundResource(R.drawable.buy_reduce_normal);
			}
			et_num.setText(num3.toString());
			break;
		case R.id.iv_num_container:
			// GoodsParams gets the goods JSON as a string only after the detail response has
			// arrived; goods_id and parentid are always passed.
			Intent it = new Intent(this,GoodsParams.class);
			it.putExtra("goods_id",goodsid);
			it.putExtra("parentid",parentid);
			if(goodsData!=null){
			it.putExtra("goods",goodsData.toString());
			}
			startActivity(it);
			break;
		case R.id.modellayout:
			model.show();
			break;
		case R.id.tuwenlayout:
			// Opens the rich-text page only with a non-empty goods id and a tag, which exists only
			// after getResult stored the description URL.
			if (goodsid != null&&!goodsid.equals("")&& v.getTag()!=null) {
				Intent intent = new Intent(this, DetailedTuWen.class);
				intent.putExtra("goods_id", goodsid);
				intent.putExtra("url", v.getTag().toString());
				startActivity(intent);
			}
			break;
			default:
				break;
		}
	}

/**
 * Shares a plain-text link built from goodsid through the system chooser, with NEW_TASK set on the
 * send intent.
 */
private void fenXiang(){
	String url = "www.store.example/goods.php?id="+goodsid;
	Intent intent = new Intent(Intent.ACTION_SEND);
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
	intent.putExtra(Intent.EXTRA_TEXT, "这件商品不错哦,我很喜欢,你也来看看吧!"+url);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(Intent.createChooser(intent, "分享"));
}

	@Override
	public void onBackPressed()
	{
		// The system back key finishes this activity directly, while the back icon goes through
		// ViewHelper.
		this.finish();
	}

    /**
     * Signed-in users get a post to add_to_cart.php with quantity 1, and the toast shows the fixed
     * success text when res is "true" or the server's msg otherwise. Guests instead have goodsData
     * stored through User.addToCart.
     */
    private void shopCat() {
        String userId;
        if( (userId = User.getuser().getUserid())!=null){
            AjaxParams params = new AjaxParams();
            params.put("goods_id", goodsid);
            params.put("user_id", userId);
            params.put("number", "1");
            params.put("parent", parentid);
            ServiceUtil.post("add_to_cart.php", params,  this,new Callback() {
                @Override
                public void done(Object result) {
                    Log.d("Detailed",result.toString());
                    JSONObject json = (JSONObject) result;
                    Toast.makeText(Detailed.this, "true".equals(json.optString("res")) ? "加入购物车成功" : json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            User.addToCart(this,goodsData);
            Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
        }
    }

	private void initDialogView() {
		// Inside a tab group the dialog must be attached to the top-level activity
		Activity act = this;
		// Two levels up are taken, so a non-null parent must itself have a parent.
		if (this.getParent() != null) {
			act = this.getParent().getParent();
		}
		// The dialog spans the full screen width and 80% of its height; a 1920 px tall screen
		// gives 1536 px.
		model=new MyDialog(act,width,(int) (height * 0.8),R.layout.select_model,R.style.Theme_dialog );
		for(int i=0;i<2;i++){
			View view =getLayoutInflater().inflate(R.layout.select_model_item, null);
			TextView guige = 	(TextView) view.findViewById(R.id.guige);
			TextView tx_guige = 	(TextView) view.findViewById(R.id.tx_guige);
			guige.setText("1111111");

		}
		// The close icon is looked up inside the dialog's own layout, not the activity's.
		modelgb = (ImageView) model.findViewById(R.id.model_gb);
		modelgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				model.dismiss();
			}
		});
	}

	/** 初始化滚动图片 **/
	private void InitViewPager(Object[] urls) {
		// The list is replaced on each call, with one new ImageView per URL whose image is handed
		// to FinalBitmap for display.
		listViews = new ArrayList<View>();
		for (int i = 0; i < urls.length; i++) {
			ImageView imageView=new ImageView(this);
			finalBitmap.display(imageView, urls[i].toString());
			listViews.add(imageView);
		}

	}
	@Override
	public void setContentView(int layoutResID) {
		// Every layout id is inflated here with a null parent and passed to the View overload, so
		// the XML root's layout attributes get no parent to apply them.
		View view =View.inflate(this, layoutResID, null);
		setContentView(view);
	}


	/**
	 * Lists attribute groups: each row shows the group's name and a nested grid that shows the
	 * label of each entry in the group's values array.
	 */
	private class AttrAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data;
		public AttrAdapter(Context context,JSONArray arr) {
			this.context=context;
			this.data=arr;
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

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.goods_attr_item, null);
			}
			GridView container = (GridView) view.findViewById(R.id.attr_container);
			TextView attr_name = (TextView) view.findViewById(R.id.attr_name);
			JSONObject item = (JSONObject) getItem(i);
			attr_name.setText(item.optString("name"));
			JSONArray values = item.optJSONArray("values");
			// A fresh child adapter is built on every getView call, recycled rows included.
			AttrParamsAdapter attrParamsAdapter=new AttrParamsAdapter(context,values);
			container.setAdapter(attrParamsAdapter);
			return view;
		}
	}

	/**
	 * Renders each value as a bare TextView with its label; recycled views can be cast back to
	 * TextView because this adapter creates nothing else.
	 */
	private class AttrParamsAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data;

		public AttrParamsAdapter(Context context,JSONArray values) {
			this.context=context;
			this.data=values;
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

		@Override
		public View getView(int i, View view, ViewGroup viewParent) {
			if (view == null) {
				view = new TextView(context);
			}
			TextView tv = (TextView) view;
			tv.setText(((JSONObject)getItem(i)).optString("label"));
			return view;
		}
	}
}
