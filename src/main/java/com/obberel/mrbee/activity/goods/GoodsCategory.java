/*
 * Shows a brand's goods categories as a two-level expandable list, loaded from category.php with
 * the brand_id passed in the starting intent. Each group in the reply is a JSON object with
 * parent_name, parent_id and a "data" array of child objects holding child_name and cat_id.
 * Tapping a child returns its cat_id to the caller with result code 20 and closes the screen. The
 * adapter is only created once the reply arrives, so the list stays empty until then.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.MenuClickLister;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsCategory extends Activity implements View.OnClickListener {
	private static final String TAG = "GoodsCategory";
	private ExpandableListView categories;
	private GoodsCategoryAdapter adapter;
	/**
	 * Taken from the "brand_id" intent extra; getStringExtra gives null when the caller did not
	 * set it.
	 */
	private String brand_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_category);

		categories = (ExpandableListView) findViewById(R.id.categories);

		findViewById(R.id.btn_more).setOnClickListener(
				new MenuClickLister(this));
		findViewById(R.id.iv_back).setOnClickListener(this);

		brand_id = getIntent().getStringExtra("brand_id");

		AjaxParams params = new AjaxParams();
		params.put("brand_id", brand_id);
		// The callback casts the reply to a JSONArray of group objects and only then builds and
		// attaches the adapter.
		ServiceUtil.post("category.php", params, this, new Callback() {

			@Override
			public void done(Object obj) {
				JSONArray json = (JSONArray) obj;
				adapter = new GoodsCategoryAdapter(GoodsCategory.this, json);
				categories.setAdapter(adapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the JSONArray straight from the reply: group i is the object at index i, and its
	 * children are that object's "data" array.
	 */
	private class GoodsCategoryAdapter implements ExpandableListAdapter,
			View.OnClickListener {
		private Context context;
		private JSONArray data;

		public GoodsCategoryAdapter(Context context, JSONArray data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public int getGroupCount() {
			return data.length();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts the group's "data" array, so a group like {"data":[a,b,c]} reports 3
			// children.
			return ((JSONObject) getGroup(groupPosition)).optJSONArray("data")
					.length();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return data.opt(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.optJSONObject(groupPosition).optJSONArray("data")
					.opt(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Mixes both positions into one number: group 1, child 3 gives (1+1)*100*3 = 600.
			return (groupPosition + 1) * 100 * childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates only when the list offers no recycled row; a recycled row is refilled
			// below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.goods_category_group, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			// The arrow image follows the expanded state each time the row is bound, so recycled
			// rows never keep a stale arrow.
			if (!isExpanded) {
				arrow.setImageResource(R.drawable.btn_arrow_normal);
			} else {
				arrow.setImageResource(R.drawable.btn_arrow_selected);
			}
			JSONObject group = (JSONObject) getGroup(groupPosition);
			name.setText(group.optString("parent_name"));
			convertView.setTag(group.optString("parent_id"));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.goods_category_child, null);
			}

			JSONObject child = (JSONObject) getChild(groupPosition,
					childPosition);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(child.optString("child_name"));

			// The tag carries cat_id so this adapter's onClick can read it back from the tapped
			// row.
			convertView.setTag(child.optString("cat_id"));

			// Each child row handles its own tap through the adapter's onClick.
			convertView.setOnClickListener(this);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public void onClick(View v) {
			// The tag is the cat_id string set in getChildView.
			GoodsCategory.this.finish(v.getTag().toString());
		}
	}

	/**
	 * Hands the chosen category back with result code 20, which GoodsList.onActivityResult matches
	 * to reload with that cat_id.
	 */
	private void finish(String cat_id) {
		Intent data = new Intent();
		data.putExtra("cat_id", cat_id);
		setResult(20, data);

		// setResult must come before this no-argument finish for the caller to receive the cat_id.
		finish();
	}
}
