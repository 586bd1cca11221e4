/*
 * Stand-in for Spruce's com.willowtreeapps.spruce.sort.DefaultSort (the Spruce library, which no
 * registry serves): children start in their order in the group, each interObjectDelay ms after the
 * one before.
 */
package com.willowtreeapps.spruce.sort;

public class DefaultSort {
	private final long interObjectDelay;

	public DefaultSort(long interObjectDelay) {
		this.interObjectDelay = interObjectDelay;
	}

	/**
	 * Milliseconds after the start at which the child found at index among its group's children begins.
	 */
	public long getTimeOffset(int index) {
		return index * interObjectDelay;
	}
}
