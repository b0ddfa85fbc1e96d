/*
 * Searches the user's orders by order number, pages through the results and keeps a list of past
 * search terms. search() resets to page 0, builds the request params and posts them to
 * order_search.php. The pull-up footer reuses those params with the next page number until the
 * reply's total equals its current value. Past terms live in a HashSet copied from the
 * "order-history" preference in onCreate and written back in onStop; the history list shows when
 * the text field is tapped and hides after a search, a pick or a clear.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.AllordersAdapter;
import com.obberel.mrbee.views.CollectionAdapter;
import com.obberel.mrbee.views.PullToRefreshView;

import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSearch extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener ,View.OnClickListener {


	private EditText ed_text_order;
	private Button btn_sousuoorder;
	private AllordersAdapter allordersadapter;
	private LinearLayout noneResult;
	private LinearLayout haveResult;
	private ListView sellers1;
	private PullToRefreshView pull;
	private User userentity;
	private String uid ;
	private static final String TAG = "OrderSearch";
	/**
	 * page starts at 0 and is sent as current; pageSize goes out as page_size.
	 */
	private int page = 0;
	private int pageSize = 5;
	private String pagesize;
	/**
	 * The reply's total and current, compared as strings by onFooterRefresh to decide whether to
	 * request another page; both stay null until a reply arrives.
	 */
	private String all;
	private String now;
	
	private SharedPreferences preferences;
	private CollectionAdapter collectionAdapter;
	/**
	 * Search terms, kept without duplicates and in no set order; collectionAdapter shows this same
	 * set, so each change needs notifyDataSetChanged.
	 */
	private Set<String> historys;
	private ListView history;
	private String info;

	private View footer;

	private ImageView divider;

	/**
	 * Params of the last search(); searchNextPage changes only current, so the order number and
	 * user id stay those of that search.
	 */
	private AjaxParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// copy, since the set returned by the preferences must not be modified
		historys = new HashSet<String>(preferences.getStringSet("order-history",
				new HashSet<String>()));
		init();
		
		pull.setOnFooterRefreshListener(this);
		pull.setOnHeaderRefreshListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Writes the set back on stop; after a clear, this writes the now-empty set under the
		// removed key.
		preferences.edit().putStringSet("order-history", historys).commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};

	public void init() {
		pull = (PullToRefreshView) findViewById(R.id.pull_shuaxin);
		ed_text_order = (EditText) findViewById(R.id.ed_text_order);
		ed_text_order.setOnClickListener(this);
		userentity = User.getuser();
		// User id taken from the shared User once, when the screen opens.
		uid = userentity.getUserid();
		btn_sousuoorder = (Button) findViewById(R.id.btn_sousuoorder);
		btn_sousuoorder.setOnClickListener(this);

		noneResult = (LinearLayout) findViewById(R.id.none_result1);
		haveResult = (LinearLayout) findViewById(R.id.have_result1);
		sellers1 = (ListView) super.findViewById(R.id.sellers1);
		allordersadapter = new AllordersAdapter(this);
		
		sellers1.setAdapter(allordersadapter);
		pull.setOnFooterRefreshListener(this);
		pull.setOnHeaderRefreshListener(this);
		
		divider = (ImageView) findViewById(R.id.imgviewaaaa);
		
		collectionAdapter = new CollectionAdapter(this, R.layout.text_item,
				historys);
		history = (ListView) findViewById(R.id.history);
		history.setAdapter(collectionAdapter);
		footer = findViewById(R.id.clear);
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the set the adapter shows, removes the preference at once and hides the
				// list.
				historys.clear();
				preferences.edit().remove("order-history").commit();
				collectionAdapter.notifyDataSetChanged();
				toggleHistory(false);
			}
		});
		history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Filling the field and clicking the search button runs the same path as a manual
				// search, including adding the term again, which the Set ignores.
				ed_text_order.setText(collectionAdapter.getItem(position)
						.toString());
				
				btn_sousuoorder.callOnClick();
				toggleHistory(false);
			}
		});
		
	}
	
	/**
	 * 显示/隐藏搜索历史
	 * 
	 * @param show
	 */
	private void toggleHistory(boolean show) {
		int v = show ? View.VISIBLE : View.GONE;
		footer.setVisibility(v);
		history.setVisibility(v);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sousuoorder:
			
			search();
			// Only non-empty text is recorded, but search() has already run, so an empty order_sn
			// is still posted.
			if (!ed_text_order.getText().toString().equals("")) {
				historys.add(ed_text_order.getText().toString());
				divider.setVisibility(View.VISIBLE);
			}
			collectionAdapter.notifyDataSetChanged();
			toggleHistory(false);
			
			break;
		case R.id.ed_text_order:
			toggleHistory(true);
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard and shows the no-result view while waiting. The first reply swaps in the
	 * result list, and resetData replaces the rows with the reply's data array.
	 */
	private void search() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_text_order.getWindowToken(), 0);
		noneResult.setVisibility(View.VISIBLE);
		haveResult.setVisibility(View.GONE);
		page = 0;
		// Resets the shared static orup flag so the footer can load more for the new query.
		PullToRefreshView.orup = 0;
		params = new AjaxParams();

		params.put("order_sn", ed_text_order.getText().toString());
		params.put("user_id", uid);
		params.put("page_size", String.valueOf(pageSize));
		params.put("current", String.valueOf(page));

		ServiceUtil.post("order_search.php", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				if (haveResult.getVisibility() == View.GONE) {
					haveResult.setVisibility(View.VISIBLE);
					noneResult.setVisibility(View.GONE);
				}

				JSONObject json = (JSONObject) obj;
				pagesize = json.optString("count");
				all = json.optString("total");
				now = json.optString("current");
				JSONArray jso = json.optJSONArray("data");

				allordersadapter.resetData(jso);
				allordersadapter.notifyDataSetChanged();

			}
		});
	}

	//搜索带分页方法
	private void searchNextPage() {
		// page has already been advanced by onFooterRefresh before this call.
		params.put("current", String.valueOf(page));
		ServiceUtil.post("order_search.php", params, OrderSearch.this, new Callback() {
			@Override
			public void done(Object obj) {
				
				JSONObject json = (JSONObject) obj;
				all = json.optString("total");
				now = json.optString("current");

				if (json.optString("total").equals(json.optString("current"))) {
				}
				
				JSONArray jso = json.optJSONArray("data");
				
				allordersadapter.setData(jso);

				allordersadapter.notifyDataSetChanged();
			}
		});
	}
	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pull.postDelayed(new Runnable() {

			@Override
			public void run() {

				// With total "3" and current "3", no request is sent and orup becomes 1. With
				// current "2", page goes up by one and the next page is requested. The footer
				// closes right after the request starts, not in its callback.
				if (all!=null&&all.equals(now)) {
					PullToRefreshView.orup = 1;
				}
				else {
					PullToRefreshView.orup = 0;
					page = page + 1;
					searchNextPage();
				}
			
				pull.onFooterRefreshComplete();
			}
			
		}, 1000);
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down only closes the header after 1000 ms; the results are not reloaded.
		pull.postDelayed(new Runnable() {

			@Override
			public void run() {
				pull.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	@Override
	protected void onResume() {
		// Sets PullToRefreshView's static flags for this screen to orup 0 and ordown 1, while
		// Myaccount's onResume sets ordown to 0.
		PullToRefreshView.orup = 0;
		PullToRefreshView.ordown =1;
		
		super.onResume();
	}
}
