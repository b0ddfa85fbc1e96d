/*
 * Loads a recharge page in a WebView from the intent's "url" extra and watches its requests for
 * the payment-result address. An exact match stops loading and closes the screen. A URL that only
 * begins with that address, for example one with a query string appended, is fetched again with
 * FinalHttp; on success a new activity is started and this one finishes. All other requests load
 * normally, and pressing back asks for confirmation before leaving.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obberel.mrbee.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 充值云币
 */
public class ActivityRecharge extends Activity {
    
    private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		webview=(WebView) findViewById(R.id.webview);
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
		    WebViewClient client=new WebViewClient(){
		        
		        @Override
		        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		            WebResourceResponse performResult=null;
		            // The exact check must come first, because the exact address would also pass
		            // the startsWith test below.
		            if(url.equals("http://www.shop.example/api/pay_result_alipay.php")){
		                view.stopLoading();
		                finish();
		            }else if(url.startsWith("http://www.shop.example/api/pay_result_alipay.php")){
		                FinalHttp fHttp=new FinalHttp();
		                fHttp.get(url, new AjaxCallBack<Object>() {
		                    @Override
		                    public void onSuccess(Object t) {
		                        Intent intent=new Intent();
		                        startActivity(intent);
		                        finish();
		                    }
		                });
		                view.stopLoading();
		            }else{
		                performResult=super.shouldInterceptRequest(view, url);
		            }
		            return performResult;
		        }
		        
		        
		    };
		    webview.setWebChromeClient(chromeClient);
		    webview.setWebViewClient(client);
		    // JavaScript is turned on before loadUrl so that scripts on the first page already
		    // run.
		    webview.getSettings().setJavaScriptEnabled(true);
		    webview.loadUrl(url);
		    
		    
		}
	}
	
	@Override
	public void onBackPressed() {
	    // The positive button only closes the dialog and keeps the page open; the neutral button
	    // closes the dialog and finishes the activity.
	    new AlertDialog.Builder(ActivityRecharge.this)
        .setMessage("是否放弃充值?")
        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityRecharge.this.finish();
            }
        }).show();
	}
	

}
