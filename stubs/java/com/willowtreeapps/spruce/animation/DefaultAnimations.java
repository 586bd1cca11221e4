/*
 * Stand-in for Spruce's com.willowtreeapps.spruce.animation.DefaultAnimations (the Spruce library,
 * which no registry serves), with the one animator MiFormActivity asks for.
 */
package com.willowtreeapps.spruce.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class DefaultAnimations {
	private static final float START_SCALE = 1.1f;

	/**
	 * Shrinks view from a little above its size back to its own size over duration ms.
	 */
	public static Animator shrinkAnimator(View view, long duration) {
		return ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(View.SCALE_X, START_SCALE, 1f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, START_SCALE, 1f))
				.setDuration(duration);
	}
}
