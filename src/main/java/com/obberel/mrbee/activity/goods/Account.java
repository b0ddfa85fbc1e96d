/*
 * Activity that only inflates the goods_tobuy layout on creation; it binds no views and handles no
 * input.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.obberel.mrbee.R;

public class Account extends Activity
{
private TextView tv_name;
private Button btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_tobuy);
	}

}
