/*
 * Follows the news search from the main screen's search header into TopNewsSearchActivity and
 * checks its outcomes: a toast for a blank query, paged results in the pull-to-refresh list, and,
 * when nothing matches, a hidden result list with a message and a list of suggestions. The
 * expected counts and titles are what the test server's data yields for each query. The last part
 * holds requests to check that repeated drags while a page loads fetch that page only once.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telnono.education.bean.NewslistDto;
import com.telnono.education.view.news.TopNewsSearchActivity;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	@Test
	public void searchPagesMatchesAndSuggestsOnNoMatch() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// The search header exists only after the main list has loaded, so the test waits for it
		// before clicking.
		waitUntil("search header", () -> main.findViewById(R.id.top_list_item_search) != null);
		main.findViewById(R.id.top_list_item_search).performClick();
		TopNewsSearchActivity s = next(main, TopNewsSearchActivity.class);
		EditText edit = (EditText) s.findViewById(R.id.top_news_search_edittext);
		View go = s.findViewById(R.id.top_news_search_search_btn);

		// A whitespace-only query counts as empty; the toast is read right after the click,
		// without waiting.
		edit.setText("  ");
		go.performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

		edit.setText("教育");
		go.performClick();
		PullToRefreshListView pull = (PullToRefreshListView) s.findViewById(R.id.top_news_search_search_lstview);
		ListView list = pull.getRefreshableView();
		// getCount includes the load footer: 11 means ten results on the first page plus the
		// footer.
		waitUntil("first page", () -> list.getCount() == 11);
		assertEquals(View.VISIBLE, pull.getVisibility());
		assertEquals("组图：博物馆里的教育课", ((NewslistDto) list.getItemAtPosition(0)).getTitle());
		// Selecting the second-to-last position, the last result with only the footer after it,
		// reaches the end and loads the next page, which adds one row: 12, with the eleventh
		// result at index 10.
		list.setSelection(list.getCount() - 2);
		waitUntil("second page", () -> list.getCount() == 12);
		assertEquals("教育部发布新学期工作要点", ((NewslistDto) list.getItemAtPosition(10)).getTitle());
		// A further load finds nothing more, so the footer switches to the no-more-data text and
		// the count stays 12.
		list.setSelection(list.getCount() - 2);
		waitUntil("end of data", () -> s.getString(R.string.pull_to_refresh_no_more_data)
				.equals(text(pull, R.id.pull_to_load_footer_hint_textview)));
		assertEquals(12, list.getCount());

		// A query with no match hides the result list and shows the no-result block, with the
		// message formatted from the query and five suggestions.
		edit.setText("足球");
		go.performClick();
		ListView similar = (ListView) s.findViewById(R.id.top_news_search_no_listview);
		waitUntil("suggestions", () -> similar.getCount() == 5);
		assertEquals(View.GONE, pull.getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.top_news_search_no_relative).getVisibility());
		assertEquals(s.getString(R.string.top_search_str2, "足球"), text(s.getWindow().getDecorView(), R.id.top_news_search_no_textview));
		assertEquals("地铁新线开通试运营", ((NewslistDto) similar.getItemAtPosition(0)).getTitle());
		// Showing suggestions must not start another activity.
		assertNull(shadowOf(s).getNextStartedActivity());

		// a new search pages again, and one drag to the end loads one page, also when the list is
		// dragged again while that page is on its way
		edit.setText("教育");
		go.performClick();
		waitUntil("new search", () -> list.getCount() == 11);
		// With requests held, both drags to the end happen while that one page is pending; after
		// release the count must rise by exactly that page, 11 to 12.
		holdRequests();
		dragToEnd(pull);
		dragToEnd(pull);
		releaseRequests();
		assertEquals(12, list.getCount());
		// One more drag once everything is loaded only brings back the end text; the count stays
		// 12.
		dragToEnd(pull);
		waitUntil("end of data again", () -> s.getString(R.string.pull_to_refresh_no_more_data)
				.equals(text(pull, R.id.pull_to_load_footer_hint_textview)));
		assertEquals(12, list.getCount());
	}
}
