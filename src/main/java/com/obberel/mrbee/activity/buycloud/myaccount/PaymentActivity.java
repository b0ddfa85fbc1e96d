/*
 * Lists the current user's unpaid orders. onCreate wires the back icon, takes the user id from
 * User.getuser() and attaches an empty OrderAdapter. Only then does it call bindDate, whose
 * callback fills that adapter with the array returned for order_unpaid.php. When the callback
 * receives null instead, the whole window switches to a separate empty-state layout, and that
 * layout's own back icon closes the screen.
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
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.OrderAdapter;

import org.json.JSONArray;

/**
 * 云购代付款订单
 *
 */
public class PaymentActivity extends Activity implements View.OnClickListener {
    private ImageView returnmyyungou; //区域1返回按钮
    private String uid;
    private User userentity;
    private ListView paymentlist = null;
    private OrderAdapter orderAdapter;
    private TextView ordernumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.order_payment);
        ((View) findViewById(R.id.btn_more)).setOnClickListener(new MenuClickLister(PaymentActivity.this));

        initAndBind();
        userentity = User.getuser();
        // uid must be set before bindDate runs, because the request URL is built from it.
        uid = userentity.getUserid();
        paymentlist = (ListView) super.findViewById(R.id.payment_list);
        // The adapter has to exist before bindDate, because the response callback writes into it.
        orderAdapter = new OrderAdapter(PaymentActivity.this);
        //给listview绑定适配器
        paymentlist.setAdapter(orderAdapter);
        //访问网路绑定数据
        bindDate();
    }

    private void initAndBind() {
        //区域1返回按钮
        returnmyyungou = (ImageView) this.findViewById(R.id.im_myyungou);
        //区域1返回按钮监听事件
        returnmyyungou.setOnClickListener(this);
    }

    public void bindDate() {
        ServiceUtil.afinalHttpGetArray("order_unpaid.php?user_id=" + uid, new Callback() {
            @Override
            public void done(Object obj) {
                if (obj == null) {
                    // On a null result the list layout is replaced by for_the_payment. paymentlist
                    // and the btn_more listener leave the screen, and only this layout's back icon
                    // still acts.
                    getWindow().setContentView(R.layout.for_the_payment);
                    getWindow().findViewById(R.id.im_daifukuandindan).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
                } else {
                    JSONArray json = (JSONArray) obj;
                    orderAdapter.setData(json);
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the list layout's back icon reaches this handler; the empty-state layout has
            // its own listener.
            case R.id.im_myyungou: {
                finish();
            }
            break;
        }
    }
}
