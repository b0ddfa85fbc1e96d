/*
 * Inflates the goods_tobuy layout on creation; initView has no body, and the price, info and
 * button fields are not bound here.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.obberel.mrbee.R;

public class ConfirmOrder extends Activity
{
private TextView tv_price;
private TextView tv_showInfo;
private Button button;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_tobuy);
	}
	public void initView() {
}
}
