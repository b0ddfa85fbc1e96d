/*
 * Paged, sortable goods list for one brand (masterId), narrowed to a category when cat_id is set.
 * getGoods posts the page number and sort order to goods_list.php or goods_cat.php. A header pull
 * reloads from page 1, and a footer pull appends the next page while total exceeds page. The sort
 * headers pick a field or flip its direction, rotating its arrow. The category button opens
 * GoodsCategory, whose code 20 sets cat_id and reloads. Tapping an item opens Detailed for that
 * goods_id.
 */
package com.obberel.mrbee.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obberel.mrbee.R;
import com.obberel.mrbee.util.Callback;
import com.obberel.mrbee.util.ServiceUtil;
import com.obberel.mrbee.views.GoodsListAdapter;
import com.obberel.mrbee.views.MenuClickLister;
import com.obberel.mrbee.views.PullToRefreshView;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsList extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "GoodsList";
    private View mPrice, mQuantity, mLatest;
    private ListView goodsList;
    private GoodsListAdapter adapter;
    private PullToRefreshView goods;
    private String masterId;
    private String cat_id;
    /**
     * Number of pages requested so far; getGoods raises it before sending and lowers it again when
     * the reply is not "true".
     */
    private int page = 0;
    /**
     * Page count from the last reply, compared with page in onFooterRefresh.
     */
    private int total = 1;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    /**
     * 0 default, 1 price, 2 latest, 3 quantity, as assigned in onClick.
     */
    private int mSortType = 0;
    /**
     * Sort direction for the chosen field; reset to true whenever the field changes.
     */
    private boolean mIncrease = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(
                new MenuClickLister(this));

        findViewById(R.id.sort_default).setOnClickListener(this);
        findViewById(R.id.sort_quantity_group).setOnClickListener(this);
        findViewById(R.id.sort_price_group).setOnClickListener(this);
        findViewById(R.id.sort_latest_group).setOnClickListener(this);

        mPrice = findViewById(R.id.sort_price_arrow);
        mQuantity = findViewById(R.id.sort_quantity_arrow);
        mLatest = findViewById(R.id.sort_latest_arrow);

        goodsList = (ListView) findViewById(R.id.goods_list);
        // cat_id is null when the extra is absent, which makes getGoods use goods_list.php.
        masterId = (String) getIntent().getExtras().get("masterId");
        cat_id = (String) getIntent().getExtras().get("cat_id");
        findViewById(R.id.iv_category).setOnClickListener(this);

        goods = (PullToRefreshView) findViewById(R.id.goods);
        adapter = new GoodsListAdapter(this, new JSONArray());
        goods.setOnHeaderRefreshListener(this);
        goods.setOnFooterRefreshListener(this);
        // orup and ordown are static, so this reset affects every PullToRefreshView, not just this
        // one.
        PullToRefreshView.orup = PullToRefreshView.ordown = 0;
        goodsList.setAdapter(adapter);
        goodsList.setOnItemClickListener(this);

        // Rotates the arrow about its centre from 0 to -180 degrees in 180 ms; fillAfter keeps it
        // turned. The down animation below turns it back.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateUpAnim.setDuration(180);
        mRotateUpAnim.setFillAfter(true);

        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateDownAnim.setDuration(180);
        mRotateDownAnim.setFillAfter(true);

        getGoods(goods, false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void getGoods(final PullToRefreshView view, final boolean isrefresh) {
        if (isrefresh) {
            // Resetting to 0 makes the ++page below send page 1.
            page = 0;
        }
        ((TextView) findViewById(R.id.sort_default))
                .setTextColor(mSortType == 0 ? Color.RED : Color.BLACK);
        ((TextView) findViewById(R.id.sort_quantity))
                .setTextColor(mSortType == 3 ? Color.RED : Color.BLACK);
        ((TextView) findViewById(R.id.sort_price))
                .setTextColor(mSortType == 1 ? Color.RED : Color.BLACK);
        ((TextView) findViewById(R.id.sort_latest))
                .setTextColor(mSortType == 2 ? Color.RED : Color.BLACK);

        AjaxParams params = new AjaxParams();
        params.put("brand_id", masterId);
        String url = "goods_list.php";
        // A category filter switches both the endpoint and the parameters sent.
        if (cat_id != null) {
            params.put("cat_id", cat_id);
            url = "goods_cat.php";
        }
        // The page advances when the request is sent; a reply that is not "true" takes it back.
        params.put("current", String.valueOf(++page));
        // Two codes per field: price gives 1 when increasing and 2 when decreasing, latest gives 3
        // or 4, and quantity gives 5 or 6. The default sort sends no orderType.
        if (mSortType != 0) {
            params.put("orderType",
                    new StringBuilder()
                            .append(mSortType * 2 - (mIncrease ? 1 : 0))
                            .toString());
        }
        ServiceUtil.post(url, params, this, new Callback() {

            @Override
            public void done(Object obj) {
                JSONObject json = (JSONObject) obj;
                // total is read from the outer object before it is replaced by "goods". Only
                // result "true" updates the list; any other result ends the refresh indicator too
                // and takes back the page it asked for.
                total = json.optInt("total");
                json = json.optJSONObject("goods");
                if (json.optString("result").equals("true")) {
                    JSONArray data = json.optJSONArray("data");
                    // A refresh replaces the rows and stops the header indicator; a footer load
                    // appends and stops the footer indicator.
                    if (isrefresh) {
                        adapter.setData(data);
                        goodsList.setAdapter(adapter);
                        view.onHeaderRefreshComplete();
                    } else {
                        adapter.append(data);
                        view.onFooterRefreshComplete();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    page--;
                    view.onHeaderRefreshComplete();
                    view.onFooterRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getGoods(view, true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With total 3 and page 3, no request is made; only the footer indicator is stopped.
        if (total > page) {
            getGoods(view, false);
        } else {
            goods.onFooterRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        Intent intent = new Intent(this, Detailed.class);
        // The goods_id comes from the tapped row's tag.
        intent.putExtra("goods_id", view.getTag().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        View target = null;
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_category:
            Intent intent = new Intent(GoodsList.this, GoodsCategory.class);
            intent.putExtra("brand_id", masterId);
            startActivityForResult(intent, 101);
            break;
        case R.id.sort_default:
        case R.id.sort_price_group:
        case R.id.sort_latest_group:
        case R.id.sort_quantity_group:
            // Exactly one of these conditions holds, so sortType ends up as 0, 1, 2 or 3.
            int sortType = 0;
            sortType += (v.getId() == R.id.sort_default) ? 0 : 0;
            sortType += (v.getId() == R.id.sort_price_group) ? 1 : 0;
            sortType += (v.getId() == R.id.sort_latest_group) ? 2 : 0;
            sortType += (v.getId() == R.id.sort_quantity_group) ? 3 : 0;
            // A new field starts increasing and all arrows are reset, with only the chosen one
            // shown as selected. Tapping the same field again flips the direction and animates its
            // arrow; the default sort has no arrow, so target stays null.
            if (mSortType != sortType) {
                mSortType = sortType;
                mIncrease = true;
                mPrice.clearAnimation();
                mPrice.setBackgroundResource(mSortType == 1 ? R.drawable.arrow_down_selected : R.drawable.arrow_down);
                mLatest.clearAnimation();
                mLatest.setBackgroundResource(mSortType == 2 ? R.drawable.arrow_down_selected : R.drawable.arrow_down);
                mQuantity.clearAnimation();
                mQuantity.setBackgroundResource(mSortType == 3 ? R.drawable.arrow_down_selected : R.drawable.arrow_down);
            } else {
                mIncrease = !mIncrease;
                if (mSortType == 1) {
                    target = mPrice;
                } else if (mSortType == 2) {
                    target = mLatest;
                } else if (mSortType == 3) {
                    target = mQuantity;
                }
                if (target != null) {
                    target.startAnimation(mIncrease ? mRotateDownAnim : mRotateUpAnim);
                }
            }
            // Every sort tap reloads from page 1.
            getGoods(goods, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 from GoodsCategory is acted on; the request code is not checked.
        switch (resultCode) {
        case 20:
            cat_id = data.getStringExtra("cat_id");
            getGoods(goods, true);
            break;

        default:
            break;
        }
    }
}
