package com.obberel.mrbee.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.GoodsSearch;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.TabGroupActivity;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerList extends TabGroupActivity {

	private static final String TAG = "SellerList";
	
	private GridView sellers;
	private SellerListAdapter adapter;
	private TextView tv_tosearch;
	
	/**
	 * Page of the last request. loadData pre-increments it, so the first request asks for page 1,
	 * the next for page 2; a reply without brands takes it back, so that page is asked again.
	 */
	private int current = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller);
		
		sellers = (GridView) findViewById(R.id.sellers);
		tv_tosearch = (TextView) findViewById(R.id.tv_tosearch);
		
		tv_tosearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SellerList.this,GoodsSearch.class);
				intent.putExtra("sellerId", 20);
				startActivity(intent);
			}
		});
		
		adapter = new SellerListAdapter(this, new JSONArray());
		sellers.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetches only while the grid is empty, so coming back to this tab does not append the
		// same brands again.
		if(adapter.getCount() <= 0){
			loadData();
		}
	}

	private void loadData(){
		AjaxParams params = new AjaxParams();
		params.put("current", String.valueOf(++current));
		
		ServiceUtil.post("brand_list.php?cat=2", params, this, new Callback(){

			@Override
			public void done(Object obj) {
				Log.d(TAG, obj.toString());
				
				// Expects {"brand":{"data":[...]}}; when "brand" or "data" is absent the grid stays
				// as it was.
				JSONObject brand = ((JSONObject) obj).optJSONObject("brand");
				JSONArray data = brand == null ? null : brand.optJSONArray("data");
				
				if(data != null){
					adapter.appendData(data);
					adapter.notifyDataSetChanged();
				}
				if(data == null || data.length() == 0){
					current--;
				}
			}
			
		});
	}
}
