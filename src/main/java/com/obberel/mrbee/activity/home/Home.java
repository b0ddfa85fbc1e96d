/*
 * Main screen: a tab host with four tabs, each backed by a group activity that hosts its own child
 * screens. creatTab builds one indicator view and one content intent per tab from the parallel
 * title, id and icon arrays. The visible tab comes from the "current" int extra, both on creation
 * and when a new intent reaches a running instance. Screens such as Cart and CartLogin send that
 * extra to pick a tab. Creation also starts the push manager.
 */
package com.obberel.mrbee.activity.home;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.obberel.mrbee.R;
import com.obberel.mrbee.views.TabGroupActivity;

public class Home extends TabActivity implements TabHost.OnTabChangeListener {
    private static final String TAG = "HOME";
    private static Integer SHOW = 0;
    private long firstTime;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home);
        mInflater = LayoutInflater.from(this);
        // 屏幕分辨率信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        PushManager.getInstance().initialize(this.getApplicationContext());

        tabHost = getTabHost();// 获得TabHost
        tabHost.setOnTabChangedListener(this);// 设置标签变化时的监听
        creatTab();
        tabHost.setup(getLocalActivityManager());
        // A missing "current" extra falls back to 0, the first tab.
        tabHost.setCurrentTab(getIntent().getIntExtra("current", 0));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        tabHost.setCurrentTab(intent.getIntExtra("current", 0));
        this.setIntent(intent);
    }

    /**
     * The titles, ids and icons arrays are indexed together: index i of each describes the same
     * tab, and creatTab's switch maps that index to its group activity.
     */
    private String[] tabsTitle = { "首页",
            "分类",
            "购物车", "个人中心" };
    private String tabIds[] = { "home",
            "seller", "cart", "mine" };
    @SuppressWarnings("deprecation")
    public TabHost tabHost;
    private int[] imgChanage = { R.drawable.tab_mainpage_home,
            R.drawable.tab_mainpage_seller, R.drawable.tab_mainpage_car,
            R.drawable.tab_mainpage_mine };
    private LayoutInflater mInflater;

    public void creatTab() {
        LinearLayout tabView;
        TextView tvText;
        Intent intent = null;
        // Tabs are added in array order, which fixes the indices setCurrentTab uses: 0 home, 1
        // seller, 2 cart, 3 mine.
        for (int i = 0; i < tabsTitle.length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabIds[i]);// 通过newTabSpec，创建一个新的TabSpec，这里的tabId是String型，为该TabSpec定义一个标签
            tabView = (LinearLayout) mInflater.inflate(R.layout.home_tabhoust,
                    null);
            tvText = (TextView) tabView.findViewById(R.id.tab_text);
            tvText.setText(tabsTitle[i]);
            ImageView viewimg = (ImageView) tabView.findViewById(R.id.tab_img);
            viewimg.setImageResource(imgChanage[i]);
            switch (i) {
                case 0:
                    intent = new Intent(this, IndexGroup.class);
                    break;
                case 1:
                    intent = new Intent(this, SellerGroup.class);
                    break;
                case 2:
                    intent = new Intent(this, CartGroup.class);
                    break;
                case 3:
                    intent = new Intent(this, MineYunGroup.class);
                    break;
            }
            tabSpec.setIndicator(tabView);
            tabSpec.setContent(intent);// 用于设置标签的内容，这里是某个Activity
            tabHost.addTab(tabSpec);// 加入某个选项卡到TabHost中
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Logs the activity now in front, cast to TabGroupActivity, so every tab's content must be
        // one.
        Log.d(TAG, ((TabGroupActivity)this.getCurrentActivity()).toString());
    }
}
