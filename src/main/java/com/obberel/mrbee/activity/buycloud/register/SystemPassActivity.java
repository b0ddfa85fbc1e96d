/*
 * Second registration step: it takes the encrypted phone, user name and code from the intent, asks
 * for the password twice and posts everything to register_1.php. When the reply counts as success,
 * it stores the user id, name and encrypted password on the shared User. It then sets RESULT_OK
 * and finishes, which also makes RegisterActivity finish. The back key reopens RegisterActivity
 * instead.
 */
package com.obberel.mrbee.activity.buycloud.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.ExitApplication;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SystemPassActivity extends Activity implements View.OnClickListener {
	private ImageView returnregister;
	private Button but_submit;

	private EditText password;
	private EditText zaici_password;
	private String iphone, username, password_one, password_two, yanzhengma;
	private MyApplication application;
	private static final String tag = "SystemPassActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.input_password_layout);
		application = (MyApplication) getApplication();
		ExitApplication.getInstance().addActivity(this);
		returnregister = (ImageView) super
				.findViewById(R.id.return_register);
		returnregister.setOnClickListener(this);
		but_submit = (Button) findViewById(R.id.but_submit);
		but_submit.setOnClickListener(this);
		// RegisterActivity already encrypted these values, so they are sent to the server as
		// received.
		if (getIntent() != null) {
			iphone = getIntent().getExtras().getString("phone");
			username = getIntent().getExtras().getString("username");
			yanzhengma = getIntent().getExtras().getString("yanzhengma");
		}

		// 密码
		password = (EditText) findViewById(R.id.password);
		// 再次输入密码框
		zaici_password = (EditText) findViewById(R.id.zaici_password);

	}
	

	private void bindData() {
		password_one = password.getText().toString();
		password_two = zaici_password.getText().toString();
		// The comparison is exact, so two empty fields count as equal and proceed.
		if (!password_one.equals(password_two)) {
			Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_LONG)
					.show();
		} else {
			if(!ServiceUtil.isConnect(this)){
				Toast.makeText(getApplicationContext(), "请检查网络",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The field now holds the encrypted password, and that value is what the success
			// callback later stores on User.
			password_one = AesDLBUtil.encrypt(password_one);
			// 密码放在表单里，不放在URL中
			AjaxParams params = new AjaxParams();
			params.put("mobile_phone", iphone);
			params.put("captcha", yanzhengma);
			params.put("username", username);
			params.put("password", password_one);
			params.put("ip", application.getIp());
			params.put("mac", application.getMac());
			params.put("cat", "2");
			// 只记录接口路径, 不记录含密码的参数
			Log.d(tag, "register_1.php");
			ServiceUtil.post("register_1.php", params, this, new Callback() {

				@Override
				public void done(Object obj) {
					JSONObject json = (JSONObject) obj;
					String msg;
					// An empty or missing msg is treated as success and replaced by "注册成功".
					// Success is then decided only by that exact text, so a server message worded
					// otherwise shows a toast and leaves the page open.
					if (!json.optString("msg").equals("")) {
						msg = json.optString("msg");
					} else {
						msg = "注册成功";
					}
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
					if (msg.equals("注册成功")) {
						User user = User.getuser();
						user.setUserid(json.optString("user_id"));
						user.setUsername(username);
						user.setPassword(password_one);
						setResult(RESULT_OK);
						finish();
					}

				}

			});
		}
	}

	/**
	 * Finishing through the return image sets no result, so RegisterActivity gets RESULT_CANCELED
	 * and stays open.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_register:// 设置密码返回上一层
			finish();
			break;
		case R.id.but_submit:// 提交密码
			bindData();

			break;
		}
	}

	/**
	 * Back starts a new RegisterActivity through ViewHelper.start and finishes this one. Returning
	 * true for every key code also consumes all other keys.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(this, RegisterActivity.class);
			ViewHelper.start(this, it);
			finish();
		}
		return true;
	}

}
