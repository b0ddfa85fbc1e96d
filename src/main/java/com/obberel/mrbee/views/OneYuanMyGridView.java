/*
 * A GridView that measures tall enough for all its rows, so it shows every item instead of
 * scrolling.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OneYuanMyGridView extends GridView {

    public OneYuanMyGridView(Context context) {
        super(context);
    }

    public OneYuanMyGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public OneYuanMyGridView(Context context, AttributeSet attributeSet, int defstyle) {
        super(context, attributeSet, defstyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and with AT_MOST the
        // grid may take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
