/*
 * LinearLayout that puts a text indicator above and below one content child and handles vertical
 * drags itself once the content cannot scroll further in that direction. onInterceptTouchEvent
 * takes over a drag that passes the touch slop. onTouchEvent then updates the indicator text; on a
 * release beyond the threshold it calls the matching listener and ignores touches until
 * onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器。内容（ScrollView、ListView、GridView等）在顶部时下拉超过一定距离
 * 调用头部监听，在底部时上拉超过一定距离调用底部监听；提示一直显示到对应的Complete方法被调用。
 */
public class PullToRefreshView extends LinearLayout {

	/** 为1时不能上拉加载 */
	public static int orup = 0;
	/** 为1时不能下拉刷新 */
	public static int ordown = 0;

	/**
	 * Direction of the drag being handled. It stays PULL_NONE until a drag passes the slop in a
	 * direction that is currently allowed.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	private int mTouchSlop;
	private int mThreshold;// 触发刷新需要拉动的距离
	private float mDownY;
	private int mPullState = PULL_NONE;
	/**
	 * True from the listener call until the matching Complete method. While it is set, both touch
	 * handlers return false and the content receives every event.
	 */
	private boolean mRefreshing;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 px at density 2.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = createIndicator(context);
		// The header is added at index 0 in the constructor, before inflation adds the XML
		// children, so the first XML child ends up at index 1.
		addView(mHeaderView, 0);
	}

	private TextView createIndicator(Context context) {
		TextView view = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xff666666);
		view.setVisibility(View.GONE);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 1) {
			mContentView = getChildAt(1);
			// 内容占满剩余空间，使底部提示也能显示出来
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
		// Added after inflation so it comes after the content, at the bottom.
		mFooterView = createIndicator(getContext());
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	private boolean canPullDown() {
		// canScrollVertically(-1) being false means the content is at its top. With no content
		// child, only the flag and the listener decide.
		return ordown != 1 && mOnHeaderRefreshListener != null
				&& (mContentView == null || !mContentView.canScrollVertically(-1));
	}

	private boolean canPullUp() {
		return orup != 1 && mOnFooterRefreshListener != null
				&& (mContentView == null || !mContentView.canScrollVertically(1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - mDownY;
			if (dy > mTouchSlop && canPullDown()) {
				mPullState = PULL_DOWN;
				// Returning true takes the rest of the gesture away from the content, so later
				// events go to onTouchEvent.
				return true;
			}
			if (dy < -mTouchSlop && canPullUp()) {
				mPullState = PULL_UP;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return false;
		}
		float dy = e.getRawY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 内容没有处理的按下，也可以开始拉动
			mDownY = e.getRawY();
			mPullState = PULL_NONE;
			// Returning true on ACTION_DOWN is what makes the following moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				if (dy > mTouchSlop && canPullDown()) {
					mPullState = PULL_DOWN;
				} else if (dy < -mTouchSlop && canPullUp()) {
					mPullState = PULL_UP;
				}
			}
			if (mPullState == PULL_DOWN) {
				// The text switches as the drag crosses the threshold. With a 120 px threshold, a
				// 90 px pull shows the pull hint and a 130 px pull shows the release hint.
				mHeaderView.setText(dy >= mThreshold ? "松开刷新" : "下拉刷新");
				mHeaderView.setVisibility(View.VISIBLE);
			} else if (mPullState == PULL_UP) {
				mFooterView.setText(-dy >= mThreshold ? "松开加载更多" : "上拉加载更多");
				mFooterView.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = mPullState;
			mPullState = PULL_NONE;
			// A cancelled gesture never triggers a refresh, whatever the distance.
			boolean release = e.getAction() == MotionEvent.ACTION_UP;
			if (state == PULL_DOWN && release && dy >= mThreshold) {
				mRefreshing = true;
				mHeaderView.setText("正在刷新...");
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (state == PULL_UP && release && -dy >= mThreshold) {
				mRefreshing = true;
				mFooterView.setText("正在加载...");
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				// A release short of the threshold hides both indicators, for example lifting
				// after 100 px when the threshold is 120 px.
				mHeaderView.setVisibility(View.GONE);
				mFooterView.setVisibility(View.GONE);
			}
			return true;
		}
		return true;
	}

	/** 下拉刷新结束，收起头部提示 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	/** 上拉加载结束，收起底部提示 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
