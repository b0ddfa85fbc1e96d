/*
 * Searches points within one district. The district comes from the "qu" intent extra and the
 * condition comes from the user's text. bindData issues a GET to my_dsd_search.php, then shows
 * either the "nothing" view or the list, which is filled through SearchListAdapter.
 */
package com.obberel.mrbee.activity.buycloud.install;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.SearchListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPointManageMent extends Activity implements
		View.OnClickListener {

	private ListView list_adress;
	private EditText ed_adress;
	private SearchListAdapter searchListAdapter;
	private TextView ziti; // 自提
	private String qu;
	private TextView nothing;
	private TextView district; // 区
	private TextView tel;	//电话
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_point_management);

		findViewById(R.id.fh).setOnClickListener(this);
		findViewById(R.id.bt_search_adress).setOnClickListener(this);
		findViewById(R.id.bt_canel).setOnClickListener(this);
		qu = getIntent().getStringExtra("qu");

		nothing = (TextView) findViewById(R.id.nothing);
		ed_adress = (EditText) findViewById(R.id.ed_adress);

		list_adress = (ListView) findViewById(R.id.list_adress);
		searchListAdapter = new SearchListAdapter(this);
		list_adress.setAdapter(searchListAdapter);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fh:
			finish();
			break;
		case R.id.bt_search_adress:
			// Only an exactly empty field is rejected, so whitespace-only input still triggers a
			// search.
			if (ed_adress.getText().toString().equals("")) {
				Toast.makeText(SearchPointManageMent.this, "请输入点什么吧，亲~",
						3000).show();
			} else {
				address = ed_adress.getText().toString();
				bindData();
			}
			break;
		case R.id.bt_canel:
			finish();
			break;

		}

	}

	private void bindData() {
		
		// Both values are concatenated into the query string as they are, without encoding.
		ServiceUtil.afinalHttpGetArray("my_dsd_search.php?district="+qu+"&condition="+address, new Callback() {
			
			@Override
			public void done(Object obj) {
				// 返回数据
				JSONObject json = (JSONObject) obj;
				
				JSONArray data = json.optJSONArray("data");
				// On an empty result the list is only hidden. The adapter keeps its previous rows
				// until a later non-empty search replaces them through setData.
				if (data.length() == 0) {
					nothing.setVisibility(View.VISIBLE);
					list_adress.setVisibility(View.GONE);
				}else{
					nothing.setVisibility(View.GONE);
					list_adress.setVisibility(View.VISIBLE);
					
					searchListAdapter.setData(data);
					searchListAdapter.notifyDataSetChanged();
				}
					
			}
		}, SearchPointManageMent.this);
		
		
	}

}
