/*
 * Calling finish before onCreate returns means the activity is destroyed without its own screen
 * ever being shown.
 */
package com.telnono.applocker.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that immediately finishes on start.
 */
public class EmptyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}
}
