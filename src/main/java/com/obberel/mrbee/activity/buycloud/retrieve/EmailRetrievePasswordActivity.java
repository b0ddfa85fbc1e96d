/*
 * Email-based password recovery screen: the submit button checks the trimmed input against an
 * email pattern, and bindData splits the address at '@', passes both halves through
 * AesDLBUtil.encrypt and requests get_password_email.php with them. A "true" res shows the server
 * message and closes the screen; "false" shows the message and keeps it open. A separate button
 * switches to CallBackThePasswordActivity and finishes this one, while the back arrow only
 * finishes.
 */
package com.obberel.mrbee.activity.buycloud.retrieve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.ExitApplication;
import com.obberel.mrbee.util.AesDLBUtil;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.ViewHelper;

import java.util.StringTokenizer;

import org.json.JSONObject;

/******
 * 邮箱找回密码页面
 *********/
public class EmailRetrievePasswordActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "EmailRetrievePasswordActivity";
    private Button btnsubmit;
    private ImageView returnlogin;
    private EditText email;
    /**
     * Text before '@', set to plain text by the split in bindData and then replaced by its
     * encrypted form before the request.
     */
    private String localPart;
    /**
     * Text after '@', handled the same way as localPart and sent as the email_sub parameter.
     */
    private String domain;
    private Button but_Mobile_phone_back;
    private String emaill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.email_retrieve_password_layout);
        ExitApplication.getInstance().addActivity( this );
        // 切换到手机找回密码的界面
        but_Mobile_phone_back = (Button) findViewById(R.id.but_Mobile_phone_back);
        but_Mobile_phone_back.setOnClickListener(this);
        // 点击返回登录页面的点击事件
        returnlogin = (ImageView) super.findViewById(R.id.return_login_layout);
        returnlogin.setOnClickListener(this);
        // 发送邮箱
        btnsubmit = (Button) findViewById(R.id.tijiao_btn);
        btnsubmit.setOnClickListener(this);

        email = (EditText) findViewById(R.id.tx_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_login_layout:
            finish();
            break;
        // 点击切换到手机找回密码的界面
        case R.id.but_Mobile_phone_back:
            Intent it_a = new Intent(EmailRetrievePasswordActivity.this,
                    CallBackThePasswordActivity.class);
            ViewHelper.start(this, it_a);
            finish();
            break;
        // 点击发送按钮之后,验证邮箱
        case R.id.tijiao_btn:
            String eamil = email.getText().toString().trim();
            // Neither the local-part nor the domain character classes include '@', so a matching
            // address holds exactly one '@'; the split in bindData depends on that.
            String format = "^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
            if (!eamil.matches(format)) {
                Toast.makeText(getApplicationContext(), "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            } else {
                bindData();
            }
            break;
        default:
            break;
        }
    }

    private void bindData() {
        if (email.getText().toString().trim().length() != 0) {
            emaill = email.getText().toString().trim();
            String s = "@";
            StringTokenizer t = new StringTokenizer(emaill, s);
            while (t.hasMoreTokens()) {
                localPart = t.nextToken();
                domain = t.nextToken();
            }
            localPart = AesDLBUtil.encrypt(localPart);
            domain = AesDLBUtil.encrypt(domain);
            // The two encrypted halves travel as separate query parameters, email and email_sub,
            // rather than as one address.
            ServiceUtil.afinalHttpGetArray("get_password_email.php?email="
                    + localPart + "&email_sub=" + domain, new Callback() {
                @Override
                public void done(Object obj) {
                    JSONObject json = (JSONObject) obj;
                    String msg = json.optString("msg");
                    String res = json.optString("res");
                    // Any other res, including a missing one read as "", matches neither branch,
                    // so no toast appears and the screen stays open.
                    if (res.equals("true")) {
                        Toast.makeText(EmailRetrievePasswordActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (res.equals("false")) {
                        Toast.makeText(EmailRetrievePasswordActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, this);

        } else {
            Toast.makeText(this, "请输入邮箱", Toast.LENGTH_LONG).show();
        }

    }

}
