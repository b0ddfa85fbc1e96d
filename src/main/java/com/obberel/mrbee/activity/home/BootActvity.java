/*
 * Shows the boot_start layout for 2000 ms and then opens either Home or GuidePage. Home is chosen
 * only once the "guide-inited" preference key exists. Otherwise GuidePage opens, so a first launch
 * sees the guide first. The splash then finishes itself.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.obberel.mrbee.R;

public class BootActvity extends Activity {

	Handler handler = new Handler();
	private final long SPLASH_LENGT = 2000;// 停留时间
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.boot_start);
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent;
				if (preferences.contains("guide-inited")) {
					intent=new Intent(BootActvity.this, Home.class);
				} else {
					intent=new Intent(BootActvity.this,GuidePage.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing here keeps the splash out of the back stack, so Back from the next
				// screen doesn't return to it.
				BootActvity.this.finish();
			}
		}, SPLASH_LENGT);
	}
}
