/*
 * Points screen: onCreate inflates the layout and registers this activity as the click listener
 * for the back button, the rule text and three row layouts, while the more button gets its own
 * MenuClickLister. onClick then switches on the view id, finishing on back and otherwise starting
 * one of four screens with a plain explicit intent that carries no extras.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONObject;

//我的积分
public class MyIntegralActivity extends Activity implements View.OnClickListener {
	private TextView rule;
	/**
	 * Display-only view for the points total; onCreate looks it up but gives it no click listener.
	 */
	private TextView tx_integral;
	private LinearLayout integral_layout;
	private LinearLayout recharge_layout;
	private LinearLayout transfer_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		findViewById(R.id.back_to_user).setOnClickListener(this);
		// The menu button has its own listener object, so onClick below needs no case for
		// btn_more.
		findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		rule=(TextView) findViewById(R.id.rule);
		rule.setOnClickListener(this);
		tx_integral=(TextView) findViewById(R.id.tx_integral);

		integral_layout=(LinearLayout) findViewById(R.id.integral_layout);
		integral_layout.setOnClickListener(this);
		recharge_layout=(LinearLayout) findViewById(R.id.recharge_layout);
		recharge_layout.setOnClickListener(this);
		transfer_layout=(LinearLayout) findViewById(R.id.transfer_layout);
		transfer_layout.setOnClickListener(this);
	}
	private void getData() {

		ServiceUtil.afinalHttpGetArray("获取积分明细"+User.getuser().getUserid(),new Callback(){

			@Override
			public void done(Object obj) {
				JSONObject json=(JSONObject)obj;
				String integeral=json.optString("integral");
				if (integeral!=null) {
					tx_integral.setText(integeral);
				}
			}
		} ,this);

	}
	@Override
	public void onClick(View v) {
		// Every id handled here was registered in onCreate; any other id matches no case and the
		// tap does nothing.
		switch (v.getId()) {
			case R.id.back_to_user:
			//返回我的列表
			finish();
			break;
			case R.id.rule:
				//进入规则页面
				Intent intent = new Intent(MyIntegralActivity.this,ActivityIntegralRule.class);
				// Starts the rule screen on top of this one without finishing it, so back returns
				// here; the next three cases work the same way.
				startActivity(intent);

			break;
			case R.id.integral_layout:
				Intent intent1 = new Intent(MyIntegralActivity.this,ActivityIntegralList.class);
				startActivity(intent1);

			break;
			case R.id.recharge_layout:
				Intent intent2 = new Intent(MyIntegralActivity.this,ActivityRechargeIntegral.class);
				startActivity(intent2);

			break;
			case R.id.transfer_layout:
				Intent intent3 = new Intent(MyIntegralActivity.this,ActivityTransfer.class);
				startActivity(intent3);

			break;

			}
	}	
}
