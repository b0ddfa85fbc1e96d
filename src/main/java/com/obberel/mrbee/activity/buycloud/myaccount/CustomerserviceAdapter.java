/*
 * Adapts the after-sales JSON array to list rows, one per request, showing its time, order number
 * and brand with a nested list of its goods. Each bind builds a fresh GoodsAdapter over the item's
 * "goods_info" array. It then passes the nested ListView to LvHeightUtil. One FinalBitmap, created
 * with the adapter, is shared by the nested adapters for thumbnails.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.views.LvHeightUtil;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的售后
 *
 */
class CustomerserviceAdapter extends BaseAdapter {
    /**
     * Starts as an empty array so getCount returns 0 before setData is first called.
     */
    private JSONArray data = new JSONArray();

    private FinalBitmap finalBitmap;

    private Context context;

    /**
     * Replaces the reference without copying or notifying; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    public CustomerserviceAdapter(Context context) {
        this.context = context;
        finalBitmap = FinalBitmap.create(context);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int i) {
        // org.json's opt returns null for an out-of-range index instead of throwing.
        return data.opt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as-is, so every field below is reassigned on each bind to avoid
        // showing another request's values.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.customer_list, null);
        }
        TextView date = (TextView) view.findViewById(R.id.customer_date);
        TextView ordernumber = (TextView) view.findViewById(R.id.customer_number);
        TextView name = (TextView) view.findViewById(R.id.customer_name);

        // Each element is expected to be a JSONObject; optString yields an empty string for a
        // missing key, so an absent field shows as blank text.
        JSONObject item = (JSONObject) getItem(i);

        date.setText(item.optString("add_time"));
        ordernumber.setText(item.optString("order_sn"));
        name.setText(item.optString("brand_name"));

        ListView goods = (ListView) view.findViewById(R.id.customerlistview2);
        // A new nested adapter per bind; the height call comes after setAdapter so it works on
        // this adapter rather than one left from a recycled row.
        goods.setAdapter(new GoodsAdapter(item.optJSONArray("goods_info")));
        LvHeightUtil.setListViewHeightBasedOnChildren(goods);
        return view;
    }

    class GoodsAdapter extends BaseAdapter {
        private JSONArray goodsinfo;

        /**
         * Keeps the given array; getCount reads its length directly.
         */
        public GoodsAdapter(JSONArray goods) {
            goodsinfo = goods;
           
        }

        @Override
        public int getCount() {
            return goodsinfo.length();
        }

        @Override
        public Object getItem(int i) {
            return goodsinfo.opt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.custormer_list_item, null);
            }
            TextView goodsSname = (TextView) view.findViewById(R.id.txx_goodsname);
            TextView goodsSattr = (TextView) view.findViewById(R.id.txx_goodsattr);
            ImageView goodsthumb = (ImageView) view.findViewById(R.id.imm_goodsthumb);
            TextView goodsSprice = (TextView) view.findViewById(R.id.txx_goodsprice);
            TextView goodsNumber = (TextView) view.findViewById(R.id.txx_goodsnumber);
            Button ischeckd =  (Button) view.findViewById(R.id.ischeckd);

            JSONObject item = (JSONObject) getItem(i);

            goodsSname.setText(item.optString("goods_name"));
            goodsSattr.setText(item.optString("goods_attr"));
            goodsSprice.setText(item.optString("goods_price"));
            goodsNumber.setText(item.optString("goods_number"));
            finalBitmap.display(goodsthumb, item.optString("goods_thumb"));
            // The values "-1", "1" and "2" each select a status label; any other value leaves the
            // button's current text in place.
            if (item.optString("is_check").equals("-1")) {
                ischeckd.setText("处理中");
            } else if (item.optString("is_check").equals("1")) {
                ischeckd.setText("拒绝");
            } else if (item.optString("is_check").equals("2")) {
                ischeckd.setText("已完成");
            }
            return view;
        }

    }

}
