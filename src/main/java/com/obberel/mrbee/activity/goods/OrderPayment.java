/*
 * Screen that loads the payment address from the "url" extra into a WebView with JavaScript turned
 * on. Its back control finishes the screen rather than stepping back through web pages.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obberel.mrbee.R;

/**
 * 在线支付：在 WebView 中打开额外参数 "url" 给出的支付页面，返回键关闭本页。
 */
public class OrderPayment extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_payment_web);
		findViewById(R.id.order_payment_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.order_payment_webview);
		// UTF-8 applies only to pages that declare no charset, so their Chinese text still
		// decodes.
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// 支付页面内的跳转留在本页面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_payment_back:
			finish();
			break;
		}
	}
}
