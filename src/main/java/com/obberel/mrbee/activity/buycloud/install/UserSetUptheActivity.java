/*
 * Shows the logged-in user's name, phone and email, fetched from user_info.php with the user id
 * held by User.getuser(), and opens a separate screen for each settings row that is tapped.
 * onCreate finds the views, sets the listeners and then loads the data. onResume reads the user
 * again and reloads, so edits made on a child screen appear on return. Each load records in flag
 * whether a phone came back, and onClick hands that flag to ReplacePhoneActivity.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONObject;

/**用户设置**/
public class UserSetUptheActivity extends Activity  implements View.OnClickListener{
	private ImageView linreturnmyaccount;
	private LinearLayout txreplacephone,enteremail,modifyuser_layout,replaceuser,management ;
	private TextView edtext_username,tx_mobile_phone,tx_email,tx_integral,tx_redpag;
	private User user;//拿到本地的用户登录信息
	private String userid,edtextusername,userid1;
	/**
	 * 1 when the last response had a non-empty mobile_phone and 2 when it had none; it stays 1
	 * until the first response arrives.
	 */
	private int flag = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.user_set_up_the_layout);
		 findViewById(R.id.btn_more).setOnClickListener(new  MenuClickLister(this));
		linreturnmyaccount = (ImageView) findViewById(R.id.lin_return_myaccount);
		linreturnmyaccount.setOnClickListener(this);
		//添加信息
		modifyuser_layout= (LinearLayout) findViewById(R.id.modifyuser_layout);
		modifyuser_layout.setOnClickListener(this);
		//例如：昵称/更改密码
	    replaceuser = (LinearLayout) findViewById(R.id.user);
	    replaceuser.setOnClickListener(this);
	    //例如：更换手机号
		txreplacephone = (LinearLayout) findViewById(R.id.tx_replace_phone);
		txreplacephone.setOnClickListener(this);
		//例如：绑定邮箱
		enteremail = (LinearLayout) findViewById(R.id.enter_email_one);
		enteremail.setOnClickListener(this);
		//例如：积分管理
		management = (LinearLayout) findViewById(R.id.lin_management_one);
		management.setOnClickListener(this);
		edtext_username = (TextView) findViewById(R.id.edtext_username);
		tx_mobile_phone = (TextView) findViewById(R.id.tx_mobile_phone);
		tx_email = (TextView) findViewById(R.id.tx_email);
		//发货地址
		findViewById(R.id.lin_management_two).setOnClickListener(this);
		user=User.getuser();
		userid1 = user.getUserid();
		bindDate();
	}
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first showing sends two user_info
		// requests; reading the user again here picks up a changed login.
		user=User.getuser();
		userid1 = user.getUserid();
		bindDate();
		super.onResume();
	}
	//绑定
	private void bindDate() {
	
		ServiceUtil.afinalHttpGetArray("user_info.php?user_id="+userid1, new  Callback() {
			
			@Override
			public void done(Object obj) {
				JSONObject json=(JSONObject)obj;
				edtext_username.setText(json.optString("user_name"));
				// optString gives an empty string for a missing key, so an absent or empty
				// mobile_phone shows 未绑定 and sets flag to 2.
				if(json.optString("mobile_phone") != null && !json.optString("mobile_phone").equals("")){
					tx_mobile_phone.setText(json.optString("mobile_phone"));	
					flag=1;
				}else{
					tx_mobile_phone.setText("未绑定");	
					flag=2;
				}
	
				// The email is shown as returned; unlike the phone, an empty value gets no
				// placeholder text.
				tx_email.setText(json.optString("email"));
			}
		},UserSetUptheActivity.this);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lin_return_myaccount:
			finish();
			break;
		case R.id.modifyuser_layout:
		        intent = new Intent(UserSetUptheActivity.this, ModifyUser.class);
				UserSetUptheActivity.this.startActivity(intent);
			break;
		case R.id.tx_replace_phone:
			Intent intent_d = new Intent(UserSetUptheActivity.this, ReplacePhoneActivity.class);
			// Passes the flag from the latest load as the int extra "flag": 1 with a phone bound,
			// 2 without.
			intent_d.putExtra("flag",flag);
			this.startActivity(intent_d);
			break;
		case R.id.enter_email_one:
			Intent intent_b = new Intent(UserSetUptheActivity.this, ReplaceEmailActivity.class);
			UserSetUptheActivity.this.startActivity(intent_b);
			break;
		case R.id.user://replaceuser
			Intent intent_f = new Intent(UserSetUptheActivity.this, ReplaceUserActivity.class);
			UserSetUptheActivity.this.startActivity(intent_f);
			break;
		case R.id.lin_management_one:
			Intent intent_c = new Intent(UserSetUptheActivity.this, PointManagementActivity.class);
			this.startActivity(intent_c);
			break;
			//发货地址
		case R.id.lin_management_two:
			intent = new Intent(UserSetUptheActivity.this, Deliverymanagement.class);
			UserSetUptheActivity.this.startActivity(intent);
			break;
		
		default:
			break;
		}
	}
}
