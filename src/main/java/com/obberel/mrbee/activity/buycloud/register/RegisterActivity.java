/*
 * First registration step: it collects the phone number, user name and SMS code, then hands them,
 * encrypted with AesDLBUtil, to SystemPassActivity. The code button calls bindDate, which checks
 * the phone, disables the button, starts the ClassCut countdown thread and requests a code. The
 * next button checks the three fields and starts SystemPassActivity with request code 200. When
 * that returns RESULT_OK, this activity passes RESULT_OK on and finishes. The back image finishes
 * with result 201 instead.
 */
package com.obberel.mrbee.activity.buycloud.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private Button next_pass;
	private User userone;
	private TextView but_user_agreement;
	private EditText iphone, username, yanzhengma;
	private ImageView returnlogin;
	private String shouji, msg, res;
	private Button getcode;

	/**
	 * Created on the main thread when the activity is built, so runnables that ClassCut posts run
	 * on the UI thread, where the button may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds left on the code button. ClassCut decrements it and resets it to 120 when the
	 * countdown ends.
	 */
	int countdown = 120;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register_layout);
		this.findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(this));
		userone = User.getuser();

		returnlogin = (ImageView) findViewById(R.id.return_login);
		returnlogin.setOnClickListener(this);
		but_user_agreement = (TextView) findViewById(R.id.but_user_agreement);
		but_user_agreement.setText(Html	.fromHtml("<u>《蜜蜂先生服务协议》</u>"));
		but_user_agreement.setOnClickListener(this);

		// 电话号码
		iphone = (EditText) findViewById(R.id.shouji_iphone);
		// 用户名
		username = (EditText) findViewById(R.id.username);
		// 验证码
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		next_pass = (Button) super.findViewById(R.id.next_pass);
		next_pass.setOnClickListener(this);

		// 获取手机验证码
		getcode = (Button) findViewById(R.id.but_imageView);
		getcode.setOnClickListener(this);

	}

	private void bindDate() {
		shouji = iphone.getText().toString().trim();
		// Only the length is checked: a 10-digit number is rejected, and any 11 characters pass.
		if (shouji.trim().length() != 11) {
			Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
					Toast.LENGTH_SHORT).show();
		} else {
			// Disabling the button before the thread starts keeps a second tap from launching
			// another countdown and another request while this one runs.
			getcode.setEnabled(false);
			new Thread(new ClassCut()).start();
			String shoujia = AesDLBUtil.encrypt(shouji);
			ServiceUtil.afinalHttpGetArray("get_captcha_reg.php?mobile_phone=" +  shoujia, new Callback() {

				public void done(Object obj) {
					JSONObject json = (JSONObject) obj;
					msg = json.optString("msg");
					res = json.optString("res");
					// Both branches show the server's msg. Any res other than the exact string
					// "false" takes the first branch, including the empty string optString gives
					// when res is missing.
					if (!res.equals("false")) {
						// 验证码由服务器在注册时(register_1.php)校验
						Toast.makeText(RegisterActivity.this, msg,
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(RegisterActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				}

			}, this);
		}
	}

	public void onClick(View v) {
		Intent it_c, it_b;
		switch (v.getId()) {
		case R.id.return_login:// 返回登录界面
			setResult(201);
			finish();
			break;
		case R.id.but_imageView:// 获取短信验证码
			bindDate();
			break;
		case R.id.next_pass:
			// Fields are checked in the order phone, code, user name, and the first empty one only
			// shows a toast. The user name is checked after trimming but is sent untrimmed.
			shouji = iphone.getText().toString().trim();
			String user = username.getText().toString();

			String yanzhengma1 = yanzhengma.getText().toString().trim();
			if (shouji.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入手机号",
						Toast.LENGTH_SHORT).show();
			} else if (yanzhengma1.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入验证码",
						Toast.LENGTH_SHORT).show();
			} else if (user.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入用户名",
						Toast.LENGTH_SHORT).show();
			} else {
				// 手机号和验证码交给设置密码页, 由服务器在注册时校验
				userone.setPhone(shouji);
				it_c = new Intent(this, SystemPassActivity.class);

				it_c.putExtra("phone", AesDLBUtil.encrypt(shouji));
				it_c.putExtra("username", AesDLBUtil.encrypt(username
						.getText().toString()));
				yanzhengma1 = AesDLBUtil.encrypt(yanzhengma1);
				it_c.putExtra("yanzhengma", yanzhengma1);
				// Request code 200 is the one onActivityResult waits for before finishing this
				// page.
				startActivityForResult(it_c, 200);
			}
			break;
		case R.id.but_user_agreement:// 用户协议
			it_b = new Intent(this, AgreementActivity.class);
			startActivity(it_b);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	// 获取短信验证码的倒计时
	class ClassCut implements Runnable {
		/**
		 * Each tick decrements countdown, posts a label update, then sleeps one second. The posted
		 * runnable reads countdown when it runs, not when it was posted. After 120 ticks it posts
		 * a runnable that restores the label and re-enables the button.
		 */
		public void run() {
			while (countdown > 0) {
				countdown--;
				mHandler.post(new Runnable() {
					public void run() {
						getcode.setText(countdown + "");
						getcode.setEnabled(false);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					getcode.setText("获取短信验证码");
					getcode.setEnabled(true);
				}
			});
			// The reset lets the next tap count from 120 again.
			countdown = 120;
		}
	}

}
