/*
 * Stores the application context in a static field during onCreate so getAppContext works
 * anywhere; before onCreate runs it returns null.
 */
package com.ixberio;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the parts that have no activity at hand, such as the
 * local stores that IxberioService and PackageListActivity open.
 */
public class ixberio extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
