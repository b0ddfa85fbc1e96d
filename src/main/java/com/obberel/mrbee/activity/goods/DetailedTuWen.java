/*
 * Shows a goods description page. The url extra is loaded into a JavaScript-enabled WebView with
 * UTF-8 default encoding. The back icon finishes the activity, the more button opens the shared
 * menu, and share sends a text link built from the goods_id extra through the system chooser.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.MenuClickLister;

public class DetailedTuWen extends Activity implements View.OnClickListener {
	private WebView goods_desc;
	private ImageView iv_share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detailed_tuwen);
		iv_share= (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		findViewById(R.id.iv_back).setOnClickListener(this);
		goods_desc= (WebView) findViewById(R.id.goods_desc);
		goods_desc.getSettings().setDefaultTextEncodingName("utf-8");
		goods_desc.getSettings().setJavaScriptEnabled(true);
		// The url extra is loaded with no null or empty check; Detailed starts this screen only
		// once a description URL has been stored on its tag.
		goods_desc.loadUrl(getIntent().getStringExtra("url"));
		goods_desc.getSettings().setLoadWithOverviewMode(true);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_share:
			fenXiang();
			break;
			
		default:
			break;
		}
	}
	private void fenXiang(){
		
		// The share text is the fixed message followed by the link, and the goods id is read again
		// from the intent at share time.
		String url = "www.store.example/goods.php?id="+getIntent().getStringExtra("goods_id");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, "这件商品不错哦,我很喜欢,你也来看看吧!"+url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "分享"));
	}
}
