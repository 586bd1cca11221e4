/*
 * Stand-in for Spruce's com.willowtreeapps.spruce.sort.SortFunction (the Spruce library, which no
 * registry serves): tells Spruce.SpruceBuilder when each child of the animated group starts.
 */
package com.willowtreeapps.spruce.sort;

import android.view.View;
import android.view.ViewGroup;

public interface SortFunction {
	/**
	 * Milliseconds after the start at which child, found at index among parent's children, begins.
	 */
	long getTimeOffset(ViewGroup parent, View child, int index);
}
