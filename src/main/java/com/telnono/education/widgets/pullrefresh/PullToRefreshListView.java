/*
 * Adds load-more to a pull-to-refresh ListView that acts as its own scroll listener. The
 * constructor attaches a footer row, and updateFooter sets what it shows. onScroll starts a load
 * only when mAtEnd turns from false to true, then sets mLoadStartedByScroll so that the idle event
 * ending the same drag does not start a second load. A new touch scroll clears that flag. Both
 * paths use isReadyForPullUp, which ignores the footer row.
 */
package com.telnono.education.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnono.education.R;

/**
 * A PullToRefreshBase over a ListView. A footer row at the end of the list shows the loading and
 * no-more-data states. With scroll loading on, a load starts when the last row comes into view, or
 * when scrolling stops with it in view and that scroll started none (one drag loads one page).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * mAtEnd holds the previous onScroll result, so only the change into the end state starts a
	 * load. mLoadStartedByScroll is set by that load and cleared when the next drag begins.
	 */
	private boolean mAtEnd, mLoadStartedByScroll;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated against the list for its layout params but not attached (false), because
		// addFooterView attaches it below. Passing false there keeps the row from being
		// selectable.
		View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, mRefreshableView, false);
		mFooterContent = footer.findViewById(R.id.pull_to_load_footer_content);
		mFooterProgress = footer.findViewById(R.id.pull_to_load_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		mRefreshableView.addFooterView(footer, null, false);
		mRefreshableView.setOnScrollListener(this);
		// Starts hidden: not loading with more data sets the content to GONE.
		updateFooter(false, true);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = mRefreshableView;
		// With no children the list counts as being at the top. Otherwise position 0 must be first
		// and not scrolled above the top padding.
		return lv.getChildCount() == 0
				|| lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = mRefreshableView;
		// The footer row is not counted: the last data row in view is the end.
		int rows = lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		// Example: 1 header, 10 data rows and 1 footer give getCount 12. The last data row is at
		// position 10 (12 - 1 - 1), and having it in view is enough. With 0 data rows this is
		// never ready.
		return rows > 0 && lv.getLastVisiblePosition() >= lv.getCount() - 1 - lv.getFooterViewsCount();
	}

	@Override
	protected void updateFooter(boolean loading, boolean hasMoreData) {
		// Loading with more data shows the row with progress. Not loading with more data hides the
		// row. No more data shows the row with the no-more hint and no progress, whether loading
		// or not.
		mFooterContent.setVisibility(loading || !hasMoreData ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(loading && hasMoreData ? View.VISIBLE : View.GONE);
		mFooterHint.setText(hasMoreData ? R.string.pull_to_refresh_header_hint_loading
				: R.string.pull_to_refresh_no_more_data);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new finger drag clears the flag so this drag may start its own load.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			mLoadStartedByScroll = false;
		} else if (scrollState == SCROLL_STATE_IDLE && !mLoadStartedByScroll && isScrollLoadEnabled()
				&& isReadyForPullUp()) {
			// Covers a drag at the end that onScroll saw no change into, for example one that
			// began with the last row already in view.
			startLoading();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Starts once when the last row comes into view, not again on every layout while it stays.
		boolean atEnd = isReadyForPullUp();
		if (atEnd && !mAtEnd && isScrollLoadEnabled()) {
			startLoading();
			mLoadStartedByScroll = true;
		}
		mAtEnd = atEnd;
	}
}
