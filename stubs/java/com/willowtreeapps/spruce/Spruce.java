/*
 * Stand-in for com.willowtreeapps.spruce.Spruce (the Spruce library, which no registry serves), with
 * only the builder MiFormActivity uses: it runs a copy of the given animators on every child of a
 * view group, each child starting at the delay its DefaultSort gives it.
 */
package com.willowtreeapps.spruce;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;

import com.willowtreeapps.spruce.sort.DefaultSort;

import java.util.ArrayList;
import java.util.List;

public class Spruce {

	public static class SpruceBuilder {
		private final ViewGroup viewGroup;
		private DefaultSort sort;
		private Animator[] animators = new Animator[0];

		public SpruceBuilder(ViewGroup viewGroup) {
			this.viewGroup = viewGroup;
		}

		public SpruceBuilder sortWith(DefaultSort sort) {
			this.sort = sort;
			return this;
		}

		public SpruceBuilder animateWith(Animator... animators) {
			this.animators = animators;
			return this;
		}

		/**
		 * Starts the children's animations and returns them as one set.
		 */
		public Animator start() {
			List<Animator> perChild = new ArrayList<>();
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				long offset = sort.getTimeOffset(i);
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
