/*
 * Lets the user enter a new delivery address: name, phone, postal code, a district picked in
 * SelectArea, and a street line. Tapping the district row starts SelectArea for a result, and
 * onActivityResult keeps the returned name for display and its id for the request. The save button
 * checks that the four text fields are filled, then sends them to my_address_save.php. On a "true"
 * reply it returns code 101 with the address parts as extras and closes.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.SelectArea;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import org.json.JSONObject;

public class Address extends Activity implements View.OnClickListener{

		private EditText edit_name,edit_iphone,edit_yzbm,edit_adress;
		private TextView text;
		/**
		 * area is the district name shown in text, and id is its region id, sent as region_id.
		 * Both stay null until SelectArea returns code 10.
		 */
		private String area,id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.address);
		this.findViewById(R.id.relayout_xzq).setOnClickListener(this);
		this.findViewById(R.id.retur).setOnClickListener(this);
		this.findViewById(R.id.btn_safe).setOnClickListener(this);
		text = (TextView) this.findViewById(R.id.text_qu);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_iphone = (EditText) findViewById(R.id.edit_iphone);
		edit_yzbm = (EditText) findViewById(R.id.edit_yzbm);
		edit_adress = (EditText) findViewById(R.id.edit_adress);
		// Enter key events are consumed so the address stays on one line. event is null for
		// soft-keyboard actions, which fall through and return false.
		edit_adress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 禁止回车换行
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.retur:
                finish();
                break;
            case R.id.relayout_xzq://选择区域
                Intent intent=new Intent(this, SelectArea.class);
                startActivityForResult(intent,100);
                break;
            case  R.id.btn_safe://保存
                bindData();
                break;
		}
	}
	private void bindData()
	{
		// Only the four text fields are checked. Free text goes through ServiceUtil.encode, while
		// the user id and region id are appended as they are.
		if(TextUtils.isEmpty(edit_name.getText()) || TextUtils.isEmpty(edit_iphone.getText()) || TextUtils.isEmpty(edit_yzbm.getText()) || TextUtils.isEmpty(edit_adress.getText()))
    	{
    		Toast.makeText(getApplicationContext(), "请填写完整",Toast.LENGTH_SHORT).show();
    	}else{
			ServiceUtil.afinalHttpGetArray("my_address_save.php?user_id="+User.getuser().getUserid()+"&consignee="+ServiceUtil.encode(edit_name.getText().toString())+"&tel="+ ServiceUtil.encode(edit_iphone.getText().toString())+"&zipcode="+ServiceUtil.encode(edit_yzbm.getText().toString())+"&region_id="+id+"&address="+ServiceUtil.encode(edit_adress.getText().toString()), new Callback(){

                @Override
                public void done(Object obj) {
                    JSONObject json=(JSONObject)obj;
                    String msg=json.optString("msg");
                    // res is compared as the string "true". Any other value, including a missing
                    // key that optString reads as empty, only shows msg and leaves the screen
                    // open.
                    if(json.optString("res").equals("true")){
                        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        // The full address is a fixed province-and-city prefix, then the trimmed
                        // district text, then the trimmed street text, with no separators. For
                        // example, district X and street Y give prefix+X+Y.
                        intent.putExtra("address", "江苏省南京市"+text.getText().toString().trim()+edit_adress.getText().toString().trim());
                        intent.putExtra("tel",edit_iphone.getText().toString().trim());
                        intent.putExtra("consignee",edit_name.getText().toString().trim());
                        intent.putExtra("district",text.getText().toString().trim());
                        // The caller reads code 101 with these four extras, and Deliverymanagement
                        // sends back the same shape.
                        setResult(101,intent);
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                }

            },this);
    	}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 is handled, and the request code is not checked. Any other result
		// leaves area, id and the label unchanged.
		if(resultCode == 10)
		{
			area=data.getStringExtra("area");
			id =data.getStringExtra("id");
        	text.setText(area);
		}
	}
}
