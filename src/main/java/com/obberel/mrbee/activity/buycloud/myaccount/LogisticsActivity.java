/*
 * Shows the tracking entries for one order passed in through the "orderid" and "order_sn" extras.
 * onCreate stores both and starts the delivery_detail.php request. It then shows the order number
 * and attaches a logisticsaAdapter to the list. The callback reverses the returned array before
 * handing it to that adapter.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *物流
 *
 */
public class LogisticsActivity extends Activity {

    private static final String TAG = "LogisticsActivity";

    private ListView logisticslistview = null;

    private logisticsaAdapter logisticsaAdapter;

    private ImageView wuliu;

    private String id;

    private String dindannum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.logistics);
        // getExtras() must be non-null, so this screen has to be started with these extras, as
        // LogisticsAdapter does.
        id = this.getIntent().getExtras().getString("orderid");
        dindannum = this.getIntent().getExtras().getString("order_sn");
        bindData();
        wuliu = (ImageView) this.findViewById(R.id.wuliu);
        wuliu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();             
            }
        });
        TextView wuliu_dindanhao =  (TextView) this.findViewById(R.id.wuliu_dindanhao);
        wuliu_dindanhao.setText(dindannum);
        logisticsaAdapter = new logisticsaAdapter(this);
        logisticslistview = (ListView) findViewById(R.id.logisticslistview);
        logisticslistview.setAdapter(logisticsaAdapter);
        // A divider height of 0 removes the gaps between entries.
        logisticslistview.setDividerHeight(0);
    }

    /**
     * 绑定数据
     *
     */
    private void bindData() {
        ServiceUtil.afinalHttpGetArray("delivery_detail.php?order_id=" + id, new Callback() {
            @Override
            public void done(Object obj) {

                JSONArray json = (JSONArray) obj;
                JSONArray reversed = new JSONArray();
                // A null reply leaves the list empty; this screen has no empty-state layout.
                if (json !=null) {
                	// Walks from the last index down, e.g. entries [a, b, c] become [c, b, a], so
                	// the list shows them in the reverse of the reply's order.
                	for (int i = json.length()-1; i >= 0; i--) {
                		JSONObject item = (JSONObject) json.opt(i);
                		reversed.put(item);
                	}
                	logisticsaAdapter.setData(reversed);
                	logisticsaAdapter.notifyDataSetChanged();
                	return;
                }
            }
        }, this);
    }

}
