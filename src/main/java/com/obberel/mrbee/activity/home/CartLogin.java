/*
 * Login screen opened from the cart when no saved credentials exist. bindData checks both fields
 * and runs the username and password through AesDLBUtil.encrypt. It then posts them with client
 * id, ip and mac to my_yungou_1.php. An empty "msg" in the reply counts as success: the
 * credentials go into the SETTINGInfos preferences Cart reads, and the User singleton is filled,
 * saved and its carts synced. Home then opens on tab 3, while Cancel and Back return to Home on
 * tab 0.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.register.RegisterActivity;
import com.obberel.mrbee.activity.buycloud.retrieve.CallBackThePasswordActivity;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import java.util.StringTokenizer;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CartLogin extends Activity implements View.OnClickListener {

	private Button but_registered;
	private Button but_login;
	private Button but_retrieve_password;
	private TextView cancel;
	private EditText username;
	private EditText password;
	private String user;
	private String pass;

	private ProgressDialog progressDialog;

	private Intent target;

	/**
	 * Must match Cart's constants, since Cart opens this screen based on these entries.
	 */
	public static final String SETTING_INFOS = "SETTINGInfos";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	private User userentity;

	private ProgressDialog dialog1;

	private MyApplication application;

	private Boolean isToOrderCheck = false;

	/**
	 * Kept in fields so the async callback stores exactly the values that were posted.
	 */
	private String encryptedUsername = null;
	private String encryptedUsernameExt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_login);

		application = (MyApplication) getApplication();

		but_registered = (Button) super.findViewById(R.id.but_registered);
		but_registered.setOnClickListener(this);

		but_login = (Button) findViewById(R.id.but_login);
		but_login.setOnClickListener(this);

		but_retrieve_password = (Button) findViewById(R.id.but_retrieve_password);
		but_retrieve_password.setOnClickListener(this);

		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		
		

	}

	

	/**
	 * Sends nothing unless both fields are non-empty; otherwise a toast asks for input.
	 */
	private void bindData() {
		if ((username.getText().toString().length() == 0)|| (password.getText().toString().length() == 0)) {
			Toast.makeText(getApplicationContext(), "请输入用户名或者密码",
					Toast.LENGTH_SHORT).show();
		}else{
		// A name longer than 15 characters that contains "@" is split in two. Example:
		// "abcdefghijklmn@xyz" (18 characters) becomes "abcdefghijklmn@" and "xyz". A shorter
		// name, or one without "@", is sent whole with an empty extension.
		if (username.getText().toString().length() > 15 && username.getText().toString().contains("@")) {
			pass = password.getText().toString();
			user = username.getText().toString();

			// 按"@"拆分为用户名部分和后缀部分
			String split = "@";
			// Each pass takes two tokens, so with one "@" the loop runs once; "@" is appended back
			// because the tokenizer drops it.
			for (StringTokenizer token = new StringTokenizer(user, split); token
					.hasMoreTokens();) {

				encryptedUsername = token.nextToken();
				encryptedUsername = encryptedUsername + "@";
				encryptedUsernameExt = token.nextToken();
			}
			encryptedUsernameExt = AesDLBUtil.encrypt(encryptedUsernameExt);
			encryptedUsername = AesDLBUtil.encrypt(encryptedUsername);
			pass = AesDLBUtil.encrypt(pass);
		} else {
			user = username.getText().toString();
			pass = password.getText().toString();
			encryptedUsername = user;
			encryptedUsernameExt = "";
			encryptedUsername = AesDLBUtil.encrypt(encryptedUsername);
			encryptedUsernameExt = AesDLBUtil.encrypt(encryptedUsernameExt);
			pass = AesDLBUtil.encrypt(pass);

		}

		// Shown before the connectivity check; it is dismissed on the offline branch and on either
		// reply branch.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("加载中");
		progressDialog.setMessage("请稍候...");
		progressDialog.show();

		if (!ServiceUtil.isConnect(CartLogin.this)) {
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG)
					.show();
			progressDialog.dismiss();
		} else {
			// 账号与密码放在表单里，不放在URL中
			AjaxParams params = new AjaxParams();
			params.put("username", encryptedUsername);
			params.put("username_ext", encryptedUsernameExt);
			params.put("password", pass);
			params.put("logged", "1");
			params.put("clientid", User.getuser().getClientId());
			params.put("ip", application.getIp());
			params.put("mac", application.getMac());
			params.put("cat", "2");
			ServiceUtil.post("my_yungou_1.php", params, CartLogin.this, new Callback() {

						@Override
						public void done(Object obj) {

							JSONObject json = (JSONObject) obj;
							// These totals are copied on every reply, before success is checked.
							User.getuser().setShipping_total(
									json.optString("shipping_total"));
							User.getuser().setBonus_total(
									json.optString("bonus_total"));
							User.getuser().setBonus_num(
									json.optString("bonus_num"));

							String msg;
							// A non-empty "msg" is treated as a failed login and shown as a toast;
							// the screen stays open.
							if (!json.optString("msg").equals("")) {// 表示登录失败
								msg = json.optString("msg");
								progressDialog.dismiss();
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else {
								SharedPreferences settings = getSharedPreferences(
										SETTING_INFOS, Context.MODE_PRIVATE);
								// NAME stores the encrypted extension, not the full name; Cart
								// only checks whether these entries are empty.
								settings.edit()
										.putString(NAME, encryptedUsernameExt)
										.putString(PASSWORD, pass).commit();
								progressDialog.dismiss();
								userentity = User.getuser();
								userentity.setUsername(encryptedUsername);
								userentity.setUsernameext(encryptedUsernameExt);
								userentity.setPassword(pass);
								userentity.setUserid(json
										.optString("user_id"));
								userentity.save(getApplicationContext());
								// Called after the user entity with its user id has been saved; it
								// receives this activity and the progress dialog.
								User.syncCarts(CartLogin.this, progressDialog);
								Intent intent = new Intent(CartLogin.this,
										Home.class);
								User.getuser().setUserid(
										json.optString("user_id"));
								intent.putExtra("current", 3);
								CartLogin.this.startActivity(intent);

								
							}
						}

					});
		}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel:
			Intent it5 = new Intent(this, Home.class);
			it5.putExtra("current", 0);
			startActivity(it5);
			break;
		case R.id.but_registered:
			Intent it = new Intent(this, RegisterActivity.class);
			startActivityForResult(it, 200);
			break;
		case R.id.but_login:

			// bindData returns before the reply arrives, so the keyboard is hidden while the
			// request is still running.
			bindData();
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
			break;
		case R.id.but_retrieve_password:
			Intent it_b = new Intent(this, CallBackThePasswordActivity.class);
			startActivity(it_b);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handledFlag = false;

		// Only the first Back press (repeat count 0) is handled: it opens Home on tab 0 and
		// consumes the event, so the default Back handling doesn't run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it3 = new Intent(CartLogin.this, Home.class);
			it3.putExtra("current", 0);
			startActivity(it3);
			handledFlag = true;
		}
		if (!handledFlag) {
			handledFlag = super.onKeyDown(keyCode, event);
		}
		return handledFlag;
	}
}
