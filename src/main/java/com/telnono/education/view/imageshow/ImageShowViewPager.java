/*
 * A ViewPager that lets the current TouchImageView decide whether a drag turns the page. Each
 * event reaches ViewPager's own handling only when mCurrentView allows it; otherwise it is
 * reported as not handled. The touch path and the intercept path apply the same rules, based on
 * the horizontal distance from the down point.
 */
package com.telnono.education.view.imageshow;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageShowViewPager extends ViewPager {

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	PointF last;
			
	/**
	 * ACTION_DOWN records the start point and yields null, as do actions other than MOVE and UP;
	 * MOVE and UP yield the offset from that start, e.g. down at x=100 then x=60 gives -40, a
	 * leftward drag.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		float[] coords = null;
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			coords = new float[2];
			coords[0] = curr.x - last.x;
			coords[1] = curr.y - last.y;
			break;
		}
		return coords;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ViewPager is always given the release, even when the checks below end up returning
		// false.
		if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP)
		{
			super.onTouchEvent(event);
		}
		float[] difference =  handleMotionEvent(event);
		// Forwards when pagerCanScroll() is true, when onRightSide and the drag goes left, when
		// onLeftSide and the drag goes right, or on a down event while either side flag is set.
		if (mCurrentView.pagerCanScroll()) {
			return super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide
				&& difference[0] < 0f) {
			return super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide
				&& difference[0] > 0f) {
			return super.onTouchEvent(event);
		} else if (difference == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP)
		{
			super.onInterceptTouchEvent(event);
		}
		float[] difference =  handleMotionEvent(event);
		if (mCurrentView.pagerCanScroll()) {
			return super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide
				&& difference[0] < 0f) {
			return super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide
				&& difference[0] > 0f) {
			return super.onInterceptTouchEvent(event);
		} else if (difference == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}


	/**
	 * Must be assigned before any touch arrives, since both touch methods read it directly.
	 */
	public TouchImageView	mCurrentView;
}
