/*
 * Tab group whose only child is SellerList, started once in onCreate with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.obberel.mrbee.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.obberel.mrbee.views.TabGroupActivity;

public class SellerGroup extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//在ActivityGroup容器中装入第一个Activity。
	    startChildActivity(SellerList.class.getName(), new Intent(this,SellerList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
