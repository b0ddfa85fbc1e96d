/*
 * Shows a titled web page from two intent extras: title sets the header text, and url is loaded
 * into a JavaScript-enabled WebView with UTF-8 default encoding. The back control finishes the
 * activity.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obberel.mrbee.R;

public class BannerWebViewActivity extends Activity implements View.OnClickListener
{
	private TextView title;
	private WebView view;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_webview);
		findViewById(R.id.banner_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.banner_title);
		// An extra counts as absent when it is null, empty or the literal text "null", so a
		// missing title keeps the layout's default header text.
		if(getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("")&& !getIntent().getStringExtra("title").equals("null"))
		{
			title.setText(getIntent().getStringExtra("title"));
		}
		view = (WebView) findViewById(R.id.banner_webview);
		view.getSettings().setDefaultTextEncodingName("utf-8");
		view.getSettings().setJavaScriptEnabled(true);
		// The same three checks guard the url; without a usable url the WebView is hidden rather
		// than left blank. Overview mode is set just after loadUrl in this branch only.
		if(getIntent().getStringExtra("url") != null && !getIntent().getStringExtra("url").equals("")&& !getIntent().getStringExtra("url").equals("null"))
		{
			view.loadUrl(getIntent().getStringExtra("url"));
			view.getSettings().setLoadWithOverviewMode(true);
		}else
		{
			view.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;

		default:
			break;
		}
	}

}
