/*
 * Plain public-field holder for one app's label, package name, lock flag, icon and display values.
 */
package com.telnono.applocker.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String label;
	public String packageName;
	public boolean isLock;

	public Drawable icon;
	public char firstLetter;

	public String declare;
}
