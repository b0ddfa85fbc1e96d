/*
 * Adapts a JSON array of shipping log entries to list rows. Each entry's shipping_status code
 * becomes a text label, and log_time is shown as the date. The code field is passed through
 * AesDLBUtil.decrypt and shown only for status 7. Row 0 gets a highlighted style and every other
 * row is reset to plain colors, because rows are recycled.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.AesDLBUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流信息
 *
 */
class logisticsaAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never null: it starts as an empty array, so getCount returns 0 before setData is called.
     */
    private JSONArray data;

    /**
     * Replaces the entries without notifying; the caller must call notifyDataSetChanged for the
     * list to redraw.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    public logisticsaAdapter(Context context) {
        this.context = context;
        data = new JSONArray();

    }
    @Override
    public int getCount() {

        return data.length();
    }
    @Override
    public Object getItem(int i) {

        // opt returns null past the end. getView casts each item to JSONObject, so every element
        // must be an object.
        return data.opt(i);
    }
    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.logistics_item,null);
        }
        TextView info=(TextView) view.findViewById(R.id.txx_info);
        TextView date=(TextView) view.findViewById(R.id.tvv_date);
        String status =((JSONObject) getItem(i)).optString("shipping_status");
        String  yanzhenma=((JSONObject) getItem(i)).optString("code");
        // Decrypted for every row, although only the status 7 label includes it.
        yanzhenma= AesDLBUtil.decrypt(yanzhenma);
            // Codes 0 to 7 map to labels, with 4 and 6 giving the same label. Any other value,
            // including the empty string for a missing key, is shown as it is. Example: "1" shows
            // 已发货.
            if(status.equals("0")){
                status="未发货";
            }else if(status.equals("1")){
                status="已发货";
            }else if(status.equals("2")){
                status="已收货";
            }else if(status.equals("3")){
                status="备货中";
            }else if(status.equals("4")){
                status="已发货(部分商品)";
            }else if(status.equals("5")){
                status="发货中(处理分单)";
            }else if (status.equals("6")){
                status="已发货(部分商品)";
            }else if (status.equals("7")){
                status="已到货  "+"验证码："+yanzhenma;
            }
        info.setText(status);
        String dates=((JSONObject) getItem(i)).optString("log_time");
        date.setText(dates);
        // Row 0 gets a distinct style: a white top line, a red background and red text in #fb4754;
        // other rows have the layout's.
        if(i==0){
            ((ImageView) view.findViewById(R.id.iv_top)).setBackgroundColor(Color.WHITE);
            ImageView image=(ImageView) view.findViewById(R.id.iv_pic);
            LinearLayout ll=(LinearLayout) view.findViewById(R.id.ll_back);
            image.setBackgroundResource(R.drawable.icon_wuliu);
            ImageView view1 =(ImageView)view.findViewById(R.id.down);
            RelativeLayout.LayoutParams rlTopParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlTopParams.setMargins(0, 9, 0, 0);
            rlTopParams.addRule(RelativeLayout.RIGHT_OF);
            ll.setBackgroundResource(R.drawable.bg_wuliu_red);
            TextView txx_info=(TextView) ll.findViewById(R.id.txx_info);
            txx_info.setTextColor(Color.parseColor("#fb4754"));
            TextView tvv_date=(TextView) ll.findViewById(R.id.tvv_date);
            tvv_date.setTextColor(Color.parseColor("#fb4754"));
        }else{
            // A recycled row 0 gets the layout's style back.
            view.findViewById(R.id.iv_top).setBackgroundResource(R.color.listview_item);
            view.findViewById(R.id.iv_pic).setBackgroundResource(R.color.listview_item);
            // Resource id 0 removes the background that row 0 was given.
            view.findViewById(R.id.ll_back).setBackgroundResource(0);
            info.setTextColor(Color.parseColor("#666666"));
            date.setTextColor(Color.parseColor("#999999"));
        }

        return view;
    }

}
