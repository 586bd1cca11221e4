/*
 * Only the two-argument constructor exists, so the button can be inflated from XML but cannot be
 * created in code from a context alone.
 */
package com.jalroza.agrinet.third_parties.customfloatingbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A round image button floating over the content; the layout gives its icon and background.
 * It is only clicked, shown and hidden.
 */
public class FloatingActionButton extends AppCompatImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
