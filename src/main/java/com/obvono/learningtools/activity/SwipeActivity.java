/*
 * Base activity that turns horizontal flings into onSwipeLeft or onSwipeRight calls for
 * subclasses. Each touch dispatched to the window first passes through the GestureDetector built
 * in onCreate. When the detector consumes the event, dispatch stops there; otherwise normal
 * dispatch continues.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SwipeActivity extends VTActivity {

	public GestureDetector gestureDetector;

	public abstract void onSwipeLeft(MotionEvent start, MotionEvent end);
	public abstract void onSwipeRight(MotionEvent start, MotionEvent end);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The null check covers events dispatched while no detector exists.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new SwipeGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 != null && e2 != null) {
				// A move of more than 250 pixels vertically is not treated as a swipe: a start y
				// of 100 and an end y of 400 differ by 300, so no callback runs. Otherwise the
				// finger must travel more than 120 pixels horizontally at more than 200 pixels per
				// second.
				if (Math.abs(e1.getY() - e2.getY()) > 250) return super.onFling(e1, e2, velocityX, velocityY);
				
				else if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					onSwipeLeft(e1,e2);
					return super.onFling(e1, e2, velocityX, velocityY);
				}
				
				else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
					onSwipeRight(e1,e2);
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

}
