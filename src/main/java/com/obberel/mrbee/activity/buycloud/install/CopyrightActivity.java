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
 * 版权页面
 */
public class CopyrightActivity extends Activity implements View.OnClickListener{

	private ImageView returnsettingpage;
	private TextView tx_biaoti,tx_neirong,tx_lianjie,tx_miaosu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.copyright_layout);
		returnsettingpage=(ImageView)this.findViewById(R.id.return_settingpage);
		returnsettingpage.setOnClickListener(this);
		tx_biaoti=(TextView)this.findViewById(R.id.tx_biaoti);
		tx_neirong=(TextView)this.findViewById(R.id.tx_neirong);
		tx_lianjie=(TextView)this.findViewById(R.id.tx_lianjie);
		tx_miaosu=(TextView)this.findViewById(R.id.tx_miaosu);
		bindDate();
	}

	private void bindDate()
	{
		ServiceUtil.afinalHttpGetArray("copyright.php", new Callback() {
				@Override
				public void done(Object obj) 
				{
					JSONObject json=(JSONObject)obj;
					String biaoti=json.optString("title");
					String lianjie=json.optString("link");
					String miaosu=json.optString("description");
					tx_biaoti.setText(biaoti);
					// Only content is parsed as HTML, so its markup renders. The other fields show
					// as plain text, and a missing key shows as empty.
					tx_neirong.setText(Html.fromHtml(json.optString("content")));
					tx_lianjie.setText(lianjie);
					tx_miaosu.setText(miaosu);
				}
			},this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{	
			case R.id.return_settingpage:
				this.finish();
			break;
		}
	}
}
