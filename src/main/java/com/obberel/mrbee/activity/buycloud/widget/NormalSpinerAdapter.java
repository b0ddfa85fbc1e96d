/*
 * Specializes the generic spinner adapter to String items and only passes the context to the base
 * class.
 */
package com.obberel.mrbee.activity.buycloud.widget;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
