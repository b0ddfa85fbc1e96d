/*
 * Login screen inside a nested tab group. It encrypts the entered credentials with AesDLBUtil and
 * posts them to my_yungou_1.php. On success it stores them in the User singleton and in
 * preferences, syncs the cart and moves on. onResume picks the destination from the grandparent
 * activity's intent: either a goods detail page or the account screen. A successful registration
 * (request 200) routes the same way after its own cart sync.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.Myaccount;
import com.obberel.mrbee.activity.buycloud.register.RegisterActivity;
import com.obberel.mrbee.activity.buycloud.retrieve.CallBackThePasswordActivity;
import com.obberel.mrbee.activity.goods.Detailed;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.TabGroupActivity;

import java.util.StringTokenizer;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MineYun extends TabGroupActivity implements View.OnClickListener {

	private static final String TAG = "MineYun";
	/**
	 * Preferences file name and keys under which the encrypted login is saved after a successful
	 * login.
	 */
	public static final String SETTING_INFOS = "SETTINGInfos";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	private EditText username;
	private EditText password;
	private String user;
	private String pass;
	private Intent target;
	/**
	 * True when a goods page sent the user here. In that case target is a Detailed intent started
	 * with startActivity.
	 */
	private Boolean isToOrderCheck = false;
	private Button but_registered;
	private Button but_login;
	private Button but_retrieve_password;
	private User userentity;
	private String  encryptedUsername = null ;//  加密的用户名
	private String  usernameSuffix = ""  ;          // 加密的邮箱后缀
	private ProgressDialog dialog1;
	private ProgressDialog progressDialog;
	private MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		application = (MyApplication)getApplication();
		// 注册
		but_registered = (Button) super.findViewById(R.id.but_registered);
		but_registered.setOnClickListener(this);
		// 登陆
		but_login = (Button) findViewById(R.id.but_login);
		but_login.setOnClickListener(this);
		// 找回密码
		but_retrieve_password = (Button) findViewById(R.id.but_retrieve_password);
		but_retrieve_password.setOnClickListener(this);

		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The launch intent is read from the grandparent activity. A type of true means a goods
		// page sent the user here, and its goods_id and number are copied into target.
		Intent intent = getParent().getParent().getIntent();
		boolean type = false;
		if (null != intent.getExtras()) {
			type = intent.getBooleanExtra("type", false);
		}

		if (type) {
			isToOrderCheck = true;
			target = new Intent(this, Detailed.class);
			target.putExtra("type", true);
			target.putExtra("goods_id", intent.getStringExtra("goods_id"));
			target.putExtra("number", intent.getStringExtra("number"));
		} else {
			isToOrderCheck = false;
			target = new Intent(this, Myaccount.class);
		}
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Both fields must be non-empty. Otherwise only a toast is shown and nothing is sent.
		if (username.getText().toString().length() != 0
				&& password.getText().toString().length() != 0) {
			
			// Names longer than 15 characters that contain @ are split. For example,
			// aaaaaaaa@bbbbbbbb becomes "aaaaaaaa@" and the suffix "bbbbbbbb", and each part is
			// encrypted separately. Any other name is encrypted whole, and its empty suffix is
			// encrypted as well.
			if(username.getText().toString().length() > 15 && username.getText().toString().contains("@")){
				pass=password.getText().toString();
				user=username.getText().toString();
				final String split = "@";
	    		StringTokenizer token = new StringTokenizer(user, split);
	    		while (token.hasMoreTokens()) {
	    			encryptedUsername = token.nextToken();
	    			encryptedUsername = encryptedUsername + "@";
	    			usernameSuffix = token.nextToken();
				}
	    		usernameSuffix = AesDLBUtil.encrypt(usernameSuffix);
	    		encryptedUsername = AesDLBUtil.encrypt(encryptedUsername);
	    		pass = AesDLBUtil.encrypt(pass);
			}else{
				user=username.getText().toString();
				pass=password.getText().toString();
				encryptedUsername = user ;
	    		usernameSuffix = "";     
				encryptedUsername = AesDLBUtil.encrypt(encryptedUsername);
	    		usernameSuffix = AesDLBUtil.encrypt(usernameSuffix);
				pass = AesDLBUtil.encrypt(pass);
			}
			
			// 开始 进行显示加载状态
			progressDialog = new ProgressDialog(getParent());
			progressDialog.setTitle("加载中");
			progressDialog.setMessage("请稍候...");
			progressDialog.show();
			// Connectivity is checked after the dialog is shown, so the dialog is dismissed again
			// when the device is offline.
			if (!ServiceUtil.isConnect(this)) {
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			} else {
				// 账号与密码放在表单里，不放在URL中
				AjaxParams params = new AjaxParams();
				params.put("username", encryptedUsername);
				params.put("username_ext", usernameSuffix);
				params.put("password", pass);
				params.put("logged", "1");
				// Besides the encrypted credentials, the form sends the client id, the device ip
				// and mac held by MyApplication, and cat "2".
				params.put("clientid", User.getuser().getClientId());
				params.put("ip", application.getIp());
				params.put("mac", application.getMac());
				params.put("cat", "2");
				ServiceUtil.post("my_yungou_1.php", params, this,
						new Callback() {
							@Override
							public void done(Object obj) {
								JSONObject data = (JSONObject)obj;
								
								// The totals are copied into the User singleton before the msg
								// check, so they are set even when the login fails.
								User.getuser().setShipping_total(data.optString("shipping_total"));
								User.getuser().setBonus_total(data.optString("bonus_total"));
								User.getuser().setBonus_num(data.optString("bonus_num"));
								Log.d(TAG, obj.toString());
								// A non-empty msg is treated as a failure and shown to the user.
								// An empty msg means success.
								if (!data.optString("msg").equals("")) {
									String msg = data.optString("msg");
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								} else {
									// 保存用户账号与密码
									final SharedPreferences settings = getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
									// Saves the encrypted suffix under NAME and the encrypted
									// password under PASSWORD.
									settings.edit().putString(NAME, usernameSuffix).putString(PASSWORD, pass).commit();
									userentity = User.getuser();
									userentity.setUsername(encryptedUsername);
									userentity.setUsernameext(usernameSuffix);
									userentity.setPassword(pass);
									userentity.setUserid(data.optString("user_id"));
									userentity.save(getApplicationContext());
									// The cart sync is given the progress dialog, and the dialog
									// is then dismissed below without waiting for the sync.
									User.syncCarts(MineYun.this, progressDialog);
									Home home = (Home) getParent().getParent();
									progressDialog.dismiss();
									// When the user did not come from a goods page, target is
									// compared with the account screen: if it matches, it opens
									// through ViewHelper.start, and if not, Home switches to tab
									// index 2. Otherwise the stored Detailed intent is started.
									if (!isToOrderCheck) {
										if (target.getComponent().getClassName().equals(Myaccount.class.getName())) {
											ViewHelper.start(MineYun.this, target);
										} else {
											home.tabHost.setCurrentTab(2);
										}
									} else {
										startActivity(target);
									}
								}

							}
						});
			}

		} else {
			Toast.makeText(getApplicationContext(), "请输入用户名或者密码", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_registered: // 注册
			Activity parent = getParent();
			Intent it = new Intent(parent, RegisterActivity.class);
			// The parent activity starts registration with request code 200, and onActivityResult
			// handles that code.
			parent.startActivityForResult(it, 200);
			break;
		case R.id.but_login: // 登陆
			bindData();
			// 隐藏键盘
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard after the login request is sent, but only when some view has
			// focus.
			if (this.getCurrentFocus() != null) {
				mInputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(), 0);
			}
			break;
		case R.id.but_retrieve_password:
			Intent it_b = new Intent(this, CallBackThePasswordActivity.class);
			startActivity(it_b);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 200:
			// After a successful registration, the cart is synced under a dialog that cannot be
			// cancelled and is also stored on the User singleton. The callback then routes exactly
			// as a login does.
			if (RESULT_OK == resultCode) {
				final Home home = (Home) getParent().getParent();
				dialog1 = ProgressDialog.show(getParent(), "加载中",
									"请稍候...", false, false);
				User.getuser().setDialog1(dialog1);
				User.syncCartsWithCallback(this, new Callback(){

					@Override
					public void done(Object obj) {
						dialog1.dismiss();
						
						if (!isToOrderCheck) {
							if (target.getComponent().getClassName().equals(Myaccount.class.getName())) {
								ViewHelper.start(MineYun.this, target);
							} else {
								home.tabHost.setCurrentTab(2);
							}
						} else {
							startActivity(target);
						}
						
					}
				});

			}

			break;

		default:
			break;
		}
	}

}
