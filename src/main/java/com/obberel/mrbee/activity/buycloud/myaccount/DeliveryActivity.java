/*
 * Lists the signed-in user's orders awaiting shipment. onCreate wires the menu button through
 * MenuClickLister, the back image and an empty DeliveryAdapter, then bindDate requests
 * order_unshipped.php for the user id. A null reply swaps the window to an empty-state layout with
 * its own back handler. Otherwise the returned array is handed to the adapter and the list is
 * refreshed.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.DeliveryAdapter;
import com.obberel.mrbee.views.MenuClickLister;

import org.json.JSONArray;

/**
 * 
 *待发货
 *
 */

public class DeliveryActivity extends Activity  implements View.OnClickListener{
    private DeliveryAdapter deliveryadapter;

    private ListView deliverytlist = null;

    private ImageView im_layout9;

    private String uid;
    
    private User userentity;
    
    private Button btn_fahuo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.delivery_orders);
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
        userentity = User.getuser();
        uid = userentity.getUserid();
        im_layout9 = (ImageView) this.findViewById(R.id.im_layout9);
        im_layout9.setOnClickListener(this);
        deliverytlist = (ListView) super.findViewById(R.id.delivery_list);
        deliveryadapter = new DeliveryAdapter(this);
        // The adapter is attached before the request, so the callback only needs to set data and
        // notify.
        deliverytlist.setAdapter(deliveryadapter);
        bindDate();
    }
    
    /**
     * 绑定数据
     *
     */
    private void bindDate() {
        ServiceUtil.afinalHttpGetArray("order_unshipped.php?user_id=" + uid, new Callback() {

            @Override
            public void done(Object obj) {
                // Here a null reply is the empty case, unlike the after-sales screen, which checks
                // a field inside an object reply.
                if (obj == null) {
                    // Swapping the window layout drops the views bound in onCreate, so the back
                    // view of the new layout gets its own listener.
                    getWindow().setContentView(R.layout.stay_the_delivery);
                    getWindow().findViewById(R.id.im_daifahuodindan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
                } else {
                    // A non-null reply is cast to JSONArray, so this request must return an array.
                    JSONArray json = (JSONArray) obj;
                    deliveryadapter.setData(json);
                    deliveryadapter.notifyDataSetChanged();
                }

            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_layout9:
                finish();
                break;

        }
    }

}
