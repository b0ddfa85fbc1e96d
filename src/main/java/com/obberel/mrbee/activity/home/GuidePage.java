/*
 * Shows the guide layout until its start button is tapped. The tap records that the guide was seen
 * and opens Home.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.obberel.mrbee.R;

/**
 * 首次启动的引导页
 */
public class GuidePage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the "guide-inited" flag is saved before Home
				// starts and this screen finishes.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit().putBoolean("guide-inited", true).commit();
				Intent intent = new Intent(GuidePage.this, Home.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
