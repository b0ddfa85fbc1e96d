/*
 * Final step of phone recovery: it takes the phone and code extras from
 * CallBackThePasswordActivity, and on submit bindData sends them with both password entries, each
 * passed through AesDLBUtil.encrypt, to get_password_phone.php. The server's res decides the
 * outcome: "true" shows msg and closes the screen, "false" shows msg and keeps it open for another
 * try. The back arrow opens a new CallBackThePasswordActivity and closes this screen.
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

import org.json.JSONObject;

/**
 * 重新设置密码和再次重新输入密码 然后提交按钮
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ResetPasswordActivity";
    private ImageView but_reset_layout;
    private Button tijiao_btn;
    private String code;
    private String phone;
    private EditText passwd;
    private EditText repasswd;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.reset_password_layout);
        ExitApplication.getInstance().addActivity( this );
        but_reset_layout = (ImageView) super.findViewById(R.id.but_reset_layout);
        but_reset_layout.setOnClickListener(this);
        // Set by CallBackThePasswordActivity: phone is the untrimmed field text and code the typed
        // verification code; both are read once here and reused on every submit.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        passwd = (EditText) super.findViewById(R.id.tx_password);
        repasswd = (EditText) super.findViewById(R.id.tx_repasswd);
        tijiao_btn = (Button) super.findViewById(R.id.tijiao_btn);
        tijiao_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tijiao_btn:
            bindData();
            break;
        case R.id.but_reset_layout:
            Intent it = new Intent(this, CallBackThePasswordActivity.class);
            ViewHelper.start(this, it);
            finish();
            break;

        default:
            break;
        }
    }

    public void bindData() {
        // Passwords are read at submit time and sent untrimmed; this method does not compare the
        // two entries or reject empty ones before building the request.
        url = "get_password_phone.php?mobile_phone=" + AesDLBUtil.encrypt(phone) + "&captcha=" + AesDLBUtil.encrypt(code)
                + "&password_new=" + AesDLBUtil.encrypt(passwd.getText().toString()) + "&password_check="
                + AesDLBUtil.encrypt(repasswd.getText().toString());
        ServiceUtil.afinalHttpGetArray(url, new Callback() {
            @Override
            public void done(Object obj) {
                JSONObject json = (JSONObject) obj;
                String msg = json.optString("msg");
                String res = json.optString("res");
                // Any other res, including a missing one read as "", shows nothing and leaves the
                // screen open.
                if (res.equals("true")) {
                    Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (res.equals("false")) {
                    Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }
}
