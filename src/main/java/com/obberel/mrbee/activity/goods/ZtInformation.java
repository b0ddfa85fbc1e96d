/*
 * Shows a text page loaded from the server: on creation it fetches a title, content, link and
 * description and puts them into four text views, and the back icon closes the screen.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;

import org.json.JSONObject;

/**
 * 上门自提说明
 */
public class ZtInformation extends Activity implements View.OnClickListener {
	private ImageView returnsetupone;
	private TextView about_tx_biaoti, about_tx_neirong, about_tx_lianjie,
			about_tx_miaosu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zt_information);
		returnsetupone = (ImageView) findViewById(R.id.return_setup_one);
		returnsetupone.setOnClickListener(this);
		about_tx_biaoti = (TextView) findViewById(R.id.about_tx_biaoti);
		about_tx_neirong = (TextView) findViewById(R.id.about_tx_neirong);
		about_tx_lianjie = (TextView) findViewById(R.id.about_tx_lianjie);
		about_tx_miaosu = (TextView) findViewById(R.id.about_tx_miaosu);
		bindDate();
	}
	private void bindDate() {
		// The content is rendered from HTML while title, link and description are shown as plain
		// text; optString yields an empty string for any missing key, so absent fields show blank.
		ServiceUtil.afinalHttpGetArray("shouhuo_type.php", new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				about_tx_biaoti.setText(json.optString("title"));
				about_tx_neirong.setText(Html.fromHtml(json
						.optString("content")));
				about_tx_lianjie.setText(json.optString("link"));
				about_tx_miaosu.setText(json.optString("description"));
			}
		},this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_setup_one:
			finish();
			break;

		default:
			break;
		}
	}
}
