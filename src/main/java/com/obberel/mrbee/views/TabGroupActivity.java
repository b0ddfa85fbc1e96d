/*
 * Keeps a stack of child activity ids inside one tab and shows the newest child's decor view as
 * the group's content. startChildActivity pushes an id, first destroying whatever sits above it if
 * the id is already on the stack. finishFromChild pops a child and shows the one beneath it, and
 * onBackPressed sends back presses there while more than one child is open. The id list only grows
 * when the manager returns a window.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

/**
 * 选项卡内的页面栈：子页面在本组内打开，返回时回到上一个子页面。
 */
public class TabGroupActivity extends ActivityGroup {

	// 已打开的子页面id，最后一个是当前显示的
	private ArrayList<String> mIdList = new ArrayList<String>();

	/**
	 * 在本组内打开子页面并显示它。id已在栈中时，关闭它上面的页面。
	 */
	public void startChildActivity(String id, Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = mIdList.indexOf(id);
		if (index >= 0) {
			// Destroys from the top down: with [a, b, c], starting b destroys c, drops b at index
			// 1, then re-adds it, leaving [a, b].
			while (mIdList.size() > index + 1) {
				manager.destroyActivity(mIdList.remove(mIdList.size() - 1), true);
			}
			mIdList.remove(index);
		}
		Window window = manager.startActivity(id, intent);
		if (window != null) {
			mIdList.add(id);
			show(window);
		}
	}

	/**
	 * 子页面结束：当前页面结束时回到上一个，没有上一个时结束本组。
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = -1;
		for (int i = mIdList.size() - 1; i >= 0; i--) {
			if (manager.getActivity(mIdList.get(i)) == child) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		if (mIdList.size() <= 1) {
			finish();
			return;
		}
		String id = mIdList.remove(index);
		// After the removal, index equals the size only if the finished child was on top, e.g.
		// finishing c in [a, b, c]; a child below the top is just dropped.
		if (index == mIdList.size()) {
			// 重新显示上一个页面（去掉CLEAR_TOP，使用已有的实例）
			String lastId = mIdList.get(mIdList.size() - 1);
			Intent lastIntent = new Intent(manager.getActivity(lastId).getIntent());
			lastIntent.setFlags(lastIntent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = manager.startActivity(lastId, lastIntent);
			if (window != null) {
				show(window);
			}
		}
		manager.destroyActivity(id, true);
	}

	@Override
	public void onBackPressed() {
		if (mIdList.size() > 1) {
			finishFromChild(getLocalActivityManager().getActivity(
					mIdList.get(mIdList.size() - 1)));
		} else if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void show(Window window) {
		View decor = window.getDecorView();
		// A view can have only one parent, so the decor view is detached before setContentView
		// adds it.
		if (decor.getParent() instanceof ViewGroup) {
			((ViewGroup) decor.getParent()).removeView(decor);
		}
		decor.setVisibility(View.VISIBLE);
		setContentView(decor);
	}
}
