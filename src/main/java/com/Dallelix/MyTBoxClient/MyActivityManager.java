package com.Dallelix.MyTBoxClient;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's screens so that logout, re-login and restart can close them together.
 */
public class MyActivityManager {
	private static MyActivityManager instance = null;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every screen but the home screen, which stays to receive the login result.
	 */
	public void exit() {
		List<Activity> kept = new ArrayList<Activity>();
		for (Activity activity : activities) {
			if (activity instanceof VeichleFormActivity) {
				kept.add(activity);
			} else {
				activity.finish();
			}
		}
		activities = kept;
	}

	/**
	 * Finishes every screen, so the app closes.
	 */
	public void exit3() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * Finishes every screen before the app restarts.
	 */
	public void exit4() {
		exit3();
	}
}
