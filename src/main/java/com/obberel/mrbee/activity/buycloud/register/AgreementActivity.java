/*
 * Shows the service agreement loaded from the server. onCreate inflates the layout, registers the
 * activity with ExitApplication and makes the back image finish it. It then calls bindDate, whose
 * callback fills three text views from the reply's content, link and description fields.
 */
package com.obberel.mrbee.activity.buycloud.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.ExitApplication;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;

import org.json.JSONObject;

public class AgreementActivity extends Activity implements View.OnClickListener {
	private ImageView returnrsgistered;
	private TextView agreement_tx_biaoti, agreement_tx_neirong,
			agreement_tx_lianjie, agreement_tx_miaosu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.agreement_layout);
		ExitApplication.getInstance().addActivity(this);
		returnrsgistered = (ImageView) findViewById(R.id.return_registered_layout);
		returnrsgistered.setOnClickListener(this);
		agreement_tx_neirong = (TextView) findViewById(R.id.agreement_tx_neirong);
		agreement_tx_lianjie = (TextView) findViewById(R.id.agreement_tx_lianjie);
		agreement_tx_miaosu = (TextView) findViewById(R.id.agreement_tx_miaosu);

		bindDate();
	}

	/**
	 * The callback casts the reply to JSONObject, so the server must return an object. optString
	 * gives an empty string for a missing key, so an absent field leaves its view blank rather
	 * than failing.
	 */
	private void bindDate() {
		ServiceUtil.afinalHttpGetArray("agreement.php", new Callback() {

			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				// The content goes through Html.fromHtml, so markup in the agreement text is
				// rendered instead of being shown as raw tags.
				agreement_tx_neirong.setText(Html.fromHtml(json
						.optString("content")));
				agreement_tx_lianjie.setText(json.optString("link"));
				agreement_tx_miaosu.setText(json.optString("description"));
			}

		}, this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_registered_layout:
			finish();
			break;
		}
	}
}
