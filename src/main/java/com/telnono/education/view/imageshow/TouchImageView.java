/*
 * Keeps one Matrix that maps image pixels to view pixels. fit resets it when the image or the view
 * size changes, a pinch posts a scale about the finger focus, a drag posts a translation, and fix
 * then snaps the image back inside the view and sets the edge flags.
 */
package com.telnono.education.view.imageshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view, zooms by pinch (1x to 3x) and, while zoomed, pans
 * by drag within the image's bounds. ImageShowViewPager turns pages while it is not zoomed, or
 * when the zoomed image already touches the edge in the direction of the drag; a gesture in which
 * a second finger went down is a pinch and stays with the image.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	/** True while the left edge of the image is at or inside the view's left edge. */
	public boolean onLeftSide = true;
	/** True while the right edge of the image is at or inside the view's right edge. */
	public boolean onRightSide = true;

	private Matrix mMatrix;
	/**
	 * Zoom relative to the fitted size, held between 1 and MAX_SCALE.
	 */
	private float mScale = 1f;
	private final PointF mLast = new PointF();
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the new zoom and posts only its ratio to the old one: at 2.5x a factor of
				// 1.4 would give 3.5, so the zoom stops at 3 and the matrix scales by 1.2.
				float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * d.getScaleFactor()));
				float f = scale / mScale;
				mScale = scale;
				mMatrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				fix();
				return true;
			}
		});
		fit();
	}

	public boolean pagerCanScroll() {
		return mScale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Once a second finger lands, the parent may no longer take the gesture, so the pager
		// cannot turn pages during a pinch.
		if (action == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// After a finger lifts, the drag continues from the remaining finger.
		int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		float x = event.getX(index), y = event.getY(index);
		// At 1x moves are ignored, which leaves them to the pager.
		if (action == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && mScale > 1f) {
			mMatrix.postTranslate(x - mLast.x, y - mLast.y);
			fix();
		}
		// Set on every event, including down, so each move is measured from the previous point.
		mLast.set(x, y);
		return true;
	}

	/** Shows the whole image centred, not zoomed. */
	private void fit() {
		Drawable d = getDrawable();
		// mMatrix is null when the ImageView constructor sets a drawable before this class assigns
		// its fields; a zero width means the view is not laid out yet.
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		fix();
	}

	/** Keeps the image over the view (centred where it is smaller) and updates the edge flags. */
	private void fix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		int w = getWidth(), h = getHeight();
		// On each axis a smaller image is centred, and a larger one has any gap at an edge closed:
		// with a view 1000 wide and an image 1500 wide whose left is at 100, dx is -100.
		float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
		float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
		mMatrix.postTranslate(dx, dy);
		// One pixel of slack keeps rounding from clearing a flag while the image sits exactly on
		// the edge.
		onLeftSide = r.left + dx >= -1;
		onRightSide = r.right + dx <= w + 1;
		setImageMatrix(mMatrix);
	}
}
