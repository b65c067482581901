/*
 * Turns a one-finger touch gesture on a view into a swipe direction. It stores the press point on
 * ACTION_DOWN and compares it with the release point on ACTION_UP. The horizontal axis is tested
 * first: a right-to-left swipe calls doSomething(1) on the owning ActivityMain and a left-to-right
 * swipe calls doSomething(-1). Vertical swipes are only logged.
 */
package org.zentenor.mobisoft.consotronapplib;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

	static final String logTag = "ActivitySwipeDetector";
	private ActivityMain activity;
	/**
	 * Threshold in MotionEvent coordinate units. The move must be strictly greater than it, so a
	 * drag of exactly 30 does not count.
	 */
	static final int MIN_DISTANCE = 30;
	private float downX, downY, upX, upY;

	public SwipeDetector(ActivityMain activity) {
		this.activity = activity;
	}

	public void onRightToLeftSwipe() {
		Log.d(logTag, "RightToLeftSwipe!");
		activity.doSomething(1);
	}

	public void onLeftToRightSwipe() {
		Log.d(logTag, "LeftToRightSwipe!");
		activity.doSomething(-1);
	}

	public void onTopToBottomSwipe() {
		Log.d(logTag, "onTopToBottomSwipe!");
	}

	public void onBottomToTopSwipe() {
		Log.d(logTag, "onBottomToTopSwipe!");
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Si plus d'un point en TOUCH, on ne traite pas
		if (event.getPointerCount() > 1) {
			// Multi-touch events are consumed without touching the stored points.
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true on ACTION_DOWN is what keeps the view delivering the later ACTION_UP
			// of the same gesture.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// Deltas are down minus up, so a positive deltaX means the finger moved left. For
			// example, down at x=100 and up at x=40 gives 60, which is above 30, so this is a
			// right-to-left swipe.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					this.onLeftToRightSwipe();
					return true;
				}
				if (deltaX > 0) {
					this.onRightToLeftSwipe();
					return true;
				}
			} else {
				Log.d(logTag, "Swipe Horiz was only " + Math.abs(deltaX)
						+ " long, need at least " + MIN_DISTANCE);
			}

			// swipe vertical?
			if (Math.abs(deltaY) > MIN_DISTANCE) {
				// This is reached only when the horizontal move stayed within the threshold, so a
				// diagonal drag counts as horizontal.
				Log.d(logTag, "Swipe Vert was only " + Math.abs(deltaY));
				// top or down
				if (deltaY < 0) {
					// Screen y grows downward, so a negative deltaY means the finger moved down.
					this.onTopToBottomSwipe();
					return true;
				}
				if (deltaY > 0) {
					this.onBottomToTopSwipe();
				}
				return true;

			} else {
				Log.d(logTag, "Swipe Vert was only " + Math.abs(deltaY)
						+ " long, need at least " + MIN_DISTANCE);
			}
			// Reached only when neither axis moved more than MIN_DISTANCE, so a plain tap is
			// reported as not handled.
			return false; // No movement at all
		}
		default:
			return true;
		}
	}
}
