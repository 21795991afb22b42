/*
 * Button subclass with the two-argument constructor that layout inflation calls; it adds no
 * behaviour of its own.
 */
package com.telnono.applocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 数字键盘上的按键（key_0 … key_9、key_delete），文字由布局给出
 */
public class KeyButton extends Button {
	public KeyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
