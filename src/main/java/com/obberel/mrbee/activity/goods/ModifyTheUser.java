/*
 * Edits a consignee name and phone number. The "name" and "tel" extras prefill the fields, and the
 * save button returns the fields as "consignee" and "tel" with result code 10. The back image
 * closes without setting a result.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.obberel.mrbee.R;

public class ModifyTheUser extends Activity implements OnClickListener{
                                                     //修改收货人信息
	private EditText ed_consignee,ed_tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_the_user);
		findViewById(R.id.imag_fh).setOnClickListener(this);
		ed_consignee = (EditText) findViewById(R.id.ed_consignee);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		String consignee = getIntent().getStringExtra("name");
		// A null or empty extra leaves the field as the layout defines it.
		if(consignee != null && !consignee.equals("")){
			ed_consignee.setText(consignee);
		}
		String tel = getIntent().getStringExtra("tel");
		if(tel != null && !tel.equals("")){
			ed_tel.setText(tel);
		}
		findViewById(R.id.btn_bc).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imag_fh:
			finish();
			break;
		case R.id.btn_bc:
			Intent itent = new Intent();
			itent.putExtra("consignee", ed_consignee.getText().toString());
			itent.putExtra("tel", ed_tel.getText().toString());
			setResult(10,itent);
		     finish();			
			break;
		default:
			break;
		}
	}

}
