/*
 * Named theme with a selection flag and a bitmap; toString returns only the name.
 */
package com.telnono.applocker.model;

import android.graphics.Bitmap;

public class LockerLocalTheme {
	public String name;
	public boolean isChoosen;
	public Bitmap bitmap;

	@Override
	public String toString() {
		return name;
	}
}
