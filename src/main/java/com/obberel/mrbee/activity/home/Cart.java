/*
 * Shows the shopping cart grouped by brand and lets the user select items, delete them, or go to
 * checkout. Cart data comes from show_cart.php when User has a user id, and from the locally
 * stored cart built by buildOfflineData otherwise. Both paths end in initData, which turns the
 * brand map into adapter groups. Between onResume and onStop, a background thread rescans the
 * adapter every 300 ms and posts the footer totals to the UI thread. The same pass gathers the ids
 * that buy and delete send.
 */
package com.obberel.mrbee.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.goods.OrderCheck;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.util.User;
import com.obberel.mrbee.views.TabGroupActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends TabGroupActivity implements View.OnClickListener {


    /**
     * Same preference file and keys that CartLogin writes after a successful login; onResume reads
     * both values and treats both empty as no saved login.
     */
    public static final String SETTING_INFOS = "SETTINGInfos";
    public static final String NAME = "NAME";
    public static final String PASSWORD = "PASSWORD";
    private LinearLayout btn_buy;
    private ImageView btn_delete;
    private ImageView imgcheckbox;
    private TextView go;
    private ListView shopping_list;
    private ShoppingCartAdapter shoppingadapter;
    public String name;
    public String password;
    TextView total_price, goods_num;

    private double prices = 0;
    /**
     * Toggled by the header checkbox and overwritten by every pass of the totals thread, so a
     * click's value lasts only until the next pass.
     */
    public boolean allselected = false;
    public int totalGoods = 0;

    /**
     * Holds the current totals thread; volatile so an older thread sees when onResume has replaced
     * it and leaves its loop.
     */
    private volatile Thread calThread;


    DecimalFormat df = new DecimalFormat("0.00");


    /**
     * Ids of the selected items from the latest totals pass: rec_ids for a logged-in user,
     * goods_ids otherwise; each pass assigns freshly built lists instead of editing these.
     */
    List<String> rec_ids, goods_ids;

    private static final String TAG = "Cart";

    private String userid;

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shopping_cart);
        rec_ids = new ArrayList<String>();
        goods_ids = new ArrayList<String>();
        user = User.getuser();
        userid = this.user.getUserid();
        shopping_list = (ListView) findViewById(R.id.shopping_list);
        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        imgcheckbox = (ImageView) findViewById(R.id.imgcheckbox);
        imgcheckbox.setOnClickListener(this);
        go = (TextView) findViewById(R.id.go);
        btn_buy = (LinearLayout) findViewById(R.id.btn_buy);
        goods_num = (TextView) findViewById(R.id.goods_num);
        total_price = (TextView) findViewById(R.id.total_price);
        btn_buy.setOnClickListener(this);
        shoppingadapter = new ShoppingCartAdapter(this);

        shopping_list.setAdapter(shoppingadapter);

        btn_delete.setOnClickListener(this);
        go.setOnClickListener(this);


    }

    /**
     * Zeroes the footer before reloading so totals from the previous visit don't linger until the
     * thread's first pass.
     */
    @Override
    protected void onResume() {

        // 初始化底部合计
        total_price.setText("0");
        goods_num.setText("0");

        // Must be cleared before the new thread starts, because onStop left it true and the loop
        // would otherwise end at once.
        stop = false;

        bindData();
        startCalTotalThread();
        SharedPreferences settings = getSharedPreferences(
                SETTING_INFOS, Context.MODE_PRIVATE);
        name = settings.getString(NAME, "");
        password = settings.getString(PASSWORD, "");
        // Both saved values empty means no stored login; CartLogin is opened on top while the cart
        // still loads behind it.
        if (name.equals("") && password.equals("")) {
            Intent intent2 = new Intent(this, CartLogin.class);
            startActivity(intent2);
        }

        super.onResume();
    }


    /**
     * Set by onStop and cleared by onResume; the totals loop checks it before every pass.
     */
    private boolean stop = false;
    public Handler handler = new Handler();

    /**
     * Each pass walks every group's "data" array and sums goods_price times goods_number over
     * items whose "selected" flag is true. One unselected item makes allsel false, and an empty
     * cart leaves it true. Example: one selected item with goods_price 12.5 and goods_number 2
     * gives num 2 and price 25, shown as "25.00".
     */
    private void startCalTotalThread() {
        calThread = new Thread() {
            @Override
            public void run() {
                // a thread that a later resume has replaced ends even if it never saw stop
                while (!stop && calThread == this) {
                    List<String> t_rec = new ArrayList<String>();
                    List<String> t_goods = new ArrayList<String>();
                    int childCount = shoppingadapter.getCount();
                    double price = 0;
                    int num = 0;
                    boolean allsel = true;
                    for (int i = 0; i < childCount; i++) {
                        JSONObject groupItem = (JSONObject)shopping_list.getAdapter().getItem(i);
                        if (groupItem == null) {
                            continue; // the UI thread has meanwhile set fewer groups
                        }
                        int len = groupItem.optJSONArray("data").length();
                        for (int j = 0; j < len; j++) {
                            JSONObject item = groupItem.optJSONArray("data")
                                    .optJSONObject(j);
                            if (item.optBoolean("selected", false)) {
                                num += item.optInt("goods_number");
                                price += item.optDouble("goods_price") * item.optInt("goods_number");
                                // The login state is checked on every pass, and it decides which
                                // id gets collected: rec_id with a user id, goods_id without.
                                if (User.getuser().getUserid() != null) {
                                    t_rec.add(item.optString("rec_id"));
                                } else {
                                    t_goods.add(item.optString("goods_id"));
                                }
                            } else {
                                allsel = false;
                            }
                        }
                    }
                    // Final copies let the posted Runnable read this pass's results on the UI
                    // thread.
                    final boolean finalAllsel = allsel;
                    final double finalPrice = price;
                    final int finalNum = num;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allselected = finalAllsel;
                            if (finalAllsel) {
                                imgcheckbox.setImageResource(R.drawable.check_box_selected);
                            } else {
                                imgcheckbox.setImageResource(R.drawable.check_box_normal);
                            }
                            total_price.setText(df.format(finalPrice));
                            goods_num.setText(String.valueOf(finalNum));
                        }
                    });
                    // Both lists are finished before being assigned and aren't touched afterwards,
                    // so onClick reads one complete pass's selection.
                    goods_ids = t_goods;
                    rec_ids = t_rec;
                    try {
                        // The 300 ms pause sets how often totals refresh; an interrupt is only
                        // logged and the loop carries on.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        calThread.start();
    }


    @Override
    protected void onStop() {
        // Ends the totals loop at its next check; onResume starts a new thread when the screen
        // returns.
        stop = true;
        super.onStop();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_buy:// 结算

                // The footer count written by the totals thread decides whether anything is
                // selected.
                if (goods_num.getText().equals("0")) {// 商品数量为零时
                    btn_buy.setClickable(false);
                    Toast.makeText(getApplicationContext(), "请选择要结算的商品", Toast.LENGTH_SHORT).show();
                    btn_buy.setClickable(true);
                } else if (!goods_num.getText().equals("0")) {// 商品数量不为零时
                    // Without a user id, the selection goes to Home with "current" 3, which Home
                    // uses as the tab index to show; with one it goes to OrderCheck.
                    // rec_ids.toString() gives the list form, such as "[12, 15]", unlike the comma
                    // join used for deletion.
                    if (User.getuser().getUserid() == null) {// 尚未登录时
                        Intent nextIntent = new Intent(this, Home.class);
                        nextIntent.putExtra("rec_ids", rec_ids.toString());
                        nextIntent.putExtra("type", false);
                        nextIntent.putExtra("current", 3);
                        startActivity(nextIntent);
                    } else {// 已经登录
                        Intent nextIntent = new Intent(this, OrderCheck.class);
                        nextIntent.putExtra("type", false);
                        nextIntent.putExtra("rec_ids", rec_ids.toString());
                        startActivity(nextIntent);
                    }
                }
                break;
            case R.id.btn_delete:// 删除
            {
                // An empty selection shows a toast and leaves before any request or dialog is
                // built.
                if (goods_num.getText().toString().equals("0")) {
                    btn_delete.setClickable(false);
                    Toast.makeText(getApplicationContext(), "请选择要删除的商品", Toast.LENGTH_SHORT).show();
                    btn_delete.setClickable(true);
                    break;
                }
                final AjaxParams params = new AjaxParams();
                // Only the user id is added now; removeGoods adds the id list after confirmation,
                // so the selection current at that moment is sent.
                params.put("user_id", User.getuser().getUserid());
                // The dialog is built on the grandparent activity, the Home screen that hosts this
                // tab group.
                AlertDialog dialog = new AlertDialog.Builder(
                        getParent().getParent())
                        .setTitle("提示")
                        .setMessage("确认删除这些商品？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int which) {
                                        if (User.getuser().getUserid() == null) {
                                            removeOfflineGoods();
                                        } else {
                                            removeGoods(params);
                                        }
                                    }

                                }).create();
                dialog.show();
                break;
            }
            case R.id.imgcheckbox:

                // The adapter is updated at once. When clearing, the footer is zeroed immediately
                // instead of waiting up to 300 ms for the next pass. The view tag mirrors the new
                // state.
                allselected = !allselected;
                if (allselected) {
                    shoppingadapter.selectAll();
                    imgcheckbox.setImageResource(R.drawable.check_box_selected);
                    imgcheckbox.setTag(true);
                } else {
                    total_price.setText("0");
                    goods_num.setText("0");
                    imgcheckbox.setImageResource(R.drawable.check_box_normal);
                    shoppingadapter.unSelectAll();
                    imgcheckbox.setTag(null);
                }
                break;
            case R.id.go:
                // Cart runs inside CartGroup inside Home, so the grandparent is the Home tab
                // activity; tab 0 is its first tab.
                Home home = (Home) getParent().getParent();
                home.tabHost.setCurrentTab(0);
                break;

            default:
                break;
        }
    }

    /**
     * Removes the selected goods ids from the local cart, then redraws from the rebuilt local
     * data.
     */
    private void removeOfflineGoods() {

        User.removeCart(goods_ids, this);
        initData(buildOfflineData());
    }

    /**
     * Sends the selected rec ids joined by commas, for example "12,15", and hands the server's
     * reply to initData just like a cart load.
     */
    private void removeGoods(AjaxParams params) {
        params.put("rec_id", TextUtils.join(",", rec_ids));
        ServiceUtil.post("delete_goods.php", params, this, new Callback() {
            @Override
            public void done(Object data) {
                initData(data);
            }
        });
    }

    /**
     * Picks the data source by login state; both branches feed initData, the online one only when
     * the post completes.
     */
    public void bindData() {
        if (User.getuser().getUserid() == null) {
            initData(buildOfflineData());
        } else {
            AjaxParams params = new AjaxParams();
            params.put("user_id", User.getuser().getUserid());
            ServiceUtil.post("show_cart.php", params, this, new Callback() {
                @Override
                public void done(Object obj) {
                    initData(obj);
                }
            });
        }
    }

    /**
     * Builds data shaped like the server's reply. An empty cart gives "data" set to "false".
     * Otherwise there is one object per brand_name with its items plus running total_price and
     * total_number. Each item gets goods_price copied from shop_price, the field the totals thread
     * reads. Example: one brand with items 10 × 2 and 5 × 1 gives total_price 25 and total_number
     * 3.
     */
    private JSONObject buildOfflineData() {
        JSONObject result = new JSONObject();
        JSONArray cart = User.getCart(this);
        if (cart.length() == 0) {
            try {
                result.put("data", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            for (int i = 0; i < cart.length(); i++) {
                JSONObject item = cart.optJSONObject(i);
                // Entries that aren't JSON objects are skipped.
                if (item == null)
                    continue;
                String brand_name = item.optString("brand_name");
                if (!result.has(brand_name)) {
                    try {
                        JSONObject group = new JSONObject();
                        group.put("data", new JSONArray());
                        group.put("total_price", 0);
                        group.put("total_number", 0);
                        result.put(brand_name, group);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                JSONObject group = result.optJSONObject(brand_name);
                JSONArray data = group.optJSONArray("data");

                try {
                    item.put("goods_price",
                            item.optString("shop_price"));
                    data.put(item);
                    double total_price = group.optDouble("total_price");
                    int goods_number = item.optInt("goods_number");
                    group.put("total_price",
                            total_price + item.optDouble("shop_price")
                                    * goods_number);
                    group.put("total_number",
                            group.optInt("total_number") + goods_number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Handles four reply shapes. A "data" value of "false" shows the empty view and hides the
     * checkbox. A "res" of "false" only shows "msg" and keeps the current list. A "res" of "true"
     * shows "msg" and unwraps "data". Any other reply is taken as the brand map itself.
     */
    void initData(Object obj) {
        Log.d(TAG, obj.toString());
        JSONObject json = (JSONObject) obj;
        if ("false".equals(json.optString("data"))) {// 什么也没有
            findViewById(R.id.has_result).setVisibility(View.GONE);
            findViewById(R.id.none_result).setVisibility(View.VISIBLE);
            findViewById(R.id.imgcheckbox).setVisibility(View.GONE);
        } else {
            if ("false".equals(json.optString("res"))) {
                String msg = json.optString("msg");
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                if ("true".equals(json.optString("res"))) {
                    Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
                    json = json.optJSONObject("data");
                }

                findViewById(R.id.has_result).setVisibility(View.VISIBLE);
                findViewById(R.id.none_result).setVisibility(View.GONE);
                findViewById(R.id.imgcheckbox).setVisibility(View.VISIBLE);
                JSONArray arr = new JSONArray();
                // Each brand object is tagged with its map key under "key" and becomes one adapter
                // group.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject item = json.optJSONObject(key);
                    try {
                        item.putOpt("key", key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arr.put(item);
                }
                shoppingadapter.setData(arr);
                shoppingadapter.notifyDataSetChanged();
            }
        }
    }
}
