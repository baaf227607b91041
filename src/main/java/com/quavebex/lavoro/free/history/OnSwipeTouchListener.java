package com.quavebex.lavoro.free.history;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft or onSwipeRight when a touch ends after a mostly horizontal move of at least
 * SWIPE_DISTANCE pixels. Every other touch is left to the view, so taps and long presses still
 * reach it.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final float SWIPE_DISTANCE = 100;

	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (Math.abs(dx) >= SWIPE_DISTANCE && Math.abs(dx) > Math.abs(event.getY() - downY))
				return dx < 0 ? onSwipeLeft() : onSwipeRight();
			break;
		default:
			break;
		}
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}
}
