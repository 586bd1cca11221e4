/*
 * Offers only the XML constructor, so it is created by layout inflation. All editing behaviour
 * comes unchanged from AppCompatEditText.
 */
package com.jalroza.agrinet.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the chapter reader's search bar, inflated from its layout.
 */
public class EditTextField extends AppCompatEditText {

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
