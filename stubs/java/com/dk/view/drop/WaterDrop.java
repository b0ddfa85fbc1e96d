// Stand-in for the drag-badge library's WaterDrop: a count in a small red circle that disappears when dragged far enough.
package com.dk.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class WaterDrop extends TextView {

	private DropCover.OnDragCompeteListener listener;

	private float downX;

	private float downY;

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.RED);
		setBackground(circle);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setOnDragCompeteListener(DropCover.OnDragCompeteListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			setTranslationX(event.getRawX() - downX);
			setTranslationY(event.getRawY() - downY);
			return true;
		case MotionEvent.ACTION_UP:
			float distance = (float) Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
			setTranslationX(0);
			setTranslationY(0);
			if (distance > CoverManager.getInstance().getMaxDragDistancePx()) {
				setVisibility(GONE);
				if (listener != null) {
					listener.onDrag();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setTranslationX(0);
			setTranslationY(0);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
