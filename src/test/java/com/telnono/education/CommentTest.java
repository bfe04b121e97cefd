/*
 * Drives the comment screen the way a user reaches it. Rows built from the test server's news JSON
 * go into a TopNewsAdapter, and a row's comment button opens CommentActivity. The test then checks
 * paging, the end-of-data footer, the comment popup and paging again after a new comment is
 * posted. The private helpers reach the comment rows inside the pull-to-refresh widget: pull finds
 * the widget, listView takes its inner ListView, comments unwraps the header-and-footer adapter,
 * and content renders one row to read its text.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnono.education.adapter.TopNewsAdapter;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.tool.JsonAPI;
import com.telnono.education.view.news.CommentActivity;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	@Test
	public void commentsArePagedAndANewOneAppears() throws Exception {
		// The uid from logIn is passed to server.news so each row's JSON is built for the
		// logged-in user.
		String uid = logIn().getString("uid");
		// the news rows of the list screens open the comments with their comment button
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<NewslistDto> rows = new ArrayList<NewslistDto>();
		rows.add(JsonAPI.jsonToObject(NewslistDto.class, server.news(14, uid)));
		rows.add(JsonAPI.jsonToObject(NewslistDto.class, server.news(1, uid)));
		TopNewsAdapter adapter = new TopNewsAdapter(host, rows);

		// Row 0 holds news 14, which has two comments, fewer than one page.
		CommentActivity few = open(host, adapter, 0);
		ListAdapter fewList = comments(few);
		waitUntil("2 comments", () -> fewList.getCount() == 2);
		assertEquals("科技改变生活", content(few, 0));

		// news 1 has 7 comments: a page of 5, then the rest as the list reaches its end
		CommentActivity c = open(host, adapter, 1);
		ListAdapter list = comments(c);
		ListView lv = listView(c);
		waitUntil("first page", () -> list.getCount() >= 5);
		lv.setSelection(list.getCount() - 1);
		advance(100); // lays the list out, which reaches its end
		waitUntil("second page", () -> list.getCount() == 7);
		assertEquals("说得好", content(c, 6));
		// All 7 rows are already loaded, so a further drag fetches nothing and the footer hint
		// switches to the no-more-data text.
		dragToEnd(pull(c));
		waitUntil("end of data", () -> c.getString(R.string.pull_to_refresh_no_more_data)
				.equals(text(c.getWindow().getDecorView(), R.id.pull_to_load_footer_hint_textview)));

		c.findViewById(R.id.top_details_comment).performClick();
		PopupWindow pop = shadowOf(c.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pop_main_comment_btn).performClick();
		// An empty comment is refused with a toast, and the popup stays open for typing.
		assertEquals(" 评论不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		((TextView) pop.getContentView().findViewById(R.id.pop_main_edittext)).setText("第八条评论");
		pop.getContentView().findViewById(R.id.pop_main_comment_btn).performClick();
		waitUntil("new comment", () -> list.getCount() > 0 && "第八条评论".equals(content(c, 0)));
		// The server keeps the newest comment first, so the new one is at index 0 of 8.
		assertEquals(8, server.comments(1).size());
		assertEquals("第八条评论", server.comments(1).get(0));
		// the reloaded list pages again, one page for a drag made twice
		waitUntil("reloaded", () -> list.getCount() == 5);
		// Holding requests makes both drags happen before any page arrives. After release the
		// count is 5 + 3 = 8, so the second drag did not ask for another page.
		holdRequests();
		dragToEnd(pull(c));
		dragToEnd(pull(c));
		releaseRequests();
		assertEquals(8, list.getCount());
		assertEquals("说得好", content(c, 7));
	}

	private static CommentActivity open(Activity host, TopNewsAdapter adapter, int row) {
		// The row view is built with a throwaway ListView as parent only so getView has a parent
		// to inflate into. Clicking its comment button starts the activity that next() returns.
		adapter.getView(row, null, new ListView(host)).findViewById(R.id.top_news_photo_item_comment_btn).performClick();
		return next(host, CommentActivity.class);
	}

	private static PullToRefreshListView pull(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.top_details_comment_listview);
	}

	private static ListView listView(Activity a) {
		return pull(a).getRefreshableView();
	}

	private static ListAdapter comments(Activity a) {
		// The pull-to-refresh list wraps the comment adapter with its header and footer, so
		// positions in the unwrapped adapter count comment rows only.
		return ((HeaderViewListAdapter) listView(a).getAdapter()).getWrappedAdapter();
	}

	private static String content(Activity a, int i) {
		// A fresh row view is inflated for index i rather than read from the screen, so rows that
		// are off-screen can be checked too.
		return text(comments(a).getView(i, null, listView(a)), R.id.top_news_details_item_content);
	}
}
