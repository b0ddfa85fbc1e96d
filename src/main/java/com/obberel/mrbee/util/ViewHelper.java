/*
 * Activity helpers that respect a TabGroupActivity host: start and finish go through the parent
 * when there is one and act on the activity itself otherwise. dip2px converts dp to pixels.
 */
package com.obberel.mrbee.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obberel.mrbee.views.TabGroupActivity;

public class ViewHelper {
    public static void start(Activity child, Intent intent) {
        if (child.getParent() != null) {
            TabGroupActivity parent = (TabGroupActivity) child.getParent();
            parent.startChildActivity(intent.getComponent().getClassName(), intent);
        } else {
            child.startActivity(intent);
        }
    }
    
    public static int dip2px(Context context,float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;     
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 10 dp gives 15.5, then 15.
        return (int) (dpValue * scale + 0.5f);
   }
    
    public static void finish(Activity child) {
        if (child.getParent() != null) {
        	child.getParent().finishFromChild(child);
        } else {
            child.finish();
        }
    }


}
