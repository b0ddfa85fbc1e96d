/*
 * Opens a popup IconizedMenu inflated from R.menu.main when a view is clicked; when an entry is
 * picked, it starts Home with a current index for that entry. The same object serves as both the
 * click listener and the popup's item listener.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.views.IconizedMenu.OnMenuItemClickListener;

public class MenuClickLister implements OnClickListener, OnMenuItemClickListener {

	private Activity activity;

	public MenuClickLister(Activity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		

		IconizedMenu popup = new IconizedMenu(activity, v);

		MenuInflater inflater = popup.getMenuInflater();

		inflater.inflate(R.menu.main, popup.getMenu());

		popup.setOnMenuItemClickListener(this);

		popup.show();

	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		// Maps home, seller, cart and myaccount to 0 through 3; any other item keeps 0.
		int current = 0;
		switch (item.getItemId()) {
		case R.id.action_home:
			current = 0;
			break;
		case R.id.action_seller:
			current = 1;
			break;
		case R.id.action_cart:
			current = 2;
			break;
		case R.id.action_myaccount:
			current = 3;
			break;
		}

		Intent intent = new Intent(activity, Home.class);
		intent.putExtra("current", current);
		activity.startActivity(intent);

		// Returns true for every item, so each pick is reported as handled.
		return true;

	}
	
}
