package com.telnono.applocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class KeyButton extends Button {
	public KeyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
