/*
 * An ImageView that calls a registered listener after each setImageResource.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    private OnImageChangeListener onImageChangeListener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this setter notifies the listener; images set through other setters do not call it.
     */
    public void setImageResource( int resId){
        super.setImageResource(resId);
        if (onImageChangeListener != null)
            onImageChangeListener.onChange();
    }

    public void setOnImageChangeListener(OnImageChangeListener onImageChangeListener){
        this.onImageChangeListener = onImageChangeListener;
    }

    public interface OnImageChangeListener{
        void onChange();
    }
}
