/*
 * Handles a password change. onCreate caches the views and the User returned by User.getuser().
 * bindDate re-reads every input when the button is tapped, checks for blank fields and compares
 * them locally, then encrypts four values and posts them to change_password.php. On a "true" reply
 * the stored password in User is replaced with the encrypted new one.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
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

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/*修改密码的页面 */
public class ReplaceUserActivity extends Activity implements View.OnClickListener{
	private EditText shurumima;
	private EditText et_xinmima_one;
	private EditText et_xinmima_two;
	private ImageView returnuserset;
	private String userid;
	private String password;
	private String xinpassword;
	private String xinpassword_two;
	private Button btnpassword;
	private String pass;
	private User userentity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.replace_user);
		findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(ReplaceUserActivity.this));
		
		returnuserset=(ImageView) findViewById(R.id.fanhui_gr);
		returnuserset.setOnClickListener(this);
		btnpassword = (Button) findViewById(R.id.btn_password);
		btnpassword.setOnClickListener(this);
		
		et_xinmima_one = (EditText) findViewById(R.id.et_xinmima_one);
		et_xinmima_two = (EditText) findViewById(R.id.et_xinmima_two);
		// The values read here at creation are not used for the request, because bindDate
		// overwrites all of them before it sends anything.
		xinpassword = et_xinmima_one.getText().toString();
		xinpassword_two = et_xinmima_two.getText().toString();
		
		shurumima = (EditText) findViewById(R.id.shurumima);
		pass = shurumima.getText().toString();
		
		userentity = User.getuser();
		userid = userentity.getUserid();
		password = userentity.getPassword();
	}
	
	private void Totoast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void bindDate() {
		
		pass = shurumima.getText().toString();//原密码
		userid = userentity.getUserid();
		password = userentity.getPassword();
		// The stored password is held encrypted and is decrypted here so it can be compared with
		// the plain text the user typed.
		password = AesDLBUtil.decrypt(password);//解密密码
		xinpassword = et_xinmima_one.getText().toString();//新密码1
		xinpassword_two = et_xinmima_two.getText().toString();//新密码2
		
		// 判断是否为空
		if (pass.trim().length() == 0) {
			Totoast("请输入当前密码");
			return;
		} else if (xinpassword.trim().length() == 0) {
			Totoast("请输入新密码");
			return;
		} else if (xinpassword_two.trim().length() == 0) {
			Totoast("请再次输入新密码");
			return;
		}
		
		// A wrong current password or mismatched new passwords stop here with a toast, and no
		// request is sent.
		if (!pass.equals(password)) {
			Totoast("当前密码和原始密码不一致");
		}else if(!xinpassword.equals(xinpassword_two)){
			Totoast("新密码输入不一致");
		}else {
			pass = AesDLBUtil.encrypt(pass);//密码加密了
			// The userid and pass fields are overwritten with encrypted text. The next bindDate
			// reads them fresh from userentity and the EditText, so they are never encrypted
			// twice.
			userid = AesDLBUtil.encrypt(userid);// 加密好的用户Id
			xinpassword = AesDLBUtil.encrypt(xinpassword);
			xinpassword_two = AesDLBUtil.encrypt(xinpassword_two);
			// 密码放在表单里，不放在URL中
			AjaxParams params = new AjaxParams();
			params.put("user_id", userid);
			params.put("password", pass);
			params.put("password_new", xinpassword);
			params.put("password_check", xinpassword_two);
			ServiceUtil.post("change_password.php", params, ReplaceUserActivity.this, new Callback() {

				@Override
				public void done(Object obj) {
						//返回数据
					JSONObject json = (JSONObject) obj;
					String msg = json.optString("msg");
					Toast.makeText(ReplaceUserActivity.this, msg, Toast.LENGTH_SHORT).show();
					//保存加密后的新密码
					if (json.optString("res").equals("true")) {
						// xinpassword holds the encrypted form at this point, which is the form
						// the decrypt call in bindDate expects on the next attempt.
						User.getuser().setPassword(xinpassword);
					}
					
				}
			});
			
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fanhui_gr:
			finish();
            break;
            
		case R.id.btn_password://密码上传
			bindDate();
			break;
		}
		
	}
}
