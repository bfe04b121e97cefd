/*
 * Wraps a scrolling view under a collapsible header and turns vertical drags into refresh and
 * load-more requests. onInterceptTouchEvent takes over a gesture once a pull past the touch slop
 * is possible, and onTouchEvent then resizes the header and decides what to do on release.
 * Subclasses supply the view, report whether it is at its top or its end, and draw the footer,
 * while mRefreshing and mLoading keep a request from starting twice.
 */
package com.telnono.education.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnono.education.R;

/**
 * A vertical layout of a refresh header above a scrolling view. Dragging down while the view is at
 * its top opens the header by the drag distance; releasing it open by more than its full height
 * starts a refresh (onPullDownToRefresh) and keeps it open until onPullDownRefreshComplete. Loading
 * more (onPullUpToRefresh) is started by the subclass when the view reaches its end with scroll
 * loading on, or by dragging up past the header height there with pull loading on; it lasts until
 * onPullUpRefreshComplete. After setHasMoreData(false) no further load starts until the list is
 * loaded afresh: an onPullUpRefreshComplete that does not end a load the widget started (a refresh,
 * a new search, a reload) ends that state, so the caller sets it again where a page comes back
 * short or empty.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private View mHeader;
	private TextView mHeaderHint, mHeaderTime;
	private View mHeaderProgress;
	private int mHeaderHeight, mTouchSlop;
	private float mDownY;
	private boolean mDragging;
	private boolean mPullRefreshEnabled = true, mPullLoadEnabled, mScrollLoadEnabled;
	/**
	 * mRefreshing and mLoading mark requests in progress until the matching complete call;
	 * mHasMoreData blocks loading once the caller reports the end.
	 */
	private boolean mHasMoreData = true, mRefreshing, mLoading;
	private OnRefreshListener<T> mListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels, for example 120 at density 2; it is both the distance that triggers a
		// refresh and the header height while refreshing.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderHint = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTime = (TextView) mHeader.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderProgress = mHeader.findViewById(R.id.pull_to_refresh_header_progressbar);
		// The header starts at zero height, so it stays hidden until pulled.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		// A weight of 1 with zero height gives the view all the space the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The view shows its first row from the top. */
	protected abstract boolean isReadyForPullDown();

	/** The view shows its last row. */
	protected abstract boolean isReadyForPullUp();

	/** Shows the loading state (or the no-more-data state) at the end of the view. */
	protected abstract void updateFooter(boolean loading, boolean hasMoreData);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderTime.setText(label);
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// The footer is redrawn at once, so the end-of-data state shows without waiting for a
		// load.
		updateFooter(mLoading, mHasMoreData);
	}

	public void onPullDownRefreshComplete() {
		mRefreshing = false;
		setHeader(0);
	}

	public void onPullUpRefreshComplete() {
		// The order matters: the end flag is reset from the old mLoading before mLoading is
		// cleared, so calling setHasMoreData(false) and then this method during a load keeps
		// false.
		if (!mLoading) {
			mHasMoreData = true;
		}
		mLoading = false;
		updateFooter(false, mHasMoreData);
	}

	/** Starts loading more unless a load is running or there is no more data. */
	protected void startLoading() {
		// Also refused during a pull-down refresh, so the list is never refreshed and loaded at
		// the same time.
		if (mLoading || !mHasMoreData || mRefreshing) {
			return;
		}
		mLoading = true;
		updateFooter(true, mHasMoreData);
		if (mListener != null) {
			mListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
			float dy = ev.getY() - mDownY;
			// Only a downward drag at the top or an upward drag at the end is taken from the child
			// (&& binds tighter than ||); other moves go on to the child.
			mDragging = dy > mTouchSlop && canPullDown() || -dy > mTouchSlop && canPullUp();
			if (mDragging) {
				// The first move is applied here because this event does not reach onTouchEvent.
				pull(dy);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is measured from the last down, so the header height follows the whole drag rather
		// than each step.
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claims the gesture only when a pull is possible; this runs only when no child took
			// the down event.
			return canPullDown() || canPullUp();
		case MotionEvent.ACTION_MOVE:
			pull(dy);
			return true;
		case MotionEvent.ACTION_UP:
			mDragging = false;
			// With a 120 px header, releasing after 150 px downward starts a refresh, while 100 px
			// just closes the header.
			if (canPullDown() && dy > mHeaderHeight) {
				mRefreshing = true;
				setHeader(mHeaderHeight);
				if (mListener != null) {
					mListener.onPullDownToRefresh(this);
				}
			} else {
				setHeader(0);
				// The header closes first; then an upward release longer than the header height,
				// at the end, asks for more.
				if (canPullUp() && -dy > mHeaderHeight) {
					startLoading();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			setHeader(0);
			return true;
		}
		return false;
	}

	private boolean canPullDown() {
		return mPullRefreshEnabled && !mRefreshing && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mPullLoadEnabled && mHasMoreData && !mLoading && isReadyForPullUp();
	}

	private void pull(float dy) {
		if (canPullDown()) {
			// Upward drags are clamped to 0, so they never open the header.
			setHeader((int) Math.max(0, dy));
		}
	}

	/** Opens the header to the given height and shows the hint of that state. */
	private void setHeader(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
		// Shows the loading hint while refreshing, the ready hint once past the trigger height,
		// and the plain pull hint otherwise: 130 px open with a 120 px trigger shows ready.
		mHeaderHint.setText(mRefreshing ? R.string.pull_to_refresh_header_hint_loading
				: height > mHeaderHeight ? R.string.pull_to_refresh_header_hint_ready
						: R.string.pull_to_refresh_header_hint_normal);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
	}
}
