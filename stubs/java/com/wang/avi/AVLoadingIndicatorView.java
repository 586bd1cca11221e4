/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (the AVLoadingIndicatorView library, which no
 * registry serves), with only what LoadingDialog and loading_dialog_layout use: a view that draws an
 * arc turning round its centre, in the theme's accent colour. show() makes it visible and starts the
 * turning; hide() stops it and hides the view.
 */
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AVLoadingIndicatorView extends View {
	private static final long TURN_MILLIS = 1000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private ValueAnimator spin;
	private float angle;

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This stub reads nothing from attrs and always draws one turning arc in the theme's
		// colorAccent, whereas the library's view takes its indicator type and colour from its
		// indicatorName and indicatorColor attributes.
		TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
		paint.setColor(theme.getColor(0, Color.DKGRAY));
		theme.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void show() {
		setVisibility(VISIBLE);
		if (spin == null) {
			spin = ValueAnimator.ofFloat(0f, 360f);
			spin.setDuration(TURN_MILLIS);
			spin.setRepeatCount(ValueAnimator.INFINITE);
			spin.setInterpolator(new LinearInterpolator());
			spin.addUpdateListener(animation -> {
				angle = (float) animation.getAnimatedValue();
				invalidate();
			});
		}
		if (!spin.isStarted()) {
			spin.start();
		}
	}

	public void hide() {
		if (spin != null) {
			spin.cancel();
		}
		setVisibility(GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		// a dismissed dialog takes the view away; the endless animation must not outlive it
		if (spin != null) {
			spin.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float side = Math.min(width, height);
		if (side <= 0) {
			return;
		}
		float stroke = side / 10f;
		paint.setStrokeWidth(stroke);
		float left = getPaddingLeft() + (width - side) / 2f + stroke / 2f;
		float top = getPaddingTop() + (height - side) / 2f + stroke / 2f;
		arcBounds.set(left, top, left + side - stroke, top + side - stroke);
		// three quarters of a ring, its start carried round by the animation
		canvas.drawArc(arcBounds, angle, 270f, false, paint);
	}
}
