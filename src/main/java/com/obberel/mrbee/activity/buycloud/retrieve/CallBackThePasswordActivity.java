/*
 * Phone-based password recovery screen: the user enters an 11-digit number, taps the code button
 * to request an SMS code, then goes on with the typed code to ResetPasswordActivity. The code
 * button calls bindData, which checks the length, disables the button, starts a ClassCut countdown
 * thread and sends the encrypted number to get_captcha_changepwd.php. ClassCut shares the
 * countdown field with the main thread through mHandler posts, which relabel the button each
 * second and re-enable it at the end. The next button only needs a non-empty code, because the
 * code is checked by the server during the reset.
 */
package com.obberel.mrbee.activity.buycloud.retrieve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
 * 手机找回密码的界面
 */
public class CallBackThePasswordActivity extends Activity implements View.OnClickListener {
    private ImageView return_login;
    private EditText phone;
    private EditText code;
    private Button but_next;
    private String phone1;
    private Button getcode;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread, where ClassCut's button updates have to happen.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left before another SMS code can be requested; ClassCut decrements it on its worker
     * thread and sets it back to 120 when it finishes.
     */
    int countdown = 120;
    private Button obtainverificationcode;
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.call_back_the_password_layout);
        ExitApplication.getInstance().addActivity( this );
        return_login = (ImageView) super.findViewById(R.id.return_login);
        return_login.setOnClickListener(this);

        phone = (EditText) super.findViewById(R.id.tx_mobile_phone);
        // Read before the user types anything, so this holds the layout's starting text; bindData
        // later replaces it with the encrypted number.
        phone1 = phone.getText().toString().trim();
        code = (EditText) super.findViewById(R.id.tx_code);
        // 获取短信验证码点击事件
        getcode = (Button) super.findViewById(R.id.btn_zhaohuimima);
        getcode.setOnClickListener(new TimeOnclisten());
        // 下一步的点击事件
        but_next = (Button) super.findViewById(R.id.but_next);
        but_next.setOnClickListener(this);
    }

    // 校验手机号后开始倒计时并请求短信验证码
    public void bindData() {
        // Only the trimmed length is checked, so any 11 characters pass, e.g. "13812345678"; a
        // 10-character entry shows the error toast and sends no request.
        if (phone.getText().toString().trim().length() != 11) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            phone1 = AesDLBUtil.encrypt(phone.getText().toString().trim());
            // Disabled before the thread starts so a second tap cannot start a second countdown;
            // ClassCut re-enables it after the countdown ends.
            getcode.setEnabled(false);
            new Thread(new ClassCut()).start();
            ServiceUtil.afinalHttpGetArray("get_captcha_changepwd.php?mobile_phone=" + phone1,
                    new Callback() {
                        @Override
                        public void done(Object obj) {
                            JSONObject json = (JSONObject) obj;
                            String res = json.optString("res");
                            String msg = json.optString("msg");
                            // Any res other than "false" takes this branch, including a missing
                            // key, for which optString returns ""; both branches show the server's
                            // msg.
                            if (!res.equals("false")) {
                                // 验证码由服务器在重设密码时(get_password_phone.php)校验
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            }
                        }
                    }, this);
        }
    }

    // 获取短信验证码点击事件
    private class TimeOnclisten implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            bindData();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_login:
            finish();
            break;
        case R.id.but_next:
            // Only emptiness is checked; the phone text goes to the reset page untrimmed, and the
            // code goes exactly as typed.
            if (code.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入获取的验证码", Toast.LENGTH_SHORT).show();
            } else {
                // 输入的验证码交给重设密码页, 由服务器校验
                Intent it = new Intent(this, ResetPasswordActivity.class);
                it.putExtra("phone", phone.getText().toString());
                it.putExtra("code", code.getText().toString());
                ViewHelper.start(this, it);
                // Finishing removes this screen from the back stack, so the reset page's back
                // arrow starts a fresh instance.
                finish();
            }
            break;

        default:
            break;
        }
    }

    class ClassCut implements Runnable {
        // 倒计时结束后重新从120开始
        @Override
        public void run() {
            // Each pass decrements, posts a label update and sleeps one second: starting at 120,
            // the first tick shows 119 and the last shows 0, about two minutes in total.
            while (countdown > 0) {
                countdown--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getcode.setText(String.valueOf(countdown));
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
            // Reset only after the final post so the next tap counts down from 120 again.
            countdown = 120;
        }
    }
}
