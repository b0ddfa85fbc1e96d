/*
 * Full-screen pager over bitmaps that another screen hands in through the static setData before
 * starting this activity. onCreate builds one ImageView page per bitmap stored under each name
 * with suffix _1 to _4. It then opens on the page whose key equals the index intent extra. The
 * static map and name array stay in place across instances until setData is called again.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obberel.mrbee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowImage extends Activity {
    private RelativeLayout close;
    private ViewPager pager;
    private List<View> views = new ArrayList<View>();
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    /**
     * Static so the caller can fill them before the activity exists. ceshi must be set before
     * onCreate, because setData() loops over it.
     */
    private static Map<String, Bitmap> datas = new HashMap<String, Bitmap>();
    private static String[] ceshi;
    private int index = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image);
        close = (RelativeLayout)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        pager = (ViewPager)findViewById(R.id.show_pager);
        setData();
        // Finds the page tagged with the index extra, which must be present. Example: names
        // {"a","b"} with a_1, a_3 and b_2 in the map give pages a_1, a_3, b_2, so index "b_2"
        // stops at i = 2. With no match, index counts up to views.size(), and ViewPager clamps
        // that to the last page.
        for (int i = 0; i < views.size(); i++) {
            if (getIntent().getStringExtra("index").equals(views.get(i).getTag())) {
                index = i;
                break;
            }
            index++;
        }
        pager.setAdapter(new CommonViewPagerAdapter(views));
        pager.setCurrentItem(index);
    }
    
    private void setData() {
        // Tries suffixes _1 to _4 for each name in turn, so pages follow name order and then
        // suffix order; keys with no bitmap are skipped.
        for (int j = 0; j < ceshi.length; j++) {
            if (datas.get(ceshi[j] + "_1") != null) {
                addViews(ceshi[j] + "_1");
            }
            if (datas.get(ceshi[j] + "_2") != null) {
                addViews(ceshi[j] + "_2");
            }
            if (datas.get(ceshi[j] + "_3") != null) {
                addViews(ceshi[j] + "_3");
            }
            if (datas.get(ceshi[j] + "_4") != null) {
                addViews(ceshi[j] + "_4");
            }
        }
        
    }

    private void addViews(String key) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(mParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(datas.get(key));
        // The key is kept as the tag so onCreate can match it against the index extra.
        imageView.setTag(key);
        views.add(imageView);
    }
    /**
     * Keeps references to the caller's map and array rather than copies.
     */
    public static void setData(Map<String, Bitmap> map,
            String[] choose_datainfo) {
        datas = map;
        ceshi = choose_datainfo;   
    }
    public class CommonViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public CommonViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是要显示的页面
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 and returns the view itself as the page key, which
            // isViewFromObject matches by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
