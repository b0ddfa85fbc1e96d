/*
 * Tells the user no home-delivery address is set, using a dialog opened at once in onCreate. The
 * positive button and the back key both close with result code 10. The neutral button opens
 * Deliverymanagement for result, and any return from there closes this screen with code 100.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.Deliverymanagement;

/**
 * 发货管理
 * 
 *
 */
public class GoodsDeliveryNoManagement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_deliverymanagement_no);
		// This button closes the screen without calling setResult, so the caller gets the default
		// cancelled result.
		findViewById(R.id.f).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		showDialog();
	}

	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有设置送货上门地址，请点击这里设置！");

		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent();
				setResult(10, intent);
				finish();
			}
		});
		dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(GoodsDeliveryNoManagement.this,
						Deliverymanagement.class);
				// The activity waits on the address screen and reports its return in
				// onActivityResult.
				startActivityForResult(intent, 10);

			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(10, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores requestCode, resultCode and data; any return from the address screen ends here
		// with code 100.
		Intent intent = new Intent();
		setResult(100, intent);
		finish();
	}

}
