// Small working replacement of the SlidingMenu library (no registry serves it), written from the
// app's calls only: a left menu shown beside the activity's content, opened and closed by calls
// (no swipe, no animation); the content keeps the behind offset visible while the menu shows.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mMenu;
	private final FrameLayout mContent;
	private boolean mShowing;
	private int mOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		mMenu = new FrameLayout(activity);
		mMenu.setVisibility(View.INVISIBLE);
		mContent = new FrameLayout(activity);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only the left menu exists. */
	public void setMode(int mode) {
	}

	/** Opening and closing happen only through showMenu and showContent. */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId, null);
	}

	/** There is no secondary (right) menu, so its shadow is never drawn. */
	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mOffset;
		requestLayout();
	}

	/** The menu only fades while it slides; it never slides here. */
	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content views into this view and puts this view in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the children of android.R.id.content are always moved, while
		// the library with SLIDING_WINDOW wraps the decor view's first child instead, title bar
		// included.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			mContent.addView(child);
		}
		root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
	}

	public void showMenu() {
		setShowing(true);
	}

	public void showContent() {
		setShowing(false);
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public boolean isSecondaryMenuShowing() {
		return false;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	private void setShowing(boolean showing) {
		boolean changed = mShowing != showing;
		mShowing = showing;
		mMenu.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		placeContent();
		if (changed && showing && mOpenedListener != null) mOpenedListener.onOpened();
		if (changed && !showing && mClosedListener != null) mClosedListener.onClosed();
	}

	/** The content starts where the menu ends: the width less the behind offset. */
	private void placeContent() {
		mContent.setTranslationX(mShowing ? Math.max(0, getWidth() - mOffset) : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeContent();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null) {
			int edge = (int) mContent.getTranslationX();
			mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			mShadow.draw(canvas);
		}
	}
}
