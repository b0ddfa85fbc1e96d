/*
 * Shows the "about us" screen. onCreate looks up the back image and four text views, then bindDate
 * asks the server through ServiceUtil for a JSON object and fills the views from it when the
 * callback fires. The views must be found before bindDate runs, because the callback writes
 * straight into them.
 */
package com.obberel.mrbee.activity.buycloud.install;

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
 * 
* @ClassName: AboutYunGou 
* @Description: 关于我们
*
 */
public class AboutYunGou extends Activity implements View.OnClickListener {

	private ImageView returnsetupone;
	private TextView about_tx_biaoti;
	private TextView about_tx_lianjie;
	private TextView about_tx_miaosu;
	private TextView about_tx_neirong;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.about_yungou);
		returnsetupone = (ImageView)findViewById(R.id.return_setup_one);
		returnsetupone.setOnClickListener(this);
		about_tx_biaoti = (TextView) findViewById(R.id.about_tx_biaoti);
		about_tx_neirong = (TextView) findViewById(R.id.about_tx_neirong);
		about_tx_lianjie = (TextView) findViewById(R.id.about_tx_lianjie);
		about_tx_miaosu = (TextView) findViewById(R.id.about_tx_miaosu);
		bindDate();
	}

	/**
	 * Casts the response to a JSONObject. optString gives an empty string for any missing key, so
	 * an absent field leaves its view blank instead of failing.
	 */
	private void bindDate() {
		ServiceUtil.afinalHttpGetArray("about_yungou.php", new Callback() {

			@Override
			public void done(Object response) {
				JSONObject json = ((JSONObject) response);
				about_tx_biaoti.setText(json.optString("title"));
				// The content field is parsed as HTML, so markup in it is rendered rather than
				// shown as raw tags.
				about_tx_neirong.setText(Html.fromHtml(json.optString("content")));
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
		}
	}
}
