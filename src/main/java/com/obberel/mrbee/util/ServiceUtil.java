/*
 * Sends form POST requests to services under one base URL through the afinal FinalHttp client and
 * hands the parsed JSON reply to a callback. The three request methods above isConnect check
 * connectivity first. With no connected network they open the NetworkErr screen and send nothing.
 * A reply is parsed as a JSONArray when it starts with "[" and as a JSONObject when it starts with
 * "{"; parse errors are only printed. On failure they show a toast, and only the Callback2 variant
 * also tells its caller. JsonServiceObject skips the connectivity check, always parses an object
 * and ignores failures.
 */
package com.obberel.mrbee.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.obberel.mrbee.activity.home.NetworkErr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtil {
	
	 /**
	  * Service names are appended directly, so "my_yungou.php" becomes this base plus
	  * "my_yungou.php"; the trailing "/" is required.
	  */
	 public static String WEBSERVICE_IP = "http://www.shop.example/api/";
	 
	 /** A value typed by the user, encoded for a URL query. */
	 public static String encode(String value) {
		 try {
			 // Form encoding, so a space becomes "+" and non-ASCII characters become
			 // percent-escaped UTF-8 bytes.
			 return URLEncoder.encode(value, "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			 throw new IllegalStateException(e); // UTF-8 is always there
		 }
	 }

	 public static void post(String service,AjaxParams params,final Context context,final Callback callback) {
		 
		 // Offline, the request is not sent and the callback is never called.
		 if (!isConnect(context)){
			Intent intent = new Intent(context,NetworkErr.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 也从应用上下文调用（自动登录）
			context.startActivity(intent);
		 } else {
		 FinalHttp fh = new FinalHttp();
		 // Timeout of 8000; the Callback2 variant uses 30000.
		 fh.configTimeout(8000);
		 fh.post(WEBSERVICE_IP+service, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object json) {
					String result = (String) json;
					try {
						Object o = null;
						// The first character picks the parser: "[1,2]" gives a JSONArray and
						// "{\"a\":1}" a JSONObject, while null or any other text leaves o null.
						if (result != null && result.startsWith("[")){
							o = new JSONArray(result);
						} else if (result != null && result.startsWith("{")){
							o = new JSONObject(result);
						}
						// done is skipped for a reply that is neither an array nor an object, or
						// that fails to parse.
						if (o != null){
							callback.done(o);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Only a toast; the Callback here has no way to hear about the failure.
					Toast.makeText(context, "网络连接不稳定，请在良好的网络环境下运行", Toast.LENGTH_SHORT).show();
				}
			});
		 }
	 }
	 
	//带失败回调的post
	public static void post(String service,AjaxParams params,final Context context,final Callback2 callback) {
		 
		 // Offline, fail() is not called either; only the NetworkErr screen opens.
		 if (!isConnect(context)){
			Intent intent = new Intent(context,NetworkErr.class);
			context.startActivity(intent);
		 } else {
		 FinalHttp fh = new FinalHttp();
		 fh.configTimeout(30000);
		 fh.post(WEBSERVICE_IP+service, params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object json) {
					String result = (String) json;
					try {
						Object o = null;
						if (result != null && result.startsWith("[")){
							o = new JSONArray(result);
						} else if (result != null && result.startsWith("{")){
							o = new JSONObject(result);
						}
						if (o != null){
							callback.done(o);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// fail() gets no error details and runs before the toast is shown.
					callback.fail();
					Toast.makeText(context, "网络连接不稳定，请在良好的网络环境下运行", Toast.LENGTH_SHORT).show();
				}
			});
		 }
	 }
	 
	public static void afinalHttpGetArray(String service,final Callback callback,final Context context)
	{
		if (!isConnect(context)){
			Intent intent = new Intent(context,NetworkErr.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 也从应用上下文调用（自动登录）
			context.startActivity(intent);
		 } else {
		 FinalHttp fh = new FinalHttp();
		 fh.configTimeout(8000);
		 // Posted without any form parameters.
		 fh.post(WEBSERVICE_IP+service, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object json) {
					String result = (String) json;
					try {
						Object o = null;
						if (result != null && result.startsWith("[")){
							o = new JSONArray(result);
						} else if (result != null && result.startsWith("{")){
							o = new JSONObject(result);
						}
						// Unlike post, done is called even when o is still null because the reply
						// started with neither bracket.
						callback.done(o);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(context, "网络连接不稳定，请在良好的网络环境下运行", Toast.LENGTH_SHORT).show();
				}
			});
		 } 
	}
	
	
	
	/**
	 * 网络是否连接
	 * @param context
	 * @return
	 */
	public static boolean isConnect(Context context) { 
	    // Stays false unless a ConnectivityManager exists and its active network reports
	    // connected; any exception is logged and also yields false.
	    boolean result = false; 
	 
	    try { 
	        ConnectivityManager cm = (ConnectivityManager) context 
	                .getSystemService(Context.CONNECTIVITY_SERVICE); 
	        if (cm != null) { 
	            NetworkInfo ni = cm.getActiveNetworkInfo(); 
	            // Both isConnected() and the CONNECTED state must hold.
	            if (ni != null && ni.isConnected() 
	                    && (ni.getState() == NetworkInfo.State.CONNECTED)) { 
	                result = true; 
	            } 
	        } 
	    } catch (Exception e) { 
	        Log.v("error", e.toString()); 
	    } 
	 
	    return result; 
	}  
	
	/**
	 * Makes no connectivity check and sets no timeout, so the client's default applies.
	 */
	public static void JsonServiceObject(String service,Map<String, String> map,final Callback callback,Context context)
	{
		AjaxParams params = new AjaxParams();
		// Each map entry becomes one form field of the same name.
		for (String key:map.keySet())
			params.put(key, map.get(key));
		FinalHttp http = new FinalHttp();
		http.post(WEBSERVICE_IP+service, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object json) {
				String result = (String) json;
				try {
					// The reply must be a JSON object; an array or other text throws, and the
					// callback is not called.
					JSONObject jsonObject = new JSONObject(result);
					callback.done(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failures are dropped; the callback is never called.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	

}
