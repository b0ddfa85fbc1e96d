/*
 * Wraps a PopupMenu anchored to a view. Callers fill it through getMenuInflater or getMenu, set a
 * listener and then call show.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * 在anchor处弹出的菜单，显示各项的图标和标题；选中一项后调用监听并关闭。
 */
public class IconizedMenu {

	private PopupMenu mPopup;

	public IconizedMenu(Activity activity, View anchor) {
		mPopup = new PopupMenu(activity, anchor);
		// setForceShowIcon exists only from API level 29, so on older versions the menu shows the
		// way PopupMenu normally does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			mPopup.setForceShowIcon(true);
		}
	}

	public MenuInflater getMenuInflater() {
		return mPopup.getMenuInflater();
	}

	public Menu getMenu() {
		return mPopup.getMenu();
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// With no listener, the click counts as not handled.
				return listener != null && listener.onMenuItemClick(item);
			}
		});
	}

	public void show() {
		mPopup.show();
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}
}
