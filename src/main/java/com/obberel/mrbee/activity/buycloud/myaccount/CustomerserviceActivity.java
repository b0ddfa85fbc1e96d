/*
 * Shows the signed-in user's after-sales requests in a list and offers a shortcut to dial a
 * service number. onCreate reads the user id from User.getuser(), wires the back and call images,
 * and attaches an empty CustomerserviceAdapter before calling bindData. The reply to
 * refund_list.php sets the phone number that every dial handler reads. It then either fills the
 * adapter or swaps in an empty-state layout with its own back and call handlers.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的客服售后
 *
 */
public class CustomerserviceActivity extends Activity implements View.OnClickListener {
    private CustomerserviceAdapter customerviceadapter;

    private ListView customerlistview;

    private ImageView linear_customer;

    private String uid;

    private User userentity;

    private ImageView txcall;
    
    /**
     * Set from the reply's "tel" field only once the reply arrives; both dial handlers read it at
     * click time.
     */
    private String iphone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.customer_service);
        userentity = User.getuser();
        uid = userentity.getUserid();
        linear_customer = (ImageView) this.findViewById(R.id.linear_customer);
        linear_customer.setOnClickListener(this);
        txcall = (ImageView) this.findViewById(R.id.tx_call);
        txcall.setOnClickListener(this);
        customerlistview = (ListView) findViewById(R.id.customerlistview);
        customerviceadapter = new CustomerserviceAdapter(this);
        customerlistview.setAdapter(customerviceadapter);
        bindData();
    }

    /**
     * 
     * 绑定数据
     *
     */
    public void bindData() {

        ServiceUtil.afinalHttpGetArray("refund_list.php?user_id=" + uid, new Callback() {
            @Override
            public void done(Object obj) {
                // This reply is treated as a JSON object carrying "tel" and a "data" array, unlike
                // the plain array replies used by the other order screens.
                JSONObject json = (JSONObject) obj;
                iphone = json.optString("tel");
                JSONArray jso = json.optJSONArray("data");
                // optJSONArray returns null for a missing or non-array "data", which is the empty
                // case; an empty array goes to the adapter and just shows no rows.
                if (jso == null) {
                    // Replacing the window layout drops the views wired in onCreate, so the call
                    // and back views of the new layout need their own listeners.
                    getWindow().setContentView(R.layout.customerservice_null);
                    getWindow().findViewById(R.id.tx_call).setOnClickListener(new View.OnClickListener() {                        
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer prefilled with the number; the user
                            // still places the call.
                            intent.setData(Uri.parse("tel:" + iphone));
                            startActivity(intent);
                        }
                    });
                    getWindow().findViewById(R.id.im_fanhuigr).setOnClickListener(new View.OnClickListener() {
                       
                        @Override
                        public void onClick(View arg0) {
                            finish();                           
                        }
                    });
                }
                else{
                    customerviceadapter.setData(jso);
                    // setData only swaps the array reference, so this notify is what makes the
                    // list redraw with the new count.
                    customerviceadapter.notifyDataSetChanged();
                }
                
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_customer:
                finish();
                break;
                
            case R.id.tx_call:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + iphone));
                startActivity(intent);
                break;
        }
    }

}
