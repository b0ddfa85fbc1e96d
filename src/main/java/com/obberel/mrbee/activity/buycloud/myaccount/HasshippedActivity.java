/*
 * Lists the signed-in user's shipped orders and lets the user view tracking or confirm receipt.
 * bindDate requests order_shipped.php; a null reply swaps in an empty-state layout, otherwise the
 * array fills LogisticsAdapter, which is attached to the list only at that point. Each order row
 * shows its fields and a nested goods list. One button opens LogisticsActivity with the order id
 * and number. The other, after a dialog, calls confirm_receive.php and, on success, runs bindDate
 * again to rebuild the list from the server. View tags carry the order id so click handlers can
 * find it.
 */
package com.obberel.mrbee.activity.buycloud.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.util.ViewHelper;
import com.obberel.mrbee.views.LvHeightUtil;
import com.obberel.mrbee.views.MenuClickLister;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已发货
 *
 */
public class HasshippedActivity extends Activity implements View.OnClickListener {

    private ListView haslist = null;

    private ImageView im_fan;

    private Button butlogistics;

    private User userentity;

    private String uid;

    /**
     * Created in onCreate but attached to haslist only after the first non-null reply, so the list
     * stays empty until then.
     */
    private LogisticsAdapter logisticsadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.delivery);
        findViewById(R.id.btn_more).setOnClickListener(new MenuClickLister(this));
        userentity = User.getuser();
        uid = userentity.getUserid();
        im_fan = (ImageView) this.findViewById(R.id.im_fan);
        im_fan.setOnClickListener(this);
        haslist = (ListView) super.findViewById(R.id.list_delivery);
        logisticsadapter = new LogisticsAdapter(this);
        bindDate();
    }

    /**
     * 
     * 绑定数据
     *
     */
    private void bindDate() {
        ServiceUtil.afinalHttpGetArray("order_shipped.php?user_id=" + uid, new Callback() {

            @Override
            public void done(Object obj) {
                if (obj == null) {
                    // Replacing the window layout drops the views wired in onCreate, so the back
                    // view of the new layout is wired here.
                    getWindow().setContentView(R.layout.there_are_orders);
                    getWindow().findViewById(R.id.im_meidindan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });

                } else {
                    JSONArray json = (JSONArray) obj;
                    logisticsadapter.setData(json);
                    logisticsadapter.notifyDataSetChanged();
                    // Setting the adapter on each successful load also covers the reload that
                    // follows a confirmed receipt.
                    haslist.setAdapter(logisticsadapter);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_fan:
                finish();
                break;

            case R.id.but_logistics1:
                Intent intent_a = new Intent(this, LogisticsActivity.class);
                ViewHelper.start(this, intent_a);
                break;

        }

    }

    public class LogisticsAdapter extends BaseAdapter {
        /**
         * Tag for the nested adapter's log of each goods array.
         */
        private static final String TAG = "LogisticsAdapter";
        private JSONArray data;
        private FinalBitmap finalBitmap;

        private Context context;

        public void setData(JSONArray data) {
            this.data = data;
        }

        public LogisticsAdapter(Context context) {
            this.context = context;
            // Empty array so getCount is 0 before the first setData.
            this.data = new JSONArray();
            finalBitmap = FinalBitmap.create(context);
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int i) {
            return data.opt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.logistics_list_item, null);
            }

            TextView date = (TextView) view.findViewById(R.id.logistics_data);
            TextView ordernumber = (TextView) view.findViewById(R.id.logistics_order_number);
            TextView huodaofukuan = (TextView) view.findViewById(R.id.huodaofukuan);
            TextView ordername = (TextView) view.findViewById(R.id.logistics_order_name);
            TextView totalfee = (TextView) view.findViewById(R.id.logistics_tx_totalfee);
            TextView goodssum = (TextView) view.findViewById(R.id.logistics_tx_goodssum);
            Button btn_look_logistics = (Button) view.findViewById(R.id.but_logistics1);
            Button but_confirm = (Button) view.findViewById(R.id.but_confirm);
            // final so the anonymous click listeners below can read this order's fields when they
            // fire.
            final JSONObject item = (JSONObject) getItem(i);
            // A pay_id of "3" shows the huodaofukuan view; any other value, including a missing
            // key, hides it, which also resets the state a recycled row carried.
            if (item.optString("pay_id").equals("3")) {
                huodaofukuan.setVisibility(View.VISIBLE);
            } else {
                huodaofukuan.setVisibility(View.GONE);
            }
            String order_id = item.optString("order_id");
            item.optString("pay_status");
            // The order id is kept as a tag on both buttons; the confirm handler reads it back
            // from the clicked view, so it must be set here on each bind.
            but_confirm.setTag(order_id);
            btn_look_logistics.setTag(order_id);
            // A new listener is set on every bind, replacing the one a recycled row had, so a
            // click always uses this position's item.
            btn_look_logistics.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes "orderid" and "order_sn", the two extras LogisticsActivity reads in
                    // onCreate.
                    Intent intent = new Intent(context, com.obberel.mrbee.activity.buycloud.myaccount.LogisticsActivity.class);
                    intent.putExtra("orderid", item.optString("order_id"));
                    intent.putExtra("order_sn", item.optString("order_sn"));
                    // context is cast to Activity, so this adapter must be built with an Activity,
                    // as onCreate does with this.
                    ViewHelper.start((Activity) context, intent);

                }
            });

            but_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The negative button carries the confirm label and sends the request; the
                    // positive button carries the cancel label with a null listener, so it only
                    // dismisses the dialog.
                    new AlertDialog.Builder(context).setTitle("确认收货").setMessage("您确定已经收到商品?").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: uid "7" and tag "42" give
                            // confirm_receive.php?user_id=7&order_id=42; this reply is read as a
                            // JSON object, not an array.
                            ServiceUtil.afinalHttpGetArray("confirm_receive.php?user_id=" + uid + "&order_id=" + v.getTag(), new Callback() {
                                @Override
                                public void done(Object obj) {

                                    JSONObject jsonObject = (JSONObject) obj;
                                    String res = jsonObject.optString("res");
                                    // optString never returns null, so the check passes only on
                                    // the exact text "true"; bindDate then reloads the whole list
                                    // from the server.
                                    if (res != null && res.equals("true")) {
                                        bindDate();
                                    }

                                    // The server's "msg" text is shown whether or not the
                                    // confirmation succeeded.
                                    Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
                                }
                            }, context);
                        }
                    }).setPositiveButton("取消", null).show();
                }
            });
            btn_look_logistics.setTag(order_id);
            date.setText(item.optString("order_time"));
            ordernumber.setText(item.optString("order_sn"));
            // This tag holds the order id so the nested goods rows can find it by walking up their
            // view tree.
            ordernumber.setTag(order_id);
            ordername.setText(item.optString("brand_name"));
            totalfee.setText(item.optString("total_fee"));
            goodssum.setText(item.optString("goods_sum"));

            ListView goods = (ListView) view.findViewById(R.id.list_delivery_item);
            // One nested adapter per bind over this order's "goods_info"; the height call follows
            // so it works on that adapter.
            goods.setAdapter(new GoodsAdapter(item.optJSONArray("goods_info")));
            LvHeightUtil.setListViewHeightBasedOnChildren(goods);
            return view;
        }

        class GoodsAdapter extends BaseAdapter {
            private JSONArray goodsinfo;

            /**
             * Keeps the given array and logs it with toString.
             */
            public GoodsAdapter(JSONArray goods) {
                goodsinfo = goods;
                Log.d(TAG, "goods" + goods.toString());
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
                    view = LayoutInflater.from(context).inflate(R.layout.paymen_list, null);
                }
                final LinearLayout tz_order = (LinearLayout) view.findViewById(R.id.tz_order);
                tz_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The three getParent() steps must reach a view that contains the
                        // enclosing order row's logistics_order_number; changing the nesting in
                        // paymen_list or logistics_list_item breaks this lookup.
                        View linear_order = (View) tz_order.getParent().getParent().getParent();
                        TextView text = (TextView) linear_order.findViewById(R.id.logistics_order_number);
                        Intent intent = new Intent(context, OrderdetailsActivity.class);
                        // The tag is the order id set in the outer getView, so the detail screen
                        // opens for the order this goods row belongs to.
                        intent.putExtra("orderid", text.getTag().toString());
                        context.startActivity(intent);
                    }
                });

                TextView goodsSname = (TextView) view.findViewById(R.id.tx_goodsname);
                TextView goodsSattr = (TextView) view.findViewById(R.id.tx_goodsattr);
                ImageView goodsthumb = (ImageView) view.findViewById(R.id.im_goodsthumb);
                TextView goodsSprice = (TextView) view.findViewById(R.id.tx_goodsprice);
                TextView goodsNumber = (TextView) view.findViewById(R.id.tx_goodsnumber);
                JSONObject item = (JSONObject) getItem(i);
                goodsSname.setText(item.optString("goods_name"));
                goodsSattr.setText(item.optString("goods_attr"));
                goodsSprice.setText(item.optString("goods_price"));
                goodsNumber.setText(item.optString("goods_number"));
                // The outer adapter's FinalBitmap loads the thumbnail URL into the image view.
                finalBitmap.display(goodsthumb, item.optString("goods_thumb"));

                return view;
            }

        }
    }

}
