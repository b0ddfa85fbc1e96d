/*
 * Lets the user rebind a phone number in two steps. onCreate reads the int extra "flag" (default
 * 1), and only 2 hides old_phone_layout. The code button runs TimeOnclisten.getSms: it validates
 * the fields, disables the button, starts the ClassCut countdown thread and requests an SMS code
 * for the number in ed_xindeshoujihao. A successful reply sets huoqudeyanzhenma, and bindData will
 * not submit while that field is still null. The submit button validates again and calls bindData,
 * which sends the encrypted values to change_phone.php and, when the server answers "true", opens
 * UserSetUptheActivity and finishes.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONObject;

/**
 * 更换绑定手机号
 */
public class ReplacePhoneActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "ReplacePhone";
	private EditText ed_zhiqianshouji;
	private EditText yonghushuru;
	private EditText ed_xindeshoujihao;
	private String userid;
	private String zhiqianshouji;
	private String yonghushuruyanzhenma;
	private String xindeshouji;
	private Button getcode;
	private Button returnsetupthe;
	/**
	 * Stays null until a get_captcha_change.php reply counts as sent. bindData checks only for
	 * null, so any value, including the empty string stored on success, lets submission go ahead.
	 */
	private String huoqudeyanzhenma;
	private User userone;
	private ImageView returnhome;
	private LinearLayout old_phone_layout;

	private Handler mHandler = new Handler();
	/**
	 * Shared between the ClassCut background thread, which decrements it, and the runnables posted
	 * to mHandler, which read it on the UI thread when they run.
	 */
	int countdown = 120;
	private boolean isCounting = true;
	private int flag = 1;// 1 , 2 新号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.replace_phone);
		
		findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(ReplacePhoneActivity.this));
		returnhome = (ImageView) findViewById(R.id.img_home);
		returnhome.setOnClickListener(this);

		userone = User.getuser();
		userid = userone.getUserid();
		returnsetupthe = (Button) findViewById(R.id.btn_return_setupthe);
		returnsetupthe.setOnClickListener(this);
		ed_zhiqianshouji = (EditText) findViewById(R.id.ed_zhiqianshouji);
		old_phone_layout =(LinearLayout) findViewById(R.id.old_phone_layout);
		
		// Any flag other than 2 keeps the first field visible, but onClick and getSms require that
		// field only when flag is 1.
		flag = getIntent().getIntExtra("flag", 1);
		if (flag==2) {
			old_phone_layout.setVisibility(View.GONE);
		}else {
			old_phone_layout.setVisibility(View.VISIBLE);
		}
		yonghushuru = (EditText) findViewById(R.id.yonghushuru);
		ed_xindeshoujihao = (EditText) findViewById(R.id.ed_xindeshoujihao);
		getcode = (Button) findViewById(R.id.imageView10);
		getcode.setOnClickListener(new TimeOnclisten());
	}

	public void bindData() {

		zhiqianshouji = ed_zhiqianshouji.getText().toString().trim();
		// All three inputs are encrypted before they go into the query string. With flag 2 the
		// hidden field still supplies mobile_phone, encrypted from whatever text it holds.
		zhiqianshouji = AesDLBUtil.encrypt(zhiqianshouji);
		yonghushuruyanzhenma = yonghushuru.getText().toString().trim();
		yonghushuruyanzhenma = AesDLBUtil.encrypt(yonghushuruyanzhenma);
		xindeshouji = ed_xindeshoujihao.getText().toString().trim();
		xindeshouji = AesDLBUtil.encrypt(xindeshouji);
		if (huoqudeyanzhenma == null) {
			Toast.makeText(ReplacePhoneActivity.this,
					"短信验证码已失效，请重新获取验证码", 3000).show();
			;

		} else {
			String url = "change_phone.php?mobile_phone=" + zhiqianshouji
					+ "&user_id=" + AesDLBUtil.encrypt(userid) + "&captcha=" + yonghushuruyanzhenma
					+ "&new_phone=" + xindeshouji;

			Log.d(TAG, "change_phone.php");

			ServiceUtil.afinalHttpGetArray(url, new Callback() {

				@Override
				public void done(Object obj) {

					// 返回数据
					JSONObject json = (JSONObject) obj;
					String msg = json.optString("msg");
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					
					// The server's msg is toasted in every case, and only the exact string "true"
					// in res counts as success.
					if (json.optString("res").equals("true")) {
						Intent intent = new Intent(ReplacePhoneActivity.this,UserSetUptheActivity.class);
						ViewHelper.start(ReplacePhoneActivity.this, intent);
						finish();
					}
				}
			}, ReplacePhoneActivity.this);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_home:
			finish();
			break;

		case R.id.btn_return_setupthe:
			// With flag 1 only the first field is checked here. Otherwise the new number is
			// checked first and then the code, and the first empty one stops the submit.
			if (flag==1) {
				if (ed_zhiqianshouji.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入之前绑定的手机号码", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}else {
				if (ed_xindeshoujihao.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请设置新绑定的手机号码", Toast.LENGTH_SHORT)
							.show();
					return;
				}else if (yonghushuru.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入获取的验证码", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			bindData();
			break;
		}
	}

	private class TimeOnclisten implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getSms();
		}

		private void getSms() {
			if (flag==1) {
				if (ed_zhiqianshouji.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入之前绑定的手机号码", Toast.LENGTH_SHORT)
					.show();
					return;
				} else if (ed_zhiqianshouji.getText().toString().trim().length() < 11) {
					Toast.makeText(getApplicationContext(), "绑定手机号格式不正确", Toast.LENGTH_SHORT)
					.show();
					return;
				}

			}
			// 两种 flag 的验证码都发往新手机号
			if (ed_xindeshoujihao.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "请设置新绑定的手机号码", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (ed_xindeshoujihao.getText().toString().trim()
					.length() < 11) {
				Toast.makeText(getApplicationContext(), "新手机号格式不正确",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The button is disabled before the thread starts, so further taps cannot start a
			// second countdown. It stays disabled for the whole countdown even if the SMS request
			// fails, and only ClassCut's final post enables it again.
			getcode.setEnabled(false);

			new Thread(new ClassCut()).start();

			xindeshouji = ed_xindeshoujihao.getText().toString().trim();
			xindeshouji = AesDLBUtil.encrypt(xindeshouji);
			// 获取短信验证码
			ServiceUtil.afinalHttpGetArray(
					"get_captcha_change.php?mobile_phone=" + xindeshouji,
					new Callback() {

						@Override
						public void done(Object obj) {

							JSONObject json = (JSONObject) obj;

							// 是否发送成功
							String res = json.optString("res");
							String msg = json.optString("msg");
							// org.json's optString gives "" for a missing key, so any res other
							// than exactly "false" is treated as sent.
							if (!res.equals("false")) {
								// 只记下验证码已发送; 验证码由服务器在 change_phone.php 校验
								huoqudeyanzhenma = "";
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
										.show();
							}

						}
					}, ReplacePhoneActivity.this);

		}

		class ClassCut implements Runnable {

			@Override
			public void run() {

				// Runs 120 times with a one-second sleep each. The first pass shows 119 and the
				// last shows 0, though a posted runnable shows whatever value countdown holds when
				// it actually runs.
				while (countdown > 0) {
					countdown--;
					mHandler.post(new Runnable() {
						@Override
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
					@Override
					public void run() {

						getcode.setText("获取短信验证码");
						getcode.setEnabled(true);

					}
				});
				// The reset happens after the final post, so the next tap counts down from 120
				// again.
				countdown = 120;

			}
		}

	}

}
