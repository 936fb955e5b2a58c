/*
 * Keeps the one Application instance reachable through getInstance, and keeps a list of open
 * screens. Screens register themselves through addActivity in their onCreate, and exit finishes
 * every listed screen at once. onCreate also sets up the image loader with its default
 * configuration.
 */
package com.gallatro.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @describe 应用程序：保存打开的Activity，退出时全部关闭
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Drops screens that are already finishing before it appends, so closed screens don't pile up
	 * in the list. Adding the same screen twice is not checked.
	 */
	public void addActivity(Activity activity) {
		// 已经关闭的Activity移出列表
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is emptied after the loop, so later registrations start from an empty list.
		activityList.clear();
	}
}
