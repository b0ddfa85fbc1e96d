/*
 * Shows a product's parameters as a two-column list and lets the user add the product to the cart
 * or buy it. onCreate reads goods_id, parentid and an optional goods JSON from the intent, then
 * posts goods_id to goods_param.php. The reply's data object is flattened into name/value rows,
 * which ParamsAdapter draws. The add and buy buttons branch on whether User has a user id.
 * Signed-in users go through server calls that send goods_id, user_id, a quantity of 1 and
 * parentid. Guests are handled locally or sent to Home.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.MenuClickLister;

import java.util.Iterator;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品参数
 * 
 */
public class GoodsParams extends Activity implements View.OnClickListener {
    /**
     * Gets an adapter only when goods_param.php answers; until then the list shows nothing.
     */
    private ListView goods_params;
    private String goodsid;
    /**
     * Parsed from the optional "goods" extra; stays null when the extra is absent or is not valid
     * JSON. Only the guest add-to-cart path reads it.
     */
    private JSONObject goodsData;
    private static final String TAG = "GoodsParams";
    
    /**
     * 父特产
     */
    private String parentid;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_params);
        goods_params = (ListView)findViewById(R.id.goods_params);

        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
        // goods_id comes from the extras bundle and parentid from the same intent; both are passed
        // unchanged to every server call below.
        goodsid = getIntent().getExtras().getString("goods_id");
        parentid = getIntent().getStringExtra("parentid");
        // A parse failure is only printed, leaving goodsData null rather than ending the activity.
        if(getIntent().getStringExtra("goods") != null  ){
            try {
                goodsData = new JSONObject(getIntent().getStringExtra("goods"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.iv_toback).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        AjaxParams params = new AjaxParams();
        params.put("goods_id", goodsid);
        ServiceUtil.post("goods_param.php", params, this, new Callback() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void done(Object obj) {
                JSONObject json = (JSONObject)obj;
                // optString returns an empty string when "result" is missing, so only an explicit
                // "false" stops here; any other reply goes on to read "data".
                if (json.optString("result").equals("false"))return; 
                
                JSONObject data = json.optJSONObject("data");
                // Each key of data becomes one row, in the order the iterator yields them; for
                // example {"color":["red","blue"]} becomes
                // [{"name":"color","value":["red","blue"]}].
                Iterator<String> ite = data.keys();
                String key;
                JSONArray a = new JSONArray();
                while(ite.hasNext()){
                    key = ite.next();
                    JSONObject o = new JSONObject();

                    try {
                        o.put("name", key);
                        // opt keeps the value as it is, so an array stays a JSONArray for getView
                        // to join.
                        o.put("value", data.opt(key));
                    } catch (JSONException e) {
                    	
                        e.printStackTrace();
                    }

                    a.put(o);
                }
                // A new adapter is set on each reply, replacing any earlier one.
                goods_params.setAdapter(new ParamsAdapter(GoodsParams.this, a));
            }
        });
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_toback:
            finish();
            break;
        case R.id.btn_add:
            shopCat();
            break;
        case R.id.btn_buy:
            Intent intent;
            // Without a user id, buying goes to Home with current=3 and type=true and carries
            // goods_id. A signed-in user buys one through direct_buy_1.php, whose reply OrderCheck shows.
            if(User.getuser().getUserid() == null){
                intent = new Intent(this, Home.class);
                intent.putExtra("goods_id", goodsid);
                intent.putExtra("type", true);
                intent.putExtra("current", 3);
            }else{
                AjaxParams params = new AjaxParams();
                params.put("goods_id", goodsid);
                params.put("user_id", User.getuser().getUserid());
                params.put("number", "1");
                params.put("parent", parentid);
                ServiceUtil.post("direct_buy_1.php", params, this, new Callback() {
                    @Override
                    public void done(Object obj) {
                        JSONObject json = (JSONObject) obj;
                        if (json.optString("res").equals("true")) {
                            ((MyApplication) getApplication()).setObject(json);
                            startActivity(new Intent(GoodsParams.this, OrderCheck.class).putExtra("type", true));
                        } else {
                            Toast.makeText(GoodsParams.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // This break skips the startActivity below, which is why intent may stay
                // unassigned in this branch; the order page is opened from the callback instead.
                break;
            }
            startActivity(intent);
            break;  

        default:
            break;
        }
    }
   private void shopCat(){
	   String userid = User.getuser().getUserid();
	   // A signed-in user adds one unit through the server, sending parentid as "parent". A
	   // guest's item is stored locally from goodsData. Either path shows the same success toast;
	   // the server path shows the server's message instead when it refuses.
	   if(userid != null ){
		    AjaxParams params = new AjaxParams();
            params.put("goods_id", goodsid);
            params.put("user_id", userid);
            params.put("number", "1");
            params.put("parent", parentid);
            ServiceUtil.post("add_to_cart.php", params, this, new Callback() {
                
                @Override
                public void done(Object obj) {
                	
                	// Logs the raw reply under TAG before it is read.
                	Log.d(TAG, obj.toString());
                	JSONObject json = (JSONObject) obj;
                    // Only res equal to "true" gets the fixed success text; any other reply,
                    // including one without res, shows msg, which may be empty.
                    Toast.makeText(GoodsParams.this, "true".equals(json.optString("res")) ? "加入购物车成功" : json.optString("msg"), Toast.LENGTH_SHORT).show();
                   
                }
            });

	   }else{
		   
		   
           try {
               // goodsData is copied through its string form, so setting goods_number to 1 changes
               // only the copy and leaves goodsData as it was for later taps.
               User.addToCart(this, new JSONObject(goodsData.toString()).put("goods_number", 1));
           } catch (JSONException e) {
               e.printStackTrace();
           }
           
           Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show();
	   }
	   
	   
   }
    
    
    /**
     * 参数列表适配器
     * 
     */
    private class ParamsAdapter extends BaseAdapter{
        /**
         * The context used to inflate rows and the array of name/value objects built in onCreate;
         * the adapter only reads them.
         */
        Context context;
        JSONArray data;
        
        public ParamsAdapter(Context c,JSONArray d){
            context = c;
            data = d;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            return data.opt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view; a reused view has both text
            // fields overwritten below.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.goods_params_itemm, null);
            }
            
            TextView name = (TextView)convertView.findViewById(R.id.title_one);
            TextView value = (TextView)convertView.findViewById(R.id.info_one);
            
            JSONObject ovalue = (JSONObject) getItem(position);
            name.setText(ovalue.optString("name"));
            try {
                // join quotes string elements and escapes special characters, so ["red","blue"]
                // shows as "red","blue" with the quotes, and ["1kg"] shows as "1kg".
                value.setText(ovalue.optJSONArray("value").join(","));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return convertView;
        }
        
    }

}
