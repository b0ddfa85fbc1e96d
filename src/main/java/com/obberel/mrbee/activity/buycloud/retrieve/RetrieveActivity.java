/*
 * Shows a masked copy of the phone number passed in the "phone" extra, next to a field for the
 * verification code. The return arrow is the only click that onClick handles, and it finishes the
 * screen.
 */
package com.obberel.mrbee.activity.buycloud.retrieve;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;

/**
 * 手机找回密码：显示部分隐藏的手机号，输入手机收到的验证码
 */
public class RetrieveActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RetrieveActivity";
    private ImageView returncallback;
    private Button but_next;
    private String phone;
    private EditText code;
    private String code1;
    private String huoqudaodeyanzhengma;
    private String yanzhenma;
    private String yanzhema1;
    private String phone1;
    private Button btn_zhaohuimima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.retrieve_layout);
        // 获取手机号
        phone = getIntent().getStringExtra("phone");
        phone1 = phone;
        Log.d(TAG, "phone:" + phone);
        // 下一步
        but_next = (Button) findViewById(R.id.but_next);
        but_next.setOnClickListener(this);
        // 显示手机号的位置
        TextView tx_phone = (TextView) findViewById(R.id.tx_mobile_phone);
        // For an 11-digit number such as "13812345678", keeping the first three characters and
        // everything from index 7 gives "138****5678".
        String s = phone.substring(7);
        String phone2 = phone.substring(0, 3) + "****" + s;
        tx_phone.setText(phone2);
        // 返回上一页
        returncallback = (ImageView) findViewById(R.id.return_callback);
        returncallback.setOnClickListener(this);
        code = (EditText) findViewById(R.id.tx_code);
        code1 = code.getText().toString();
        btn_zhaohuimima = (Button) findViewById(R.id.btn_zhaohuimima);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_callback:
            finish();
            break;
        default:
            break;
        }
    }
}
