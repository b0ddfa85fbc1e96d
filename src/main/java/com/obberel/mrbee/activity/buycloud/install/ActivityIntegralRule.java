/*
 * Rule screen that reads a URL from the intent extra "url". onCreate wires the back button to
 * finish and the more button to MenuClickLister, finds the WebView, and shows a toast when no URL
 * was passed.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.MenuClickLister;

public class ActivityIntegralRule extends Activity  {
    
    private WebView webview;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule);
        findViewById(R.id.back_to_integral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(ActivityIntegralRule.this));
        webview=(WebView) findViewById(R.id.rule_webview);
        // getStringExtra returns null when the extra is absent, and that null selects the toast
        // branch below.
        String url=this.getIntent().getStringExtra("url");
        if(url==null){
            Toast.makeText(this, "功能正在开发中...敬请期待!", 3000).show();
        }else{
            
            WebChromeClient chromeClient=new WebChromeClient(){
                @Override
                public void onCloseWindow(WebView window) {
                    finish();
                }
            };
            
            
            
        }
    }
    
    
    
    

}
