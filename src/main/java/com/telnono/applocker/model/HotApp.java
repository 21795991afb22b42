/*
 * Serializable record of an app name, package name and percent string.
 */
package com.telnono.applocker.model;

import java.io.Serializable;

public class HotApp implements Serializable {

	private static final long serialVersionUID = 1L;

	public String appName;
	public String packageName;
	public String percent;
}
