/*
 * Lists the current user's saved delivery addresses, reloading them from my_address_list.php on
 * every onResume. When the list comes back empty, a dialog offers to open Address for a result.
 * When Address returns code 101, the address, tel, consignee and district extras are passed on to
 * the caller with code 201. The back key and the dialog's positive button both return code 100
 * with flag 1. The btn_guanli button opens Address without waiting for a result.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.install.Address;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.changeAddressAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发货管理
 * 
 *
 */
public class GoodsDeliverymanagement extends Activity implements
        View.OnClickListener {
    private ListView listview;
    /**
     * Created empty in onCreate and filled by bindData after each reply.
     */
    private changeAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_deliverymanagement);
        listview = (ListView) findViewById(R.id.listView1);
        adapter = new changeAddressAdapter(this);
        listview.setAdapter(adapter);
        findViewById(R.id.img_fh).setOnClickListener(this);
        findViewById(R.id.btn_guanli).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_fh:
            onBackPressed();
            break;
        case R.id.btn_guanli:
            Intent intent = new Intent(this, Address.class);
            startActivity(intent);
            break;
        }
    }
    
    @Override
    protected void onResume() {
        // Reloading here covers the first display too, since onResume follows onCreate, and it
        // refreshes the list after returning from Address.
        super.onResume();
        bindData();
    }

    private void bindData() {
        // The user id goes into the query string; the callback receives a JSONObject whose "data"
        // array holds the addresses.
        ServiceUtil.afinalHttpGetArray("my_address_list.php?user_id="
                + User.getuser().getUserid(), new Callback() {
            
            @Override
            public void done(Object obj) {
                JSONObject json = (JSONObject) obj;
                JSONArray data = json.optJSONArray("data");
                // An empty list only adds the prompt; the empty array is still bound to the
                // adapter below.
                if (data.length() <= 0) {
                    new AlertDialog.Builder(GoodsDeliverymanagement.this)
                            .setTitle("提示")
                            .setMessage(
                                    "您还没有设置送货上门地址，\n请点击这里设置！")
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra("flag", 1);
                                            setResult(100, intent);
                                            finish();
                                        }
                                    })
                            .setNeutralButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(
                                                    GoodsDeliverymanagement.this, Address.class);
                                            // Request code 100 is not checked; onActivityResult
                                            // looks only at the result code.
                                            startActivityForResult(intent, 100);
                                        }
                                    }).show();
                }
                JSONArray js = json.optJSONArray("data");
                adapter.setData(js);
                adapter.notifyDataSetChanged();
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 101 closes this screen; any other return leaves it open, and onResume
        // reloads the list.
        if (resultCode==101) {
            Intent intent = new Intent();
            intent.putExtra("address", data.getStringExtra("address"));
            intent.putExtra("tel", data.getStringExtra("tel"));
            intent.putExtra("consignee", data.getStringExtra("consignee"));
            intent.putExtra("district", data.getStringExtra("district"));
            setResult(201, intent);
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // flag 1 marks a back-out exit, matching the dialog's positive button.
        intent.putExtra("flag", 1); 
        setResult(100, intent);
        finish();
    }
}
