/*
 * Tab group whose only child is Cart, started on creation through startChildActivity, keyed by
 * Cart's class name, with CLEAR_TOP.
 */
package com.obberel.mrbee.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.obberel.mrbee.views.TabGroupActivity;

public class CartGroup extends TabGroupActivity {
	    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity(Cart.class.getName(), new Intent(this,
        		Cart.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

}
