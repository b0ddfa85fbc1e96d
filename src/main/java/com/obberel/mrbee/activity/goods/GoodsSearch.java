/*
 * Runs a goods search screen. The typed condition, the chosen sort column and direction, and a
 * page counter are posted to goods_search.php, and the JSON reply either replaces or extends the
 * list held by the adapter. The search button, a sort tap and a header pull all start again from
 * page 1. A footer pull asks for the next page only while the reply's total is above current. Past
 * search terms live in historys, which is loaded from default shared preferences in onCreate,
 * shown when the input is tapped and written back in onStop.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.CollectionAdapter;
import com.obberel.mrbee.views.GoodsListAdapter;
import com.obberel.mrbee.views.PullToRefreshView;
import com.obberel.mrbee.views.PullToRefreshView.OnFooterRefreshListener;
import com.obberel.mrbee.views.PullToRefreshView.OnHeaderRefreshListener;

import java.util.HashSet;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsSearch extends Activity implements OnHeaderRefreshListener,OnFooterRefreshListener,OnClickListener{
	private final static String TAG = "GoodsSearch";
	private ImageView xl_arrow_down,price_arrow_down,time_arrow_down;
	private RelativeLayout xiaoliang,price_layout,time;
	private TextView xl_text,price_text,time_text,moren;
	private EditText input_goods;
    private ListView goods,history;
    private GoodsListAdapter adapter;
    private CollectionAdapter collectionAdapter;
    private LinearLayout noneGoods,haveGoods;
    private PullToRefreshView refreshView;
	private Button btn_search;
	private SharedPreferences preferences;
	private Set<String> historys;
	private View footer;
	private ImageView imgviewaa;
	private TextView tv_title;
    /**
     * current is the last page number sent and total the "total" value of the latest reply.
     * Starting at 0 and 1 lets a first footer pull fetch page 1.
     */
    private int total,current;
    /**
     * mSortType is 0 for moren (no order is sent), 1 for price, 2 for time and 3 for xiaoliang.
     * mIncrease is the direction for that column and is set back to true whenever the column
     * changes.
     */
    private int mSortType = 0;
    private boolean mIncrease = true;
    /**
     * Each animation turns the active column's arrow by half a turn. Fill-after keeps the arrow
     * turned until clearAnimation runs on a column change.
     */
    private Animation mRotateUpAnim, mRotateDownAnim;
    FinalBitmap finalBitmap;//加载图片
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_search);
		finalBitmap=FinalBitmap.create(this);
		current = 0;
		total = 1;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 复制一份，返回的集合不能直接修改，否则无法保存
		historys = new HashSet<String>(preferences.getStringSet("goods-history", new HashSet<String>()));
		init();
	}
    public void init(){
    	adapter = new GoodsListAdapter(this,new JSONArray());
    	price_text = (TextView)findViewById(R.id.price_text);
    	price_arrow_down = (ImageView)findViewById(R.id.price_arrow_down);
    	price_layout = (RelativeLayout)findViewById(R.id.price_layout);
    	price_layout.setOnClickListener(this);
    	moren = (TextView)findViewById(R.id.moren);
    	moren.setOnClickListener(this);
    	xl_text = (TextView)findViewById(R.id.xl_text);
    	xl_arrow_down = (ImageView)findViewById(R.id.xl_arrow_down);
    	xiaoliang = (RelativeLayout)findViewById(R.id.xiaoliang);
    	xiaoliang.setOnClickListener(this);
    	time = (RelativeLayout)findViewById(R.id.time);
    	time.setOnClickListener(this);
    	time_text = (TextView)findViewById(R.id.time_text);
    	time_arrow_down = (ImageView)findViewById(R.id.time_arrow_down);
    	tv_title = (TextView)findViewById(R.id.tv_title);
    	noneGoods = (LinearLayout)findViewById(R.id.none_goods);
    	haveGoods = (LinearLayout)findViewById(R.id.have_goods);
    	input_goods = (EditText)findViewById(R.id.input_goods);
    	input_goods.setOnClickListener(this);
		refreshView = (PullToRefreshView)findViewById(R.id.refresh_view);
		btn_search = (Button)findViewById(R.id.to_search_goods);
		btn_search.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this); 
		refreshView.setOnFooterRefreshListener(this);
		// These fields are reached through the class, so they are static and the reset applies to
		// every PullToRefreshView in the process.
		PullToRefreshView.orup = PullToRefreshView.ordown = 0;
		goods = (ListView)findViewById(R.id.goods);
		goods.setAdapter(adapter);
		history = (ListView)findViewById(R.id.history);
		collectionAdapter = new CollectionAdapter(this, R.layout.text_item, historys);
		imgviewaa = (ImageView) findViewById(R.id.imgviewaa);
		history.setAdapter(collectionAdapter);
		footer = findViewById(R.id.clear);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both steps are needed. onStop writes historys back, so removing only the
				// preference key would bring the old terms back on the next stop.
				historys.clear();
				preferences.edit().remove("goods-history").commit();
				toggleHistory(false);
			}
		});
		history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				input_goods.setText(collectionAdapter.getItem(position).toString());
				// callOnClick runs the to_search_goods branch of onClick, so the picked term is
				// searched and added again; historys is a Set, so this makes no duplicate.
				btn_search.callOnClick();
				toggleHistory(false);
			}
		});
		// The history list starts hidden and is shown only when input_goods is tapped.
		toggleHistory(false);
		// 添加排序动画
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
    }
    /**
     * Shows or hides the clear footer, imgviewaa and the history list together.
     */
    private void toggleHistory(boolean isShow){
    	int state = isShow?View.VISIBLE:View.GONE;
    	footer.setVisibility(state);
    	imgviewaa.setVisibility(state);
		history.setVisibility(state);
    }
    @Override
	protected void onStop() {
		// Saving in onStop keeps terms added or cleared during this visit for the next onCreate.
		preferences.edit().putStringSet("goods-history", historys).commit();
		super.onStop();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Further pages are fetched only while total exceeds current. For example, with total 3
		// and page 3 already loaded, current is 3 and the footer is just closed.
		if(total > current){
			search(false);
		}else{
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		search(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_search_goods:
			search(true);
			// An empty input is still searched but is not recorded in the history.
			if (!input_goods.getText().toString().equals("")) {
				historys.add(input_goods.getText().toString());
				imgviewaa.setVisibility(View.VISIBLE);
			}
			// Refreshes the history list so a newly added term shows the next time it opens.
			collectionAdapter.notifyDataSetChanged();
			toggleHistory(false);
			break;
		case R.id.moren:
		case R.id.price_layout:
		case R.id.time:
		case R.id.xiaoliang:
			int type = 0;
			if(v.getId() == R.id.moren){
				type = 0;
			}
			if (v.getId() == R.id.price_layout) {
				type = 1;
			}else if(v.getId() == R.id.time){
				type = 2;
			}else if(v.getId() == R.id.xiaoliang){
				type = 3;
			}
			// On a new column, all four headers are recoloured so only the active one is red.
			// clearAnimation undoes any fill-after turn left on an arrow.
			if (mSortType != type) {
				mSortType = type;
				mIncrease = true;
				
				moren.setTextColor(mSortType == 0?Color.RED:Color.BLACK);
				xl_text.setTextColor(mSortType == 3?Color.RED:Color.BLACK);
				xl_arrow_down.clearAnimation();
				xl_arrow_down.setBackgroundResource(mSortType == 3?R.drawable.arrow_down_selected:R.drawable.arrow_down);
				price_text.setTextColor(mSortType == 1?Color.RED:Color.BLACK);
				price_arrow_down.clearAnimation();
				price_arrow_down.setBackgroundResource(mSortType == 1?R.drawable.arrow_down_selected:R.drawable.arrow_down);
				time_text.setTextColor(mSortType == 2?Color.RED:Color.BLACK);
				time_arrow_down.clearAnimation();
				time_arrow_down.setBackgroundResource(mSortType == 2?R.drawable.arrow_down_selected:R.drawable.arrow_down);
			} else {
				// Tapping the same column again flips the direction. moren has no arrow, so view
				// stays null and only the search reruns.
				mIncrease = !mIncrease;
				View view = null;
				if (mSortType == 1) {
					view = price_arrow_down;
				} else if (mSortType == 2) {
					view = time_arrow_down;
				} else if (mSortType == 3) {
					view = xl_arrow_down;
				}
				if (view != null) {
					view.startAnimation(mIncrease ? mRotateDownAnim
							: mRotateUpAnim);
				}
			}
        	// Every sort tap reloads from page 1 with the new order.
        	search(true);
			break;
		case R.id.input_goods:
			toggleHistory(true);
			break;
		default:
			break;
		}
	}
	/**
	 * isrefresh true restarts at page 1 and replaces the list; false requests the next page and
	 * appends it. The soft keyboard is hidden first.
	 */
	private void search(final boolean isrefresh){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input_goods.getWindowToken(), 0);
		if(isrefresh){
			current = 0;
		}
		AjaxParams params = new AjaxParams();
		params.put("brand_id", "20");
		if(mSortType != 0){
			// orderType is 2*type minus 1 when mIncrease is true. Price (1) sends 1 or 2, time (2)
			// sends 3 or 4, and xiaoliang (3) sends 5 or 6.
			params.put("orderType", ""+((mSortType)*2-(mIncrease ? 1 : 0)));
		}
		params.put("condition", input_goods.getText().toString());
		// The pre-increment both advances the counter and sends it, so a refresh sends 1 and each
		// footer pull sends the next number.
		params.put("current",String.valueOf(++current));
		ServiceUtil.post("goods_search.php", params, this, new Callback() {
			@Override
			public void done(Object o) {
				Log.d(TAG, o.toString());
				JSONObject root = (JSONObject)o;
				// total is taken from every reply, so the footer limit follows the latest search.
				total = root.optInt("total");
				JSONObject result = root.optJSONObject("goods");
				tv_title.setText(root.optString("count"));
				if(result.optString("result").equals("true")){
					if(haveGoods.getVisibility() == View.GONE){
						haveGoods.setVisibility(View.VISIBLE);
						noneGoods.setVisibility(View.GONE);
					}
					JSONArray data = result.optJSONArray("data");
					// A refresh replaces the data and closes the header spinner. A next page
					// appends and closes the footer spinner.
					if(isrefresh){
						adapter.setData(data);
						goods.setAdapter(adapter);
						refreshView.onHeaderRefreshComplete();
					}else{
						adapter.append(data);
						refreshView.onFooterRefreshComplete();
					}
					adapter.notifyDataSetChanged();
				}else{
					haveGoods.setVisibility(View.GONE);
					noneGoods.setVisibility(View.VISIBLE);
					refreshView.onHeaderRefreshComplete();
					refreshView.onFooterRefreshComplete();
				}
			}
		});
	}
}
