/*
 * Lists the user's orders from order_list.php, five per page, inside a PullToRefreshView; the
 * search text and the search button both open OrderSearch. bindDate loads page 0 in onCreate. A
 * pull at the footer waits one second, then either marks the end when total equals current or
 * increments page and calls bindNextPage. The total and current strings of the last response are
 * kept in all and now for that check. A null response with nothing shown swaps the whole window
 * content for an empty-orders layout whose button closes the screen, and a header pull only closes
 * its indicator after one second without reloading.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.AllordersAdapter;
import com.obberel.mrbee.views.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

/**所有订单**/
public class AllordersActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
private ListView listview_allorders_list = null;//listveiw 控件
private LinearLayout middle_title;//头布局
private ImageView Imlayout;//返回上个界面
private TextView system_edit;//搜索
private PullToRefreshView pull;//下拉刷新
private User userentity;//获取本地登录保存的用户信息
private String uid;//用户id 请求订单所需的信息 （必填）
private Button btn_sousuo;//搜索界面
private AllordersAdapter allordersadapter;//适配器
private static final String TAG = "AllordersActivity";
/**
 * page is sent as current and only moves forward, in onFooterRefresh; pageSize is sent as
 * page_size.
 */
private  int page = 0,searchpage = 0,pageSize = 5;//默认是第0页，每页5条数据
//total 总共多少数据，current当前多少页数据
private String all,now,info;
private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.all_orders);
	   userentity = User.getuser();
	   uid = userentity.getUserid();//获取用户id
	   //返回继续购物界面
	   Imlayout = (ImageView) findViewById(R.id.Im_layout);
	   Imlayout.setOnClickListener(this);
	   system_edit = (TextView) findViewById(R.id.system_edit);
	   system_edit.setOnClickListener(this);
	   middle_title = (LinearLayout) findViewById(R.id.middle_title);
	   
	   listview_allorders_list = (ListView) super.findViewById(R.id.listview_allorders_list);
	   //初始化适配器
	   allordersadapter = new AllordersAdapter(this);
	   //给listview设置适配器
	   listview_allorders_list.setAdapter(allordersadapter);
	   pull  = (PullToRefreshView) findViewById(R.id.res);
	   btn_sousuo = (Button) findViewById(R.id.btn_sousuo);
	   btn_sousuo.setOnClickListener(this);
	   bindDate();
	   pull.setOnFooterRefreshListener(this);
	   pull.setOnHeaderRefreshListener(this);
	   // The list stays hidden until a non-null response makes it visible.
	   pull.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		// onFooterRefresh sets orup to 1 once the last page is reached; returning to this screen
		// resets it to 0 and ordown to 1.
		PullToRefreshView.orup=0;
		PullToRefreshView.ordown=1;
		super.onResume();
	}

	//获取数据
		public void bindDate(){
		
			  ServiceUtil.afinalHttpGetArray("order_list.php?user_id="+uid+"&page_size="
					+pageSize+"&current="+page, new Callback() {
				  
				@Override
				public void done(Object obj) {
					// This is the first load, so a null result here always switches to the empty
					// layout.
					if(obj == null){
						//没有订单时显示的界面
						middle_title.setVisibility(View.GONE);
						// Replacing the window content detaches every view found in onCreate, so
						// later calls on them change nothing on screen.
						getWindow().setContentView(R.layout.allorder_dindan);
						//继续购物事件
						getWindow().findViewById(R.id.im_daifahuodindan).setOnClickListener
						(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									finish();
							}
						});
					}else{
						middle_title.setVisibility(View.VISIBLE);
						pull.setVisibility(View.VISIBLE);
						JSONObject json=(JSONObject)obj;
						all = json.optString("total");
						now = json.optString("current");
					    json.optString("total").equals(json.optString("current"));
						JSONArray jso=json.optJSONArray("data");
						// The adapter receives this page's data array; optJSONArray gives null
						// when the data key is missing.
						allordersadapter.setData(jso);
						allordersadapter.notifyDataSetChanged();
					}
				}
			}, this);
		}

		/**
		 * 上拉加载的数据
		 */
		public void bindNextPage(){
				  // Same request as bindDate plus page_do=next. page has already been incremented
				  // by the caller. A null result switches to the empty-state layout only when no
				  // earlier page was shown; otherwise the orders shown stay.
				  ServiceUtil.afinalHttpGetArray("order_list.php?user_id="+uid+"&page_do=next&page_size="+pageSize+"&current="+page, new Callback() {
					@Override
					public void done(Object obj) {
						if(obj == null && allordersadapter.getCount() == 0){
								//没有订单时显示的界面
						middle_title.setVisibility(View.GONE);
						getWindow().setContentView(R.layout.allorder_dindan);
						//继续购物事件
						getWindow().findViewById(R.id.im_daifahuodindan).setOnClickListener
						(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
									finish();
							}
						});
					}else if(obj != null){
						middle_title.setVisibility(View.VISIBLE);
						pull.setVisibility(View.VISIBLE);
						JSONObject json=(JSONObject)obj;
						all = json.optString("total");
						now = json.optString("current");
					    json.optString("total").equals(json.optString("current"));
						JSONArray jso=json.optJSONArray("data");
						allordersadapter.setData(jso);
						allordersadapter.notifyDataSetChanged();
					}
				}
			}, this);
			
		}
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		    //返回继续购物
		case R.id.Im_layout:
			finish();
			break;
			//点击进入搜索框聚焦事件
		case R.id.system_edit:
			// The search text and the search button open OrderSearch in the same way.
			intent = new Intent(AllordersActivity.this, OrderSearch.class);
			startActivity(intent);
			break;
			//点击进入搜索界面
		case R.id.btn_sousuo:
			 intent = new Intent(AllordersActivity.this, OrderSearch.class);
				startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
		//上拉加载
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			pull.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Example: total "4" and current "4" stop here with orup set to 1. Total "4"
					// and current "1", or no response yet (all null), move page from 0 to 1 and
					// request current=1.
					if(all != null && all.equals(now)){
					PullToRefreshView.orup = 1;
					
					}else{
						PullToRefreshView.orup=0;
					   page++;
					   bindNextPage();
					}
                   // The indicator is closed at once, before bindNextPage's response arrives.
                   pull.onFooterRefreshComplete();
				}
			}, 1000);
			
		
		}
		/**
		 * 下拉刷新
		 */
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Waits one second, then closes the header indicator without calling bindDate.
			pull.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					pull.onHeaderRefreshComplete();
					
				}
			}, 1000);
				
		}
}
