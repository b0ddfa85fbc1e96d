/*
 * Lists the user's delivery addresses and reloads them from my_address_list.php in every onResume,
 * so additions or edits made in other screens appear on return. An empty list shows the have_no
 * view instead of the list. A code 102 result carrying address parts is stored and sets isChange.
 * On back, those parts go to this screen's caller with code 101, the same shape Address returns.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.DeliverymanagementAdapter;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONArray;
import org.json.JSONObject;

public class Deliverymanagement extends Activity implements View.OnClickListener{
	
	private ListView listview;
	private DeliverymanagementAdapter deliverymanagementAdapter;
	private RelativeLayout have_no;
	/**
	 * Stays false until a code 102 result arrives. Only then does back set a result.
	 */
	private Boolean isChange=false;
	private String address,tel,consignee,district;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.deliverymanagement);
		this.findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(this));
		listview = (ListView) findViewById(R.id.listView1);
		deliverymanagementAdapter = new DeliverymanagementAdapter(this);
		listview.setAdapter(deliverymanagementAdapter);
		this.findViewById(R.id.img_fh).setOnClickListener(this);
		this.findViewById(R.id.btn_add).setOnClickListener(this);
			have_no=(RelativeLayout)findViewById(R.id.have_no);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_fh:
			onBackPressed();
			break;
		case R.id.btn_add:
	         // Address is started without asking for a result. The list refresh in onResume picks
	         // up the new entry.
	         Intent intent = new Intent(this, Address.class);
	         startActivity(intent);
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindData();
	}
	
	private void bindData() {
		ServiceUtil.afinalHttpGetArray("my_address_list.php?user_id="
                        + User.getuser().getUserid(),
                new Callback() {

                    @Override
                    public void done(Object obj) {
                        JSONObject json = (JSONObject) obj;
                        JSONArray   jsonArr = json.optJSONArray("data");
                        // With zero entries, only visibility switches to the empty view, and the
                        // adapter keeps its previous data.
                        if(jsonArr.length()<=0)
                        {
                            have_no.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }else{
                            have_no.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            JSONArray js=json.optJSONArray("data");
                            deliverymanagementAdapter.setData(js);
                            deliverymanagementAdapter.notifyDataSetChanged();
                        }
                    }
                }, this);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if(resultCode == 102){
			consignee = data.getStringExtra("consignee");
			tel=data.getStringExtra("tel");
			district=data.getStringExtra("district");
			address=data.getStringExtra("address");
			isChange=true;
		}
		
	}
	
	/**
	 * Both the back icon and the back key end here. Without an earlier 102 result, no result is
	 * set before finish.
	 */
	@Override
	public void onBackPressed() {
		if(isChange){
			Intent intent=new Intent();
			intent.putExtra("address", address);
			intent.putExtra("tel", tel);
			intent.putExtra("consignee", consignee);
			intent.putExtra("district", district);
			setResult(101,intent);
		}
		finish();
	}
}
