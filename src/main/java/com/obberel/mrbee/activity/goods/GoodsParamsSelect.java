/*
 * Lets the user pick a payment method and submits the order. The method list is read from the
 * application object in onCreate, and the screen closes at once if it is missing or empty;
 * onDestroy clears it, so each visit needs it set again. Tapping a row's checkbox updates index,
 * pay_id and the hint text. btn_next disables itself, shows a blocking progress dialog and posts
 * the launching intent's order fields plus pay_id to order_generate_3.php. On success, pay_id 3
 * swaps to a confirmation panel and pay_id 4 opens OrderPayment with the returned url; failures
 * re-enable btn_next through resumeClick.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.buycloud.myaccount.DeliveryActivity;
import com.obberel.mrbee.activity.utils.MyApplication;
import com.obberel.mrbee.util.Callback2;
import com.obberel.mrbee.util.ServiceUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsParamsSelect extends Activity implements View.OnClickListener {
    private ListView listView;
    /**
     * Payment methods, each an object read for pay_name, pay_msg and pay_id; set once in onCreate
     * and not changed afterwards.
     */
    private JSONArray datas;
    private TextView order_price;
    private TextView real_price;
    private TextView order;
    /**
     * Shows the pay_msg of the last tapped method; it is not filled for the preselected first row.
     */
    private TextView tishi;
    private Button next;
    private Button next1;
    private TextView title;
    /**
     * The two panels swap: onCreate shows select_layout and hides huodaofukuan_layout, and a
     * successful pay_id 3 order reverses that.
     */
    private LinearLayout select_layout;
    private LinearLayout huodaofukuan_layout;
    private MyApplication application;

    /**
     * This default pairs with index 0. onCreate replaces it with the pay_id of the first row, the
     * one shown checked until a checkbox is tapped.
     */
    private String pay_id = "4";
    /**
     * Created in onClick just before sendDatas and dismissed by both callbacks, so sendDatas
     * relies on onClick having set it first.
     */
    private ProgressDialog dialog = null;
    /**
     * Position of the checked row; getView checks exactly the row whose position equals it.
     */
    private int index = 0;
    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Re-enables btn_next after onClick disabled it. It is posted from fail() and on a refused
     * order.
     */
    private final Runnable resumeClick = new Runnable() {
        public void run() {
            View view = findViewById(R.id.btn_next);
            // The check makes repeated posts harmless: a second run finds the button already
            // clickable.
            if (!view.isClickable()) {
                view.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_params_select);
        // Assigned before the check, so onDestroy still reaches it when the early finish below
        // ends the activity.
        application = ((MyApplication) this.getApplication());
        if (application.getPay_list() != null
                && application.getPay_list().length() >= 1) {
            datas = application.getPay_list();
            pay_id = datas.optJSONObject(0).optString("pay_id");
        } else {
            // With no methods to offer the screen cannot go on, so it tells the user and closes;
            // the return skips the view setup below.
            Toast.makeText(
                    GoodsParamsSelect.this,
                    "sorry，数据丢失，请重试，或联系客服。\n给您带来的不便，敬请谅解...",
                    3000).show();
            finish();
            return;
        }
        // ==================获取组件=============
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.pay_list);
        order_price = (TextView) findViewById(R.id.order_price);
        real_price = (TextView) findViewById(R.id.real_price);
        order = (TextView) findViewById(R.id.order);
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        huodaofukuan_layout = (LinearLayout) findViewById(R.id.huodaofukuan_layout);
        // Starts on the method list; the confirmation panel stays hidden until an order with
        // pay_id 3 succeeds.
        select_layout.setVisibility(View.VISIBLE);
        huodaofukuan_layout.setVisibility(View.GONE);
        tishi = (TextView) findViewById(R.id.tishi);
        next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(this);
        next1 = (Button) findViewById(R.id.btn_next1);
        next1.setOnClickListener(this);
        // ==========开始简单配置=====================
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return datas.length();
            }

            @Override
            public Object getItem(int position) {
                return datas.opt(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                    ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater
                            .from(GoodsParamsSelect.this)
                            .inflate(
                                    R.layout.activity_goods_parmas_select_item,
                                    null);
                }
                final JSONObject data = (JSONObject) getItem(position);
                TextView text1 = (TextView) convertView
                        .findViewById(R.id.pay_name);
                CheckBox checkbox = (CheckBox) convertView
                        .findViewById(R.id.pay_select);

                text1.setText(data.optString("pay_name"));
                // The tag carries the row position, so the click code knows which method was
                // tapped even on a recycled view.
                checkbox.setTag(position);

                // The checked state is set on every bind so a recycled view drops its old state;
                // only the row matching index ends up checked.
                if (index == position) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }

                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already checked box unchecks it visually, but
                        // notifyDataSetChanged redraws it checked because index still equals its
                        // position. Tapping row 2 sets index to 2 and pay_id from datas[2], and
                        // the redraw unchecks row 0.
                        index = (Integer) v.getTag();
                        JSONObject da = (JSONObject) datas.opt(index);
                        tishi.setText(da.optString("pay_msg"));
                        pay_id = da.optString("pay_id");
                        notifyDataSetChanged();
                    }
                });
                
                return convertView;
            }
        });

        findViewById(R.id.retur).setOnClickListener(this);
    }

    private void sendDatas() {
        AjaxParams params = new AjaxParams();
        // postscript is sent only when it is not blank after trimming: "  note " is sent as
        // "note", and "   " is left out.
        if (getIntent().getStringExtra("postscript") != null
                && !getIntent().getStringExtra("postscript").toString().trim()
                        .equals("")) {
            params.put("postscript", getIntent()
                    .getStringExtra("postscript").toString().trim());
        }
        
        // The remaining fields are copied unchanged from the extras of the intent that opened this
        // screen; cat is always "2".
        params.put("user_id", getIntent().getStringExtra("user_id"));
        params.put("shouhuo_type", getIntent().getStringExtra("shouhuo_type"));
        params.put("consignee", getIntent().getStringExtra("consignee"));
        params.put("tel", getIntent().getStringExtra("tel"));
        params.put("district", getIntent().getStringExtra("district"));
        params.put("address", getIntent().getStringExtra("address"));
        params.put("best_time", getIntent().getStringExtra("best_time"));
        params.put("data", getIntent().getStringExtra("data"));
        params.put("cat", "2");
        // pay_id holds the first row's value, or the last tapped one.
        params.put("pay_id", pay_id + "");

        ServiceUtil.post("order_generate_3.php", params, this,
                new Callback2() {
                    @Override
                    public void done(Object obj) {
                        // Closed before the reply is read, so it goes away on both success and
                        // refusal.
                        dialog.dismiss();
                        JSONObject json = (JSONObject) obj;
                        // Success requires "res" to be exactly "true". Any other value shows the
                        // server's "msg" and lets the user try again.
                        if (!"true".equals(json.optString("res"))) {
                            Toast.makeText(GoodsParamsSelect.this,
                                    json.optString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            mHandler.post(resumeClick);
                        } else {

                            // 货到付款
                            if (pay_id.equals("3")) {
                                // Hiding retur and the list leaves only the confirmation panel,
                                // filled from real_price, order_price and order_sn of the reply.
                                findViewById(R.id.retur).setVisibility(
                                        View.GONE);
                                select_layout.setVisibility(View.GONE);
                                huodaofukuan_layout.setVisibility(View.VISIBLE);
                                title.setText("订单提交成功");
                                real_price.setText(json
                                        .optString("real_price"));
                                order_price.setText(json
                                        .optString("order_price"));
                                order.setText(json.optString("order_sn"));
                            }
                            // 微支付
                            else if (pay_id.equals("4")) {
                                // optString gives "" for a missing url and the text "null" for a
                                // JSON null, so both count as no link; the order was still placed,
                                // and the toast says so.
                                if (json.optString("url") == null
                                        || json.optString("url").equals("")
                                        || json.optString("url").equals(
                                                "null")) {
                                    Toast.makeText(
                                                    GoodsParamsSelect.this,
                                                            "网络有点慢哦，亲~\n订单已经提交成功,去订单支付吧!",
                                                    Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(
                                            GoodsParamsSelect.this,
                                            OrderPayment.class);
                                    intent.putExtra("url", json.optString("url"));
                                    startActivity(intent);
                                    // Closing this screen after starting OrderPayment means going
                                    // back from payment does not return to an order that was
                                    // already submitted.
                                    finish();
                                }
                            }

                        }
                    }

                    @Override
                    public void fail() {
                        dialog.dismiss();
                        // After a failed request the dialog is closed and the button comes back,
                        // so the same order can be sent again.
                        mHandler.post(resumeClick);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.retur:
            finish();
            break;
        case R.id.btn_next:
            // The non-cancelable dialog and the disabled button keep a second order from being
            // sent while the first is in flight.
            dialog = ProgressDialog.show(this, null, "正在处理中,请稍等...", false,
                    false);
            findViewById(R.id.btn_next).setClickable(false);
            sendDatas();
            break;
        case R.id.btn_next1:
            // Opens DeliveryActivity and closes this screen.
            Intent intent = new Intent(this, DeliveryActivity.class);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// After this, a later visit finds null and closes unless the list is set again first.
    	application.setPay_list(null);
    }
}
