/*
 * Shows the one-yuan goods page. onCreate wires the views, sets the title from the "title" extra,
 * attaches an empty grid adapter and calls bindData. bindData posts to oneyuan.php with no
 * parameters. On a "true" result it loads the reply's message into the WebView as HTML and fills
 * the grid from data; otherwise it hides the WebView and the grid stays empty.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.OneYuanMyGridView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * 一元购商品页面
 * 
 */
public class OneYuanPurchaseActivity extends Activity implements
		OnClickListener {

	private OneYuanMyGridView gridView;
	private OneYuanPurchaseAdapter adapter;
	private WebView webView;// 界面描述
	private ImageView retur;// 返回按钮
	private TextView one_yuan_purchase_title;// 当前页面标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_yuan_purchase);

		gridView = (OneYuanMyGridView) findViewById(R.id.one_yuan_purchase_goods_grid_view);// 商品列表
		retur = (ImageView) findViewById(R.id.one_yuan_purchase_retur);// 返回按钮
		webView = (WebView) findViewById(R.id.one_yuan_purchase_webview);// 界面描述
		one_yuan_purchase_title = (TextView) findViewById(R.id.one_yuan_purchase_title);// 当前页面标题

		// The layout's title is kept when the extra is null, empty or the literal text "null".
		if (getIntent().getStringExtra("title") != null
				&& !getIntent().getStringExtra("title").equals("")
				&& !getIntent().getStringExtra("title").equals("null")) {
			one_yuan_purchase_title.setText(getIntent().getStringExtra("title"));
		}

		webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码
		webView.getSettings().setJavaScriptEnabled(true);// 设置能够解析Javascript
		findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(this));
		retur.setOnClickListener(this);
		// Starting with an empty array lets the grid draw before the reply arrives.
		adapter = new OneYuanPurchaseAdapter(this, new JSONArray());
		gridView.setAdapter(adapter);

		bindData();
	}

	public void bindData() {
		ServiceUtil.post("oneyuan.php", null, this, new Callback() {
			@Override
			public void done(Object o) {
				if (((JSONObject) o).optString("result").equals("true")) {
					JSONArray data = ((JSONObject) o).optJSONArray("data");
					String html = ((JSONObject) o).optString("message");
					// optString gives "" for a missing key, so a reply without a message leaves
					// the WebView blank.
					if (html != null && !html.equals("null")
							&& !html.equals("")) {
						webView.loadData(html, "text/html; charset=UTF-8", null);// 这种写法可以正确解码
					}
					webView.getSettings().setLoadWithOverviewMode(true);
					// A reply without a data array shows no goods.
					adapter.setData(data != null ? data : new JSONArray());
					adapter.notifyDataSetChanged();
				} else {
					webView.setVisibility(View.GONE);// 隐藏Web_View容器
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_yuan_purchase_retur:// 返回按钮
			finish();
			break;
		default:
			break;
		}
	}
}
