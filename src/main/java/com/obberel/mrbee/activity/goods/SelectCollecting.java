/*
 * Fetches the pickup points for the district named in the "area" extra and shows each as a
 * two-line row of title and address. Tapping a row finishes the screen with that point's address.
 * The list stays empty until the reply arrives.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择提货点：列出额外参数 "area" 所给区的自提点（my_dsd_ziti_1.php），点选后以结果码 40 返回
 * "addr"（自提点地址）。
 */
public class SelectCollecting extends Activity {
	/**
	 * addrs and rows are filled together, so index i of each refers to the same pickup point. rows
	 * holds the display text, and addrs holds the value sent back to the caller.
	 */
	private List<String> addrs = new ArrayList<String>();
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		((TextView) findViewById(R.id.select_title)).setText("选择提货点");
		ListView list = (ListView) findViewById(R.id.select_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("addr", addrs.get(position));
				setResult(40, data);
				finish();
			}
		});
		ServiceUtil.afinalHttpGetArray("my_dsd_ziti_1.php?district=" + getIntent().getStringExtra("area"), new Callback() {
			@Override
			public void done(Object obj) {
				JSONArray data = ((JSONObject) obj).optJSONArray("data");
				// A reply without a "data" array leaves the list empty.
				if (data == null) {
					return;
				}
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.optJSONObject(i);
					addrs.add(item.optString("address"));
					// For example, title "A" and address "B" show as "A" above "B", while only "B"
					// goes back to the caller.
					rows.add(item.optString("title") + "\n" + item.optString("address"));
				}
				adapter.notifyDataSetChanged();
			}
		}, this);
	}
}
