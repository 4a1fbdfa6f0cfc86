/*
 * The Application subclass. It initializes the Universal Image Loader once in onCreate and keeps
 * weak references to every activity that calls addActivity. exit() finishes those activities and
 * clears the list.
 */
package com.server;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SysApplication extends Application {
	private static SysApplication instance;
	private ArrayList<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static SysApplication getInstance() {
		// If this is called before onCreate, a bare instance is created; onCreate then replaces it
		// with the real application object.
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Weak references keep the list from holding destroyed activities in memory; their entries
		// simply return null later.
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void exit() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			// Collected activities and ones already finishing are skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
