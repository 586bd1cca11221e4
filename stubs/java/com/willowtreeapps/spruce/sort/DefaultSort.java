/*
 * Stand-in for Spruce's com.willowtreeapps.spruce.sort.DefaultSort (the Spruce library, which no
 * registry serves): children start in their order in the group, each interObjectDelay ms after the
 * one before.
 */
package com.willowtreeapps.spruce.sort;

import android.view.View;
import android.view.ViewGroup;

public class DefaultSort implements SortFunction {
	private final long interObjectDelay;

	public DefaultSort(long interObjectDelay) {
		this.interObjectDelay = interObjectDelay;
	}

	@Override
	public long getTimeOffset(ViewGroup parent, View child, int index) {
		return index * interObjectDelay;
	}
}
