/*
 * Shows the network error layout. Its back button only finishes this screen, which returns to the
 * activity that started it.
 */
package com.obberel.mrbee.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obberel.mrbee.R;

/**
 * 无网络时显示的页面
 */
public class NetworkErr extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_err);
		findViewById(R.id.network_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
