/*
 * Tab group container that, on creation, starts Index as its first child activity with the
 * CLEAR_TOP flag.
 */
package com.obberel.mrbee.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.obberel.mrbee.views.TabGroupActivity;

public class IndexGroup extends TabGroupActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		startChildActivity(Index.class.getName(), new Intent(this, Index.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
