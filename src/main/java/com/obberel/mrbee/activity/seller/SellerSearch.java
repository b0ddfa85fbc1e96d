/*
 * Searches brands by keyword, shows the results a page at a time and keeps a list of past search
 * terms. The search button, a tap on a history entry and the pull gestures all go through search,
 * which posts the term and a page number and then either replaces or extends the result list.
 * current holds the last page requested and total the page count reported by the server; footer
 * pulls load more pages only while total is greater than current. Past terms live in the historys
 * set, which is loaded from the default SharedPreferences on create and written back on every
 * onStop. Tapping a result opens SellerDetailed for that brand.
 */
package com.obberel.mrbee.activity.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.CollectionAdapter;
import com.obberel.mrbee.views.PullToRefreshView;
import com.obberel.mrbee.views.PullToRefreshView.OnFooterRefreshListener;
import com.obberel.mrbee.views.PullToRefreshView.OnHeaderRefreshListener;

import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerSearch extends Activity implements OnHeaderRefreshListener,
		OnFooterRefreshListener, OnClickListener, OnItemClickListener {
	private static final String TAG = "SellerSearch";
	private PullToRefreshView refreshView;
	private Button btn_search;
	private EditText input_seller;
	private LinearLayout noneSeller, haveSeller;
	private SellerListAdapter adapter;
	private ListView seller, history;
	private TextView tv_title;
	/**
	 * current starts at 0 so the first request asks for page 1, and total starts at 1 so one page
	 * is allowed before any response.
	 */
	private int current = 0;
	private int total = 1;
	private JSONArray data;
	FinalBitmap finalBitmap;
	private ImageView imgviewa;
	private Set<String> historys;
	private SharedPreferences preferences;
	private CollectionAdapter collectionAdapter;
	private View footer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_serach);
		finalBitmap = FinalBitmap.create(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Copied into a new HashSet because the set returned by getStringSet must not be modified;
		// with no saved key the history starts empty.
		historys = new HashSet<String>(preferences.getStringSet("seller-history", new HashSet<String>()));
		init();
	}

	public void init() {
		adapter = new SellerListAdapter(this, new JSONArray());
		tv_title = (TextView) findViewById(R.id.tv_title);
		history = (ListView) findViewById(R.id.history);
		noneSeller = (LinearLayout) findViewById(R.id.none_result);
		haveSeller = (LinearLayout) findViewById(R.id.have_result);
		input_seller = (EditText) findViewById(R.id.input_seller);
		input_seller.setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		btn_search = (Button) findViewById(R.id.to_search_seller);
		btn_search.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);      
		PullToRefreshView.orup = PullToRefreshView.ordown = 0;
		seller = (ListView) findViewById(R.id.sellers);
		seller.setAdapter(adapter);
		seller.setOnItemClickListener(this);
		collectionAdapter = new CollectionAdapter(this, R.layout.text_item,
				historys);
        imgviewa = (ImageView) findViewById(R.id.imgviewa);
		history.setAdapter(collectionAdapter);
		footer = findViewById(R.id.clear);
		// Clearing empties the in-memory set and removes the stored key, so the next onStop writes
		// back an empty set.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				historys.clear();
				preferences.edit().remove("seller-history").commit();
				toggleHistory(false);
			}
		});
		history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Puts the chosen term in the box and runs the search button's click path, which
				// adds the term to history again; the set ignores the duplicate.
				input_seller.setText(collectionAdapter.getItem(i).toString());
				btn_search.callOnClick();
				toggleHistory(false);
				
			}
		});
	}
	
	/**
	 * Shows or hides the history list and its clear footer together.
	 */
	private void toggleHistory(boolean show){
		int visibility = show ? View.VISIBLE : View.GONE;
		footer.setVisibility(visibility);
		history.setVisibility(visibility);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// History is stored only here, and commit writes it synchronously before the stop
		// finishes.
		preferences.edit().putStringSet("seller-history", historys).commit();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// For example, with total 3 and current 2 a pull loads page 3; once current reaches total,
		// the footer is simply closed.
		if (total > current)
			search(false);
		else
			refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		search(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.input_seller:
			toggleHistory(true);
			break;
		case R.id.to_search_seller:
			// search reads the box text before the term is added to history; an empty term is
			// still searched but is not stored.
			search(true);
			if(!input_seller.getText().toString().equals("")){
			historys.add(input_seller.getText().toString());
			imgviewa.setVisibility(View.VISIBLE);
			}
			collectionAdapter.notifyDataSetChanged();
			toggleHistory(false);
			break;
		}
	}

	private void search(final boolean isrefresh) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input_seller.getWindowToken(), 0);
		// A refresh resets current to 0, so the pre-increment below requests page 1; a footer load
		// requests current + 1. current advances when the request is sent, whatever the response
		// turns out to be.
		if (isrefresh) 
			current = 0;
		AjaxParams params = new AjaxParams();
		params.put("condition", input_seller.getText().toString());
		params.put("current", String.valueOf(++current));
		ServiceUtil.post("brand_search.php", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				if (haveSeller.getVisibility() == View.GONE) {
					haveSeller.setVisibility(View.VISIBLE);
					noneSeller.setVisibility(View.GONE);
				}
				JSONObject json = (JSONObject)obj;
				// optInt gives 0 when total is missing, which stops any further footer loads.
				total = json.optInt("total");
				JSONObject brands = json.optJSONObject("brand");
				tv_title.setText(json.optString("count"));
				// Any page whose brand result is not "true", including a footer page, hides the
				// list and shows the empty-result view.
				if (brands != null && brands.optString("result").equals("true")) {
					haveSeller.setVisibility(View.VISIBLE);
					noneSeller.setVisibility(View.GONE);
					data = brands.optJSONArray("data");
					// A refresh replaces the list with this page and a footer load appends it;
					// either way the matching refresh indicator is closed.
					if (isrefresh) {
						adapter.setData(data);
						refreshView.onHeaderRefreshComplete();
					} else {
						adapter.append(data);
						refreshView.onFooterRefreshComplete();
					}
					adapter.notifyDataSetChanged();
				} else {
					haveSeller.setVisibility(View.GONE);
					noneSeller.setVisibility(View.VISIBLE);
					if (isrefresh) {
						refreshView.onHeaderRefreshComplete();
					} else {
						refreshView.onFooterRefreshComplete();
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		Intent intent = new Intent(SellerSearch.this, SellerDetailed.class);
		intent.putExtra("brand_name", ((JSONObject)adapter.getItem(i)).optString("brand_name"));
		// The view tag holds the row's brand_id, which is passed under the sellerId name that
		// SellerDetailed reads as its brand id.
		intent.putExtra("sellerId", view.getTag().toString());
		ViewHelper.start(this, intent);
	}

	/**
	 * List adapter over a JSON array of brand objects; each row shows the logo, name and
	 * description and is tagged with brand_id for onItemClick.
	 */
	private class SellerListAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data;

		public SellerListAdapter(Context context, JSONArray data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int i) {
			return data.opt(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.seller_serach_result_item, null);
			}
			JSONObject item = (JSONObject) getItem(i);
			ImageView seller_img = (ImageView) view
					.findViewById(R.id.seller_img);
			finalBitmap.display(seller_img, item.optString("brand_logo"));
			TextView sellerName = (TextView) view
					.findViewById(R.id.sellerName);
			sellerName.setText(item.optString("brand_name"));
			TextView sellerAddr = (TextView) view
					.findViewById(R.id.sellerAddr);
			sellerAddr.setText(item.optString("brand_desc"));
			view.setTag(item.optString("brand_id"));
			return view;
		}

		public void setData(JSONArray data) {
			this.data = data;
		}

		public void append(JSONArray data) {
			// Copies each new entry to the end of the held array: with 10 rows and 5 new ones, i
			// runs from 10 to 14 and reads source indexes 0 to 4. It writes into the array last
			// passed to setData, so that array grows in place.
			int len = data.length() + this.data.length();
			int start = this.data.length();
			for (int i = start; i < len; i++) {
				try {
					// A JSONException here is printed, and the loop moves on to the next entry.
					this.data.put(i, data.opt(i - start));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
