/*
 * Edits or deletes one saved delivery address whose id arrives in the "relayout_xq" extra. When
 * that extra is present, bindData fetches my_address_detail.php and fills the form, the default
 * checkbox, and ida, the region id matched from the returned district list. The area row opens
 * SelectArea, and a code 10 result replaces the area and region id and clears the street line.
 * Save posts every field to my_address_update.php and on success returns code 102. Delete calls
 * my_address_delete.php and closes on success.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.SelectArea;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDetails extends Activity implements View.OnClickListener{

	private RelativeLayout relay,delete;
	private TextView te_area;
	private EditText ed_name,ed_phone,ed_tzbm,edit_adree;
	private CheckBox checkbox;
	/**
	 * id is the address id taken from the intent and is used by the detail, update and delete
	 * requests. isDefault is set to 1 or 0 from the checkbox just before Save.
	 */
	private String id;
	private int isDefault;
	private MyApplication application;
	/**
	 * ida starts as empty. It is filled either by matching the region name in bindData or by a
	 * SelectArea result, and it is sent as region_id. area only mirrors the picked name.
	 */
	private String area,ida="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.address_details);
		 application=(MyApplication)this.getApplication();
		// Without the extra, id stays null and no details are loaded, so the form opens blank.
		if(this.getIntent().getStringExtra("relayout_xq") != null){
			id = this.getIntent().getStringExtra("relayout_xq");
			bindData();
		}
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_tzbm = (EditText) findViewById(R.id.ed_tzbm);
		edit_adree = (EditText) findViewById(R.id.edit_adree);
		// Enter key events are consumed to keep the street line single-line. Null events from
		// soft-keyboard actions pass through.
		edit_adree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
		te_area = (TextView) findViewById(R.id.te_area);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		this.findViewById(R.id.relay).setOnClickListener(this);
		this.findViewById(R.id.retur).setOnClickListener(this);
		this.findViewById(R.id.button1).setOnClickListener(this);
		this.findViewById(R.id.delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retur:
			finish();
			break;
		case R.id.relay:
			Intent intent=new Intent(this, SelectArea.class);
	         startActivityForResult(intent,100);
			break;
		case R.id.delete:
			Delete();
			break;
		case R.id.button1:
			// ida is null only if SelectArea returned code 10 without an "id" extra, and then the
			// screen closes without saving. Otherwise the checkbox decides whether isDefault is 1
			// or 0 before Save.
			if(ida!=null){
				if(checkbox.isChecked()==true)
				{
				isDefault=1;
				Save();
				}else{
				isDefault=0;
				Save();
				}
			}else{
				finish();
			}

			break;
		}
	}
	/**
	 * Removes address id for the current user. On success it shows a toast and closes without
	 * setting a result. On failure it only shows the server message.
	 */
	private void Delete()
	{
		ServiceUtil.afinalHttpGetArray("my_address_delete.php?user_id="+ User.getuser().getUserid()+"&address_id="+id, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject json=(JSONObject)obj;
			 String msg=json.optString("msg");
				 if(json.optString("res").equals("true")){
					 Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						finish();
				 }else{
					 Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				 }
			}
		}, this);
	}	
	private void Save()
	{
	
		// Sends the address id, the encoded free-text fields, region id ida, the default flag and
		// the user id in one GET query.
		ServiceUtil.afinalHttpGetArray("my_address_update.php?address_id="+id+"&consignee="+ServiceUtil.encode(ed_name.getText().toString())+"&tel="+ServiceUtil.encode(ed_phone.getText().toString())+"&zipcode="+ ServiceUtil.encode(ed_tzbm.getText().toString())+"&region_id="+ida+"&address="+ ServiceUtil.encode(edit_adree.getText().toString())+"&is_default="+isDefault+"&user_id="+User.getuser().getUserid(), new Callback() {

            @Override
            public void done(Object obj) {
                JSONObject json=(JSONObject)obj;
                String   msg=json.optString("msg");
                if(json.optString("res").equals("true")){
                    Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent();
                    // Builds the same address string as Address: fixed prefix, then the district
                    // label, then the street text. Code 102 is what
                    // Deliverymanagement.onActivityResult reads.
                    intent.putExtra("address", "江苏省南京市"+te_area.getText().toString().trim()+edit_adree.getText().toString().trim());
                    intent.putExtra("tel",ed_phone.getText().toString().trim());
                    intent.putExtra("consignee",ed_name.getText().toString().trim());
                    intent.putExtra("district",te_area.getText().toString().trim());
                    setResult(102, intent);
                    finish();
                }else{

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
	}
	private void bindData()
	{
		ServiceUtil.afinalHttpGetArray("my_address_detail.php?address_id="+id, new Callback() {

            @Override
            public void done(Object obj) {
                JSONObject json=(JSONObject)obj;
                // data holds the address fields. district is a list of region_name/region_id
                // pairs, used only to turn the saved region name into an id.
                JSONObject   js=json.optJSONObject("data");
                JSONArray js1=json.optJSONArray("district");
                ed_name.setText(js.optString("consignee"));
                ed_phone.setText(js.optString("tel"));
                ed_tzbm.setText(js.optString("zipcode"));
                edit_adree.setText(js.optString("address"));
                te_area.setText(js.optString("region"));
                // Each entry whose region_name equals the address's region sets ida, so with
                // duplicate names the last match wins. With no match, ida keeps its earlier value.
                // A malformed entry is logged and skipped.
                for(int i=0;i<js1.length();i++)
                {
                    try {
                        JSONObject object = (JSONObject)js1.get(i);
                        if(object.getString("region_name").equals(js.optString("region")))
                        {
                            ida=object.getString("region_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // is_default is read as a string, and only "1" ticks the box.
                if(js.optString("is_default").equals("1"))
                {
                    checkbox.setChecked(true);
                }else
                {
                    checkbox.setChecked(false);
                }
            }

        }, this);
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// On code 10 the picked name and id replace the current ones. The street text is cleared
		// because it belonged to the old district.
		if(resultCode == 10) {
			area = data.getStringExtra("area");
			ida=data.getStringExtra("id");
			te_area.setText(area);
			edit_adree.setText("");
		}

	}
	
}
