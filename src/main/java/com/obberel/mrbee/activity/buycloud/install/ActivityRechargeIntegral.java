/*
 * Recharge amount entry screen. The go button starts unclickable, and a TextWatcher on the input
 * makes it clickable again, with a matching text colour and background, whenever the trimmed text
 * changes between empty and non-empty. Tapping go opens ActivityRecharge, and the back control
 * finishes this screen.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.MenuClickLister;

public class ActivityRechargeIntegral extends Activity implements View.OnClickListener {
    
    private EditText input;
    private Button go;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_integral);
        
        findViewById(R.id.recharge_to_integral).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(ActivityRechargeIntegral.this));
        
        input=(EditText) findViewById(R.id.rechage_intrgral_input);
        go=(Button) findViewById(R.id.to_recharge);
        go.setOnClickListener(this);
        // Blocks taps until the watcher below sees non-blank input; the button's first look comes
        // from the layout until the watcher restyles it.
        go.setClickable(false);
        
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input made only of spaces counts as empty: "  " keeps the button
                // off, while " 5" turns it on. Each branch sets clickability, colour and
                // background together so the three always agree.
                if(!input.getText().toString().trim().equals("")){
                    go.setClickable(true);
                    go.setTextColor(getResources().getColor(R.color.main_bg));
                    go.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuanjiao_huibian_5dp_hongdi));
                }else{
                    go.setClickable(false);
                    go.setTextColor(getResources().getColor(R.color.listview_item));
                    go.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuanjiao_huibian_5dp_baidi));
                }
            }
        });
        
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_to_integral:
                finish();
                break;
            case R.id.to_recharge:
                // No extras are put on this intent, so ActivityRecharge receives no "url" extra.
                Intent intent=new Intent(ActivityRechargeIntegral.this,ActivityRecharge.class);
                startActivity(intent);
                break;
        }
    }
    

    
    

}
