/*
 * ViewPager that shows a list of views supplied by the caller and moves one page forward every
 * period on the main thread while there is more than one page. Each page change goes through
 * showPage, which lights the matching dot and re-arms the timer, so a manual swipe also restarts
 * the wait. start must be called before use; calling it again replaces the pages, dots and timer.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片：定时切换到下一页，并用一排圆点标出当前页。
 */
public class MyImgScroll extends ViewPager {

	private List<View> mPages;
	private List<View> mDots = new ArrayList<View>();
	private int mPeriod;
	private int mDotOn;
	private int mDotOff;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mPages != null && mPages.size() > 1) {
				// Wraps after the last page: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. The
				// resulting page change posts the next step, which keeps the cycle going.
				setCurrentItem((getCurrentItem() + 1) % mPages.size(), true);
			}
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示pages，每periodMs毫秒切换一页；dots中每页一个圆点（dotLayout里id为dotId的控件），
	 * 当前页用dotOn，其余用dotOff。
	 */
	public void start(Activity activity, List<View> pages, int periodMs,
			LinearLayout dots, int dotLayout, int dotId, int dotOn, int dotOff) {
		// A step still pending from an earlier start is dropped before the fields change.
		mHandler.removeCallbacks(mNext);
		mPages = pages;
		mPeriod = periodMs;
		mDotOn = dotOn;
		mDotOff = dotOff;
		mDots.clear();
		if (dots != null) {
			dots.removeAllViews();
			for (int i = 0; i < pages.size(); i++) {
				View item = activity.getLayoutInflater().inflate(dotLayout, dots, false);
				dots.addView(item);
				View dot = item.findViewById(dotId);
				// If the dot layout has no view with dotId, the inflated item itself serves as the
				// dot.
				mDots.add(dot != null ? dot : item);
			}
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = mPages.get(position);
				// A View can have only one parent, so a page still attached elsewhere, for example
				// after an earlier start call, is detached first.
				if (page.getParent() instanceof ViewGroup) {
					((ViewGroup) page.getParent()).removeView(page);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		showPage(0);
	}

	// 更新圆点，并重新开始计时
	private void showPage(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			View dot = mDots.get(i);
			int res = i == position ? mDotOn : mDotOff;
			// ImageView dots take the resource as their image; other views take it as their
			// background.
			if (dot instanceof ImageView) {
				((ImageView) dot).setImageResource(res);
			} else {
				dot.setBackgroundResource(res);
			}
		}
		mHandler.removeCallbacks(mNext);
		if (mPages.size() > 1) {
			mHandler.postDelayed(mNext, mPeriod);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer after reattachment, because detaching removed the pending step.
		if (mPages != null && mPages.size() > 1) {
			mHandler.removeCallbacks(mNext);
			mHandler.postDelayed(mNext, mPeriod);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
