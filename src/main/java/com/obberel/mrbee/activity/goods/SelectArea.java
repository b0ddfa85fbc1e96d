/*
 * List screen of districts fetched from the server. It starts with an empty list and fills it when
 * the reply arrives. Tapping a row finishes the screen with resultCode and the district's name and
 * id, so the caller reads both in onActivityResult.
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
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择区域：列出 my_dsd_district.php 的区，点选后以结果码 10 返回 "area"（区名）和 "id"（区域id）。
 */
public class SelectArea extends Activity {
	/**
	 * Protected and not final, so a subclass constructor can set a different code before any row
	 * is tapped.
	 */
	protected int resultCode = 10;
	/**
	 * ids and names are parallel lists: index i of each describes the same district, so a tapped
	 * row position picks both.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_list);
		((TextView) findViewById(R.id.select_title)).setText("选择区域");
		ListView list = (ListView) findViewById(R.id.select_list);
		// The adapter wraps the names list itself, so names appended in the callback appear once
		// notifyDataSetChanged is called.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("area", names.get(position));
				data.putExtra("id", ids.get(position));
				setResult(resultCode, data);
				finish();
			}
		});
		// "district" 的键是区域id，值是区名
		ServiceUtil.post("my_dsd_district.php", new AjaxParams(), this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject district = ((JSONObject) obj).optJSONObject("district");
				// A reply without a "district" object leaves the list empty and the screen open.
				if (district == null) {
					return;
				}
				Iterator<String> it = district.keys();
				while (it.hasNext()) {
					String key = it.next();
					ids.add(key);
					names.add(district.optString(key));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
