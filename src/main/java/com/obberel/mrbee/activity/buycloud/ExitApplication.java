/*
 * Keeps one lazily created instance for the whole process, which collects the Activity objects
 * passed to addActivity in a linked list, in the order they are added.
 */
package com.obberel.mrbee.activity.buycloud;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存注册、找回密码流程中打开的页面
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
