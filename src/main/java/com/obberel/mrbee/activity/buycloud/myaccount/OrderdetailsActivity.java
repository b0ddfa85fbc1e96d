/*
 * Shows the detail rows of one order. onCreate attaches an empty OrderdetailsAdapter to the list
 * and reads the order id from the starting Intent. bindData then requests order_detail.php for
 * that id and hands the JSON array it gets back to the adapter. The back icon closes the screen
 * and the more button opens the shared menu.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.OrderdetailsAdapter;

import org.json.JSONArray;

/**
 * 云购订单详情
 *
 */
public class OrderdetailsActivity extends Activity implements View.OnClickListener {
	private ImageView im_back;
    private ListView listViewordera;
    private OrderdetailsAdapter orderdetailsadapter;
    private String orderid;
    private String paystatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		super.setContentView(R.layout.order_details);
		((View) findViewById(R.id.btn_more)).setOnClickListener(new MenuClickLister(OrderdetailsActivity.this));
		
		im_back =(ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
		//获取ListView
		listViewordera = (ListView) findViewById(R.id.listView_ordera);
		//从适配器中获取数据
		 orderdetailsadapter = new OrderdetailsAdapter(OrderdetailsActivity.this);
		 //给listView绑定 适配器
		 listViewordera.setAdapter(orderdetailsadapter);

         // The starting Intent must carry extras with an "orderid" entry. The adapter is already
         // attached at this point, so bindData's callback has a list to fill.
         orderid =(String) this.getIntent().getExtras().get("orderid");
         
         bindData();
	}
	public void bindData(){
		ServiceUtil.afinalHttpGetArray("order_detail.php?order_id="+ orderid, new Callback() {
            @Override
            public void done(Object obj) {
                JSONArray json = (JSONArray) obj;
                // Hands the array to the adapter; the notify call makes the list redraw its rows
                // from it.
                orderdetailsadapter.setData(json);
                orderdetailsadapter.notifyDataSetChanged();
               
            }
        }, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}
	}

}
