/*
 * Stand-in for com.willowtreeapps.spruce.Spruce (the Spruce library, which no registry serves), with
 * only the builder MiFormActivity uses: it runs a copy of the given animators on every child of a
 * view group, each child starting at the delay its SortFunction gives it.
 */
package com.willowtreeapps.spruce;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;

import com.willowtreeapps.spruce.sort.SortFunction;

import java.util.ArrayList;
import java.util.List;

public class Spruce {

	public static class SpruceBuilder {
		private final ViewGroup viewGroup;
		private SortFunction sortFunction;
		private Animator[] animators = new Animator[0];

		public SpruceBuilder(ViewGroup viewGroup) {
			this.viewGroup = viewGroup;
		}

		public SpruceBuilder sortWith(SortFunction sortFunction) {
			this.sortFunction = sortFunction;
			return this;
		}

		public SpruceBuilder animateWith(Animator... animators) {
			this.animators = animators;
			return this;
		}

		/**
		 * Starts the children's animations and returns them as one set; with no sort every child
		 * starts at once.
		 */
		public Animator start() {
			List<Animator> perChild = new ArrayList<>();
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				long offset = sortFunction == null ? 0 : sortFunction.getTimeOffset(viewGroup, child, i);
				for (Animator animator : animators) {
					Animator copy = animator.clone();
					copy.setTarget(child);
					copy.setStartDelay(animator.getStartDelay() + offset);
					perChild.add(copy);
				}
			}
			AnimatorSet set = new AnimatorSet();
			set.playTogether(perChild);
			set.start();
			return set;
		}
	}
}
