/*
 * Public-field record of an app's label, package name and declare text.
 */
package com.telnono.applocker.model;

public class AutoLockApp {
	public String label;
	public String packageName;
	public String declare;
}
