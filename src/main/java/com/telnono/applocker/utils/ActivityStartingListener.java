/*
 * Callback through which activity starts, given as package and class names, reach
 * ActivityStartingHandler.
 */
package com.telnono.applocker.utils;

public interface ActivityStartingListener {
	/**
	 * Called when an activity starts.
	 * 
	 * @param packageName
	 *            The package name of the activity.
	 * @param activityName
	 *            The class name of the activity.
	 */
	public void onActivityStarting(String packageName, String activityName);
}
