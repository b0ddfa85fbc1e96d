/*
 * Goods category grid screen. onCreate binds the grid, and intiDate fetches categories and files
 * each entry by its index into two TreeMaps. It then flattens them into parallel arrays, which
 * bandGridView turns into grid cells that each show one title.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.GridAdapter;
import com.obberel.mrbee.views.MyGridView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Classify extends Activity
{
	private MyGridView gridView;
	/**
	 * Keys are decimal index strings, which a TreeMap sorts as text ("10" before "2"); every read
	 * below goes by key, so that order never decides placement.
	 */
	final Map<String, String> class_id = new TreeMap<String, String>();
	final Map<String, String> class_value = new TreeMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_classify);
		init();
	}
	public void init() {
		gridView=(MyGridView) findViewById(R.id.mg_total);
		
	}
	public void intiDate(){
		ServiceUtil.afinalHttpGetArray("category.php?brand_id=", new Callback() {
			@Override
			public void done(Object obj) {
				JSONArray categories = ((JSONObject) obj).optJSONObject("goods").optJSONArray("data");
				for(int i=0;i<categories.length();i++){
					JSONObject jsonObject=categories.optJSONObject(i);
					class_id.put(i+"",jsonObject.optString(""));
					class_value.put(i+"",jsonObject.optString(""));
				}
				// Both arrays are sized from class_id and slot i is read back by key i, so info[i]
				// and id[i] describe the same category. Each title is wrapped in its own
				// one-element array because the adapter's handle reads value[0].
				Object[] info=new Object[class_id.size()];
				Object[] id=new Object[class_id.size()];
				for(int i=0;i<info.length;i++){
					info[i]=new Object[]{class_value.get(i+"")};
					id[i]=class_id.get(i+"");
				}
				bandGridView(info,id);
			}
		},this);

	}
	public void bandGridView(Object[] info,Object[] id){
		GridAdapter adapter=new GridAdapter(this,R.layout.good_classify_item,new int[]{R.id.tv_title},
				info,new GridAdapter.DataAdapter() {
			@Override
			public Object[] prepare(Object info) {
				return (Object[])info;
			}
			@Override
			public void handle(View view, int[] to, Object data) {
				Object[] value=(Object[])data;
				TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
				tv_title.setText(value[0].toString());
			}
		});
		gridView.setAdapter(adapter);

		// Tags each existing grid child with the id at the same position, so child i maps to
		// id[i]; only children present at this moment are touched.
		for(int i=0;i<gridView.getChildCount();i++){
			View view=gridView.getChildAt(i);
			view.setTag(id[i]);
			view.setOnClickListener(null);
		}

	}

}
