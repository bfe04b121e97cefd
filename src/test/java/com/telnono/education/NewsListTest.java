/*
 * Drives the channel tabs of MainActivity. openTab builds the screen with an ActivityController,
 * opens a tab through the CategoryTabStrip and waits for that tab fragment's news list. The fields
 * controller, main, page and list hold that tab's state, and titles, row, tap, pullDown and
 * started all act on them. So openTab must run first, and a later openTab replaces the state. The
 * tests cover pull-to-refresh with and without a network, the update banner, paging to the end,
 * what a row tap opens for each news type, and the like, tread and collect buttons of photo rows.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telnono.education.bean.NewslistDto;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.news.TopNewsDetailsActivity;
import com.telnono.education.view.news.TopNewsSearchActivity;
import com.telnono.education.view.news.WebActivity;
import com.telnono.education.widgets.CategoryTabStrip;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewsListTest extends AppTestBase {
	/**
	 * Kept so a test can pause, stop and destroy the screen itself.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View page;
	private ListView list;

	/** Starts the home screen, opens that tab as a user does and waits for its first page. */
	private ListView openTab(int tab, int rows) {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		waitUntil("pages", () -> pager.getAdapter() != null);
		tab(tab);
		// The tab's fragment view is taken from the pager adapter so that tab's own list, banner
		// and footer can be found inside it.
		page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		list = ((PullToRefreshListView) page.findViewById(R.id.top_news_main_pullToRefreshListView)).getRefreshableView();
		waitUntil("first page", () -> titles().size() == rows);
		return list;
	}

	private void tab(int tab) {
		// The strip's first child holds one view per tab; clicking the one at index tab switches
		// the pager as a user's tap would.
		CategoryTabStrip strip = (CategoryTabStrip) main.findViewById(R.id.top_main_category_strip);
		((LinearLayout) strip.getChildAt(0)).getChildAt(tab).performClick();
	}

	private List<String> titles() {
		List<String> l = new ArrayList<String>();
		// Positions before the headers end and from count minus footers onward are not news. For
		// example, one header, one footer and 12 positions give data rows 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			l.add(((NewslistDto) list.getItemAtPosition(i)).getTitle());
		return l;
	}

	/** The on-screen view of data row i, scrolled into view. */
	private View row(int i) {
		int pos = list.getHeaderViewsCount() + i;
		// setSelection alone does not lay the list out; advance(20) lets layout run so the row
		// gets a child view. An i of -1 gives the header.
		list.setSelection(pos);
		advance(20);
		// Child views are indexed from the first visible position, so the list position is offset
		// by it.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private void tap(int i, int id) {
		row(i).findViewById(id).performClick();
	}

	private void pullDown() {
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.top_news_main_pullToRefreshListView);
		long t = SystemClock.uptimeMillis();
		// A down, a move 250 px lower and an up, all at x 50, make a drag that the tests treat as
		// a pull-to-refresh.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private String started() {
		Intent i = shadowOf(main).getNextStartedActivity();
		// Null means nothing was started, which the tests check after taps that should open
		// nothing.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void channelListRefreshesAndPages() throws Exception {
		openTab(0, 10);
		assertEquals("教师节表彰名单公布", titles().get(0));
		assertEquals("全国教育信息化工作会议召开", titles().get(9));
		assertEquals("教育经费投入连续多年超过4%", text(row(1), R.id.top_item_title));
		// Position -1 is the list header, which holds the search button.
		row(-1).findViewById(R.id.top_list_item_search).performClick();
		assertEquals(TopNewsSearchActivity.class.getName(), started());

		View banner = page.findViewById(R.id.notify_view);
		advance(3000); // past the first load's banner
		// without a network the pull ends at once and the header closes
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pullDown();
		assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
		// Child 0 of the list's parent is the pull header; a height of 0 means it has closed.
		assertEquals(0, ((ViewGroup) list.getParent()).getChildAt(0).getLayoutParams().height);
		shadowOf(cm).setActiveNetworkInfo(net);
		pullDown();
		// advance runs inside the wait so the banner's delayed showing can happen.
		waitUntil("banner", () -> {
			advance(100);
			return banner.getVisibility() == View.VISIBLE;
		});
		assertEquals("暂无更新", text(page, R.id.notify_view_text));
		advance(2000);
		// The banner hides itself again 2 seconds after showing.
		assertEquals(View.GONE, banner.getVisibility());

		// The banner below counts 2, so the story added to channel 2 is not part of this tab.
		server.addNews(1, "新学期开学第一课");
		server.addNews(1, "校园食品安全专项检查");
		server.addNews(2, "量子通信卫星升空");
		pullDown();
		waitUntil("refresh", () -> titles().get(0).equals("校园食品安全专项检查"));
		// Right after the refresh the banner is still hidden; it appears about a second later.
		assertEquals(View.GONE, banner.getVisibility());
		advance(1000);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(main.getString(R.string.ss_pattern_update, 2), text(page, R.id.notify_view_text));
		assertEquals(Arrays.asList("新学期开学第一课", "教师节表彰名单公布"), titles().subList(1, 3));
		// The refresh replaces the list with one page of 10, so the two new stories push two old
		// ones off it.
		assertEquals(10, titles().size());

		// Scrolling to the last data row asks for the next page of 5.
		row(9);
		waitUntil("next page", () -> titles().size() == 15);
		assertEquals("教育部发布新学期工作要点", titles().get(14));
		row(14);
		View footer = page.findViewById(R.id.pull_to_load_footer_content);
		// After row 14 the footer is the last visible position, and it shows the no-more-data hint
		// with no progress bar.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.pull_to_load_footer_progressbar).getVisibility());
		assertEquals(main.getString(R.string.pull_to_refresh_no_more_data), text(footer, R.id.pull_to_load_footer_hint_textview));
		assertEquals(15, titles().size());

		// another tab and back: the list is loaded afresh and pages again from its 11th story
		List<String> all = titles();
		tab(1);
		tab(0);
		waitUntil("reloaded", () -> titles().size() == 10);
		row(0);
		row(9);
		waitUntil("next page again", () -> titles().size() == 15);
		// Paging after the reload gives exactly the 15 titles seen before.
		assertEquals(all, titles());
	}

	@Test
	public void rowTapOpensByNewsType() {
		openTab(0, 10);
		// a row that showed a local news item, reused for a photo set, hides the local label
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 5 is a local news item; passing its view back as convertView for row 7 checks that
		// the label is reset.
		View reused = rows.getView(5, null, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.top_list_item_local).getVisibility());
		assertEquals(View.GONE, rows.getView(7, reused, list).findViewById(R.id.top_list_item_local).getVisibility());
		tap(0, R.id.top_item_layout);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(TopNewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		NewslistDto news = (NewslistDto) details.getSerializableExtra("news_list");
		assertEquals(13, news.getId());
		assertEquals("教师节表彰名单公布", news.getTitle());
		// Rows 5 and 3 open WebActivity with the pages of news 8 and 10 instead of the details
		// screen.
		for (int[] rowAndId : new int[][] { { 5, 8 }, { 3, 10 } }) {
			tap(rowAndId[0], R.id.top_item_layout);
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(server.baseUrl() + "page/" + rowAndId[1] + ".html", web.getStringExtra("web_url"));
		}
		tap(7, R.id.top_item_layout);
		assertNull(started());
		// leaving before the first load's banner is due
		controller.pause().stop().destroy();
		// Time then passes beyond the banner's due time after destroy; the test passes only if
		// that throws nothing.
		advance(3000);
	}

	@Test
	public void rowButtonsMarkTheNews() throws Exception {
		openTab(2, 3);
		tap(0, R.id.top_news_photo_item_top_btn);
		// While logged out, like and collect both lead to LoginActivity.
		assertEquals(LoginActivity.class.getName(), started());
		tap(0, R.id.top_news_photo_item_enshrine);
		assertEquals(LoginActivity.class.getName(), started());

		String uid = logIn().getString("uid");
		ListView stale = list; // built before the login, this screen still shows news 20 as not liked
		// openTab replaces the fields with a new screen built after the login.
		openTab(2, 3);
		tap(0, R.id.top_news_photo_item_top_btn);
		waitForToast("成功点赞");
		// The count goes from 9 to 10 and the icon switches to the liked drawable.
		assertEquals("10", text(row(0), R.id.top_news_photo_item_top_num));
		assertEquals(R.drawable.top_image_like, resId(row(0), R.id.top_news_photo_item_top_btn));
		assertTrue(server.marked("top", uid, 20));
		assertEquals(10, server.news(20, uid).getInt("top"));
		tap(0, R.id.top_news_photo_item_top_btn);
		waitForToast("不能重复点赞");

		tap(1, R.id.top_news_photo_item_tread_btn);
		waitForToast("成功踩踩");
		assertEquals("5", text(row(1), R.id.top_news_photo_item_tread_num));
		assertTrue(server.marked("tread", uid, 19));
		tap(1, R.id.top_news_photo_item_enshrine);
		// Waiting on the icon covers the collect request's round trip; a second tap below removes
		// the mark again.
		waitUntil("collected", () -> resId(row(1), R.id.top_news_photo_item_enshrine) == R.drawable.top_news_collected);
		assertTrue(server.marked("enshrine", uid, 19));
		tap(1, R.id.top_news_photo_item_enshrine);
		waitUntil("uncollected", () -> resId(row(1), R.id.top_news_photo_item_enshrine) == R.drawable.top_left_drawer_collect_bg);
		assertFalse(server.marked("enshrine", uid, 19));

		// Switching back to the old list sends a like the server already has. It is refused, the
		// old row keeps 9 and the server stays at 10.
		list = stale;
		tap(0, R.id.top_news_photo_item_top_btn);
		waitForToast("您已经赞过了");
		assertEquals("9", text(row(0), R.id.top_news_photo_item_top_num));
		assertEquals(10, server.news(20, uid).getInt("top"));
	}

	private static int resId(View row, int id) {
		// getCreatedFromResId tells which drawable resource the icon was set from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
