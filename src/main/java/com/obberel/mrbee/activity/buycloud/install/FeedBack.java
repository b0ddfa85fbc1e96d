/*
 * Screen for sending feedback text. The send button first checks for empty input, then posts the
 * text with the current user id through ServiceUtil, and the server's reply decides whether the
 * screen closes. The back button closes the screen without sending anything.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 意见反馈：把输入的内容连同用户id发给 feedback.php，显示返回的 msg，res 为 "true" 时关闭本页。
 */
public class FeedBack extends Activity implements View.OnClickListener {
	private EditText feedback_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.feedback);
		findViewById(R.id.feedback_back).setOnClickListener(this);
		findViewById(R.id.feedback_send).setOnClickListener(this);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.feedback_send:
			send();
			break;
		}
	}

	private void send() {
		String content = feedback_content.getText().toString();
		// Empty text is refused here with a toast, so no request is made.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("user_id", User.getuser().getUserid());
		params.put("content", content);
		ServiceUtil.post("feedback.php", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				// The server's msg is shown whatever the outcome. Only a res value of exactly
				// "true" closes the screen, so after a failure the typed text stays for another
				// try.
				JSONObject json = (JSONObject) obj;
				Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
				if (json.optString("res").equals("true")) {
					finish();
				}
			}
		});
	}
}
