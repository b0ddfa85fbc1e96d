/*
 * Coin transfer form followed by an SMS-code dialog. Two watched fields, count_transfer and
 * integral_transfer, enable the confirm button once both are filled and the second has at least
 * three characters. Confirm opens a MyDialog built in initDialog, disables its resend and yes
 * controls, and starts a subitTime thread. That thread counts a shared countdown down from 60,
 * posts each value to the resend button through mHandler, and re-enables the button when it
 * reaches zero. initDialog must run before subit is used in onCreate.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.MyDialog;

/**
 * 转让云币
 */
public class ActivityTransfer extends Activity implements View.OnClickListener,TextWatcher {
    /* 第一部分输入框 */
    private EditText count_transfer,integral_transfer,input_transfer;
    private Button sure_transfer;
    
    /* 云币转让 弹窗 第二部分输入框、按钮、文本框 */
    private EditText yanzhengma;
    private TextView transfer_integral_num,phone,no,yes;
    private Button subit;
    private MyDialog dialog;
    
    private boolean isCount=false;
    private boolean isIntegral=false;
    /**
     * Created while the activity is being constructed on the main thread, so the runnables it
     * receives update views on the UI thread.
     */
    private Handler mHandler = new Handler();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        
        findViewById(R.id.back_to_integral).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(ActivityTransfer.this));
        count_transfer=(EditText) findViewById(R.id.count_transfer);
        count_transfer.addTextChangedListener(this);
        integral_transfer=(EditText) findViewById(R.id.integral_transfer);
        integral_transfer.addTextChangedListener(this);
        input_transfer=(EditText) findViewById(R.id.input_transfer);
        sure_transfer=(Button) findViewById(R.id.sure_transfer);
        sure_transfer.setOnClickListener(this);
        sure_transfer.setClickable(false);
        
        initDialog();
        // The resend button starts disabled; subitTime enables it when a countdown ends.
        subit.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_integral:
                finish();
                break;
            case R.id.sure_transfer:
                // countdown is reset to 60 before the thread starts, so each opening counts a
                // fresh minute. yes stays disabled until the code watcher sees more than five
                // characters.
                phone.setText("请输入注册手机"+phoneNumber+"接收的短信验证码");
                
                subit.setEnabled(false);
                yes.setEnabled(false);
                
                
                countdown=60;
                dialog.show();
                new Thread(new subitTime()).start();
                break;
            case R.id.subit:
                phone.setText("请输入注册手机"+phoneNumber+"接收的短信验证码");
                subit.setEnabled(false);
                
                countdown=60;
                yanzhengma.setText("");
                // Clearing the typed code also fires the code watcher, which disables yes again.
                new Thread(new subitTime()).start();
                break;
            case R.id.no:
                // Setting countdown to 0 ends the timer loop at its next check, within about a
                // second. The thread then restores the button text and enables it before the
                // dialog is next opened.
                countdown=0;
                yanzhengma.setText("");
                dialog.dismiss();
                break;
            case R.id.yes:
                Toast.makeText(this, "正在开发中...", 3000).show();
                break;
        }
    }

    
    
    @Override
    public void afterTextChanged(Editable s) {
        // For example, count "1" with integral "100" enables the button, while integral "99" (two
        // characters) or a blank count disables it.
        if(count_transfer.getText().toString().trim().equals("")||integral_transfer.getText().toString().trim().equals("")||integral_transfer.getText().toString().trim().length()<3){
            sure_transfer.setClickable(false);
            sure_transfer.setTextColor(getResources().getColor(R.color.listview_item));
            sure_transfer.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuanjiao_huibian_5dp_baidi));
        }else{
            sure_transfer.setClickable(true);
            sure_transfer.setTextColor(getResources().getColor(R.color.main_bg));
            sure_transfer.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuanjiao_huibian_5dp_hongdi));
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    
  //手机验证码
    private void initDialog() {
        dialog = new MyDialog(this, R.layout.activity_transfer_yanzheng,R.style.loading_dialog);
        dialog.setCancelable(false);
        yanzhengma=(EditText) dialog.findViewById(R.id.yanzhengma);
        yanzhengma.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Needs more than five trimmed characters: "123456" enables yes, while "12345"
                // does not.
                if(!yanzhengma.getText().toString().trim().equals("")&&yanzhengma.getText().toString().trim().length()>5){
                    yes.setEnabled(true);
                    yes.setTextColor(getResources().getColor(R.color.heise));
                }else{
                    yes.setEnabled(false);
                    yes.setTextColor(getResources().getColor(R.color.listview_item));
                }
                
            }
        });
        
        transfer_integral_num=(TextView) dialog.findViewById(R.id.transfer_integral_num);
        phone=(TextView) dialog.findViewById(R.id.phone);
        subit=(Button) dialog.findViewById(R.id.subit);
        subit.setOnClickListener(this);
        no=(TextView) dialog.findViewById(R.id.no);
        no.setOnClickListener(this);
        yes=(TextView) dialog.findViewById(R.id.yes);
        yes.setOnClickListener(this);
        yes.setEnabled(false);
    }
    
    
    //60秒计时器
    private int countdown = 60;
    private String phoneNumber="130XXXX4565";
    class subitTime implements Runnable {
        @Override
        public void run() {
            // The decrement comes before the post, so the labels run from 59 down to 0. Each
            // posted runnable reads countdown when it runs, so it can show a value lowered after
            // it was posted.
            while (countdown > 0) {
                countdown--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subit.setText("" + countdown);
                        subit.setEnabled(false);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 60秒时间到后，
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    subit.setText("获取短信验证码");
                    subit.setEnabled(true);
                }
            });
            // Restores 60 when a run ends, so a later start that did not reset countdown still
            // counts a full minute.
            countdown = 60;
        }
    }

}
