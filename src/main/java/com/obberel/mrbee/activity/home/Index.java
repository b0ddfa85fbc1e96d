/*
 * Builds the home tab screen. One request to home_1.php fills a brand grid, a goods grid, an
 * optional promotion block and a rotating banner, and the same load runs again on pull-down
 * refresh. onCreate looks up the views in init, creates the image loader, asks for an app update,
 * starts the load and then shows a progress dialog. The dialog closes when the banner is built, or
 * through the OutTime thread after about eight seconds. Clicks on banners and promotion images
 * open a seller page, a goods page or a web page, chosen by fields in each JSON item.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.BannerWebViewActivity;
import com.obberel.mrbee.activity.goods.Detailed;
import com.obberel.mrbee.activity.goods.GoodsSearch;
import com.obberel.mrbee.activity.goods.OneYuanPurchaseActivity;
import com.obberel.mrbee.activity.goods.OneYuanPurchaseAdapter;
import com.obberel.mrbee.activity.seller.SellerDetailed;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.MyDialog;
import com.obberel.mrbee.views.MyImgScroll;
import com.obberel.mrbee.views.PullToRefreshView;
import com.obberel.mrbee.views.TabGroupActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index extends TabGroupActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = "Index";
	/**
	 * Countdown in seconds for the OutTime thread. The thread runs it down to zero and then puts
	 * it back to 8, so the next load gets the full wait.
	 */
	private int secondsLeft = 8;
	/**
	 * Shows a toast when it receives a message whose arg1 is 1.
	 */
	private MyHandle handle = new MyHandle(this);
	private int width;
	private int height;
	private PullToRefreshView mPullToRefreshView;

	private FinalBitmap finalBitmap;

	private MyImgScroll myPager;
	private List<View> listViews;
	private LinearLayout ovalLayout;

	private TextView tv_d;
	private TextView can_gone_textview;
	private FrameLayout can_gone_framelayout;
	private LinearLayout can_gone_relativelayout;
	
	private	GridView sellers;
	
	private GridView goodsGridView;
	private TextView more_one_yuan_purchase;

	private TextView tosearch;

	private ProgressDialog progressdialog;
	private MyDialog updata;

	private ImageView top_left_image;
	private GridView top_right_view;
	private GridView bottom_view;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_index);

		WindowManager manager = getWindowManager();
		width = manager.getDefaultDisplay().getWidth();
		height = manager.getDefaultDisplay().getHeight();

		// init must run first, because the listeners set below and the callback in initSeller use
		// the views it looks up.
		init();
		
		more_one_yuan_purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Index.this, OneYuanPurchaseActivity.class);
				// The tag holds the promotion name set in setOneYuanPurchase, and it becomes the
				// title of the list screen.
				intent.putExtra("title", v.getTag() + "");
				startActivity(intent);
			}
		});
		
		// Created before initSeller, so the loader exists when the banner and grid images are
		// displayed.
		finalBitmap = FinalBitmap.create(this);

		// Sets the static value shared through PullToRefreshView. onResume sets it again, together
		// with ordown, each time this screen comes back.
		PullToRefreshView.orup = 1;
		// 检测版本分支
		version();
		initSeller();
		// Shown after initSeller has started its request. The OutTime thread sleeps before it
		// touches the dialog, so the field is set by then. The parent activity serves as the
		// dialog context.
		progressdialog = ProgressDialog.show(getParent(), null, "正在玩命加载中,请稍候...", false, false);
		tosearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(Index.this, GoodsSearch.class);
				// The search screen always gets a fixed sellerId of 20.
				intent1.putExtra("sellerId", 20);
				startActivity(intent1);
			}
		});
		// updata is only assigned here, after version() has sent its request, and the version
		// callback calls updata.show.
		initDialogView();
	}

	/**
	 * Sends the installed versionName to version_update.php. When the reply's res is "2", it
	 * stores the reply's link and shows the update dialog. For any other res it does nothing.
	 */
	public void version() {
		// 获取当前版本号。
		String version = "";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			version = packInfo.versionName;
			AjaxParams params = new AjaxParams();
			params.put("version", version);
			ServiceUtil.post("version_update.php", params, this, new Callback() {

				@Override
				public void done(Object obj) {
					JSONObject json = (JSONObject) obj;
					String res = json.optString("res");
					String msg = json.optString("msg");
					if (!res.equals("1") && res.equals("2")) {
						link = json.optString("link");
						updata.show();
					}
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	// 点击后的跳转链接
	private String link = "";

	@Override
	protected void onResume() {
		// These are static fields on PullToRefreshView, so they are reset each time this screen
		// resumes.
		PullToRefreshView.orup = 1;
		PullToRefreshView.ordown = 0;
		super.onResume();
	}

	// 初始化控件分支
	private void init() {
		can_gone_relativelayout = (LinearLayout) findViewById(R.id.can_gone_relativelayout);
		goodsGridView = (GridView) findViewById(R.id.goods_grid_view);
		tv_d = (TextView) findViewById(R.id.tv_d);
		can_gone_textview = (TextView) findViewById(R.id.can_gone_textview);
		sellers = (GridView) findViewById(R.id.sellers);
		tosearch = (TextView) findViewById(R.id.tv_tosearch);
		// 轮播图
		myPager = (MyImgScroll) findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) findViewById(R.id.vb);
		// 下拉刷新的布局
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Footer loading is switched off, and onFooterRefresh only ends the footer state.
		mPullToRefreshView.setOnFooterRefreshListener(null);
		can_gone_framelayout = (FrameLayout) findViewById(R.id.can_gone_framelayout);
		more_one_yuan_purchase = (TextView) findViewById(R.id.more_one_yuan_purchase);
		top_left_image = (ImageView) findViewById(R.id.top_left_image);
		top_right_view = (GridView) findViewById(R.id.top_right_view);
		bottom_view = (GridView) findViewById(R.id.bottom_view);
	}

	/**
	 * Starts the OutTime timeout thread and fetches home_1.php?cat=2. The reply needs brand.data,
	 * goods.data and banner. Filling stops at the first missing key, whose JSONException is
	 * printed. oneyuan is optional.
	 */
	public void initSeller() {

		new Thread(new OutTime()).start();
		ServiceUtil.afinalHttpGetArray("home_1.php?cat=2", new Callback() {

			@Override
			public void done(Object obj) {
				try {
					JSONArray data = ((JSONObject)obj).getJSONObject("brand").getJSONArray("data");
					sellers.setAdapter(new SellerListAdapter(Index.this, data));

					JSONObject goods = ((JSONObject)obj).getJSONObject("goods");
					JSONObject oneYuanPurchaseData = ((JSONObject)obj).optJSONObject("oneyuan");
					// When there is no oneyuan object, the promotion views are hidden and the
					// heading falls back to a fixed recommendation title.
					if(oneYuanPurchaseData == null) {
						tv_d.setText("今日推荐");
						can_gone_framelayout.setVisibility(View.GONE);
						can_gone_textview.setVisibility(View.GONE);
						more_one_yuan_purchase.setVisibility(View.GONE);
						can_gone_relativelayout.setVisibility(View.GONE);
					} else {
						can_gone_framelayout.setVisibility(View.VISIBLE);
						more_one_yuan_purchase.setVisibility(View.VISIBLE);
						can_gone_textview.setVisibility(View.VISIBLE);
						can_gone_relativelayout.setVisibility(View.VISIBLE);

						setOneYuanPurchase(oneYuanPurchaseData);
					}
					JSONArray goodsdata = goods.getJSONArray("data");

					// 动态设置GridView的高度
					int viewCount = Double.valueOf(Math.ceil(goodsdata.length() * 1F / 2)).intValue();
					int height = viewCount * 215;
					height = ViewHelper.dip2px(Index.this, height);
					android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
					goodsGridView.setLayoutParams(lp);
					
					
					OneYuanPurchaseAdapter adapter = new OneYuanPurchaseAdapter(Index.this, goodsdata);
					goodsGridView.setAdapter(adapter);
					
					// 轮播图
					JSONObject banner = ((JSONObject)obj).getJSONObject("banner");
					// The banner is built only when result is the string "true". Otherwise the
					// progress dialog stays open until OutTime closes it.
					if (banner.optString("result").equals("true")) {
						// 滚动图+读取
						JSONArray bdata = banner.getJSONArray("data");
						// In org.json, getJSONArray throws instead of returning null, so a missing
						// data array ends in the catch below.
						if (bdata != null) {
							initViewPager(bdata);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each banner ImageView carries its JSON item as its tag. ad_cat 1 opens a seller, with
	 * ad_link as the seller id. ad_cat 2 opens a goods page, with ad_link as the goods id. ad_cat
	 * 3 opens a web page titled by ad_name. Any other value does nothing.
	 */
	private View.OnClickListener bannerClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			JSONObject json = (JSONObject) view.getTag();
			int ad_cat = json.optInt("ad_cat");
			String ad_link = json.optString("ad_link");
			if (ad_cat == 1) {
				Intent intent = new Intent(Index.this, SellerDetailed.class);
				intent.putExtra("sellerId", ad_link);
				startActivity(intent);
			} else if (ad_cat == 2) {
				Intent intent = new Intent(Index.this, Detailed.class);
				intent.putExtra("goods_id", ad_link);
				startActivity(intent);
			} else if (ad_cat == 3) {
				Intent intent = new Intent(Index.this, BannerWebViewActivity.class);
				intent.putExtra("title", json.optString("ad_name"));
				intent.putExtra("url", ad_link);
				startActivity(intent);
			}
		}
	};

	/**
	 * Builds one ImageView per banner entry and loads ad_code as its image. It then hands the
	 * views to MyImgScroll with a 4000 ms interval, the dot container and the on/off dot
	 * drawables.
	 */
	private void initViewPager(final JSONArray bdata) {
		listViews = new ArrayList<View>(bdata.length());
		for (int i = 0; i < bdata.length(); i++) {
			ImageView iv = new ImageView(this);
			JSONObject json = bdata.optJSONObject(i);
			iv.setTag(json);
			iv.setOnClickListener(bannerClick);
			finalBitmap.display(iv, json.optString("ad_code"));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			listViews.add(iv);
		}
		// 添加效果控件
		ovalLayout.removeAllViews();
		myPager.start(this, listViews, 4 * 1000, ovalLayout,
				R.layout.home_index_aditem, R.id.ad_item_v,
				R.drawable.dot_mainpage_switch_on,
				R.drawable.dot_mainpage_switch_off);
		// Closes the loading dialog once the banner is in place. This is the only step in the load
		// path that dismisses it before the timeout does.
		progressdialog.dismiss();
	}
	
	
	/**
	 * Shared by the promotion image and the grid cells. The view's tag is used as the goods id, so
	 * each caller sets it to ad_link first.
	 */
	private View.OnClickListener toDetailClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
    		Intent intent = new Intent(Index.this, Detailed.class);
    		intent.putExtra("goods_id", view.getTag().toString());
    		startActivity(intent);
		}
	};

	/**
	 * 设置一元拍拍模块
	 * @param data
	 */
	private void setOneYuanPurchase(JSONObject data) {
		JSONObject data1 = data.optJSONObject("data1");
		JSONArray data2 = data.optJSONArray("data2");
		JSONArray data3 = data.optJSONArray("data3");

		// Only a non-empty name replaces the heading and becomes the tag that the "more" link
		// passes on as the title.
		if(data.optString("name") != null && !data.optString("name").equals("")) {
			tv_d.setText(data.optString("name"));
			more_one_yuan_purchase.setTag(data.optString("name"));
		}
		// Each of the three parts is optional and is filled only when present and non-empty.
		// Otherwise its view keeps whatever it held before.
		if(data1 != null && data1.length() > 0) {
			finalBitmap.display(top_left_image, data1.optString("ad_code"));
			top_left_image.setTag(data1.optString("ad_link"));
			top_left_image.setOnClickListener(toDetailClick);
		}
		if(data2 != null && data2.length() > 0) {
    		setItem(top_right_view, data2, R.layout.one_yuan_purchase_top_right_item);			
		}
		if(data3 != null && data3.length() > 0) {
    		setItem(bottom_view, data3, R.layout.one_yuan_purchase_bottom_item);			
		}
		
	}
	
	/**
	 * Fills a grid from a JSON array using the given item layout. Each cell layout must contain an
	 * ImageView with the id image_day.
	 */
	private void setItem(GridView gridView, final JSONArray data, final int id) {
		gridView.setAdapter(new BaseAdapter() {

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
				// Recycled cells are reused, so the image, tag and listener are reset on every
				// call.
				if(view == null) {
					view = LayoutInflater.from(Index.this).inflate(id, null);
				}
				
				JSONObject item = (JSONObject) getItem(i);
				
		        ImageView image = (ImageView) view.findViewById(R.id.image_day);
		        finalBitmap.display(image, item.optString("ad_code"));
		        view.setTag(item.optString("ad_link"));
		        view.setOnClickListener(toDetailClick);

				return view;
			}
			
		});
	}

	/**
	 * Uses the grandparent activity as the dialog owner when this screen has a parent, and this
	 * activity otherwise.
	 */
	private void initDialogView() {
		Activity that = this;
		if (getParent() != null) {
			that = getParent().getParent();
		}
		updata = new MyDialog(that, R.layout.updata_out, R.style.loading_dialog);
		TextView updata_not = (TextView) updata.findViewById(R.id.updata_not);
		TextView updata_yes = (TextView) updata.findViewById(R.id.updata_yes);

		updata_not.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updata.dismiss();
			}
		});
		updata_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Opens the link taken from the version reply in a browser. The dialog is shown
				// only after that reply has set the link.
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the loading dialog again and, after one second, reruns initSeller, which starts a new
	 * timeout thread. The header is marked complete right away, not when the reply arrives.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		progressdialog.show();
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				initSeller();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 处理线程的handler
	 */
	public class MyHandle extends Handler {
		private Activity activity;

		public MyHandle(Activity activity) {
			this.activity = new WeakReference<Activity>(activity)
					.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// The toast text is chosen by msg.arg1. Any value other than 1 shows nothing.
			switch (msg.arg1) {
			case 1:
				showInfo("网速有点慢哦~亲\n请在良好的网络环境下,刷新试试吧！");
				break;
			}
			super.handleMessage(msg);
		}

		/**
		 * 弹出Toast消息
		 * 
		 * @param msg
		 */
		public void showInfo(String msg) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 由两个线程控制超时，一个8秒后关闭fail,一个等待请求完成关闭
	 * 
	 */
	class OutTime implements Runnable {
		@Override
		public void run() {
			while (secondsLeft > 0) {
				secondsLeft--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
			secondsLeft = 8;
		}
	}

}
