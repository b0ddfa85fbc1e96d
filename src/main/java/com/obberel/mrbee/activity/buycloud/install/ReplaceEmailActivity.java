/*
 * Email change screen: onClick checks the trimmed input against an address regex and only on a
 * match calls bindData. bindData splits the address at '@', encrypts the local part and the domain
 * separately with AesDLBUtil, and sends them to change_email.php with the user id encrypted in
 * onCreate. The reply's msg is shown in a toast. The image finishes the screen and the button
 * submits.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class ReplaceEmailActivity extends Activity implements View.OnClickListener {

	private Button returnsetup;
	private ImageView linreturnsetup;
	private String userid;
	private EditText edemail;
	private String email;
	private User user;
	private String emailDomain;
	private String emailLocalPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.replace_email);
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
		linreturnsetup = (ImageView) findViewById(R.id.fanhui_setup);
		linreturnsetup.setOnClickListener(this);
		returnsetup = (Button) findViewById(R.id.return_setup);
		returnsetup.setOnClickListener(this);
		user = User.getuser();
		// Encrypted once here, and the same value is reused for every submit.
		userid = AesDLBUtil.encrypt(user.getUserid());
		//修改邮箱
		edemail = (EditText) findViewById(R.id.et_email);
		edemail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	public void bindData(){
		// From onClick the input has already matched the regex, so this check always passes on
		// that path.
		if(edemail.getText().toString().trim().length()!=0){
			email = edemail.getText().toString().trim();
			String delim ="@";
			StringTokenizer token = new StringTokenizer(email, delim);

			while (token.hasMoreTokens()) {
				emailLocalPart = token.nextToken();
				emailDomain = token.nextToken();

			}
			// Each part is encrypted separately and sent as its own query parameter, email and
			// email_sub.
			emailLocalPart = AesDLBUtil.encrypt(emailLocalPart);
			emailDomain = AesDLBUtil.encrypt(emailDomain);
		}

		ServiceUtil.afinalHttpGetArray(
				"change_email.php?user_id=" + userid + "&email=" + emailLocalPart+"&email_sub="+emailDomain,
				new Callback() {

					@Override
					public void done(Object obj) {
						JSONObject json = (JSONObject) obj;
						if (!json.equals("null")) {
							String msg = json.optString("msg");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
							.show();
						}
					}
				}, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_setup:
			finish();
			break;
		case R.id.return_setup:

			String eamil = edemail.getText().toString().trim();
			String regex = "^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
			if (!eamil.matches(regex)) {
				Toast.makeText(
						getApplicationContext(),
						"请输入正确的邮箱",
						Toast.LENGTH_SHORT).show();
			}else{
				bindData();
			}
			break;

		default:
			break;
		}
	}
}
