/*
 * Walks through TopNewsDetailsActivity for a pushed news item. The screen loads the article into a
 * WebView in the list header and pages the comments below it. Its buttons like, tread, collect,
 * comment, resize the text, share and open the source site. Once the page reports it has finished,
 * recommendations appear and open another details screen. Back then behaves differently for plain
 * and pushed news. listOf reaches the comment ListView inside the pull-to-refresh widget, and back
 * sends a Back key-down.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnono.education.bean.NewslistDto;
import com.telnono.education.tool.JsonAPI;
import com.telnono.education.view.news.TopNewsDetailsActivity;
import com.telnono.education.view.news.WebActivity;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsDetailsTest extends AppTestBase {

	@Test
	public void detailsPageActionsCommentsFontShareAndRecommendations() throws Exception {
		String uid = logIn().getString("uid"), base = server.baseUrl();
		// a pushed news: the push payload marks it with tag1 "push"
		NewslistDto dto = JsonAPI.jsonToObject(NewslistDto.class, server.news(1, uid).put("tag1", "push"));
		// Requests are held so the share button can be tried before the details reply has arrived.
		holdRequests();
		TopNewsDetailsActivity a = start(TopNewsDetailsActivity.class,
				new Intent(app(), TopNewsDetailsActivity.class).putExtra("news_list", dto));
		a.findViewById(R.id.top_details_share).performClick(); // before the details arrive: nothing yet
		// No dialog shows that share does nothing until the details are loaded.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		releaseRequests();
		ListView list = listOf(a);
		ListAdapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// News 1 has more comments than fit on one page, so the first load fills 5.
		waitUntil("comments", () -> comments.getCount() == 5);
		assertEquals("好消息", text(comments.getView(0, null, list), R.id.top_news_details_item_content));
		// Position 0 of the outer adapter is the header that holds the WebView, the counts and the
		// buttons.
		View head = list.getAdapter().getView(0, null, list);
		WebView web = (WebView) head.findViewById(R.id.top_details_webview);
		assertEquals(base + "page/1.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("3", text(head, R.id.top_details_like_number));

		head.findViewById(R.id.top_details_unlike_btn).performClick();
		waitForToast("成功踩踩");
		assertEquals("2", text(head, R.id.top_details_unlike_number));
		// Read back from the server: tread is now 2 and top is still 3, so treading left the like
		// count alone.
		JSONObject n = server.news(1, uid);
		assertEquals(2, n.getInt("tread"));
		assertEquals(3, n.getInt("top"));
		head.findViewById(R.id.top_details_like_btn).performClick();
		waitForToast("成功点赞");
		// The like count goes from 3 to 4 on screen and on the server.
		assertEquals("4", text(head, R.id.top_details_like_number));
		assertEquals(4, server.news(1, uid).getInt("top"));
		head.findViewById(R.id.top_details_like_btn).performClick();
		// The refusal toast is checked right after the click, without waiting, so it must be shown
		// without a server round trip.
		assertEquals("不能重复点赞", ShadowToast.getTextOfLatestToast());

		// seeded as collected: the first tap removes it, the second collects it again
		ImageView star = (ImageView) a.findViewById(R.id.top_details_collect_image);
		a.findViewById(R.id.top_details_collect).performClick();
		// The star's drawable resource shows the collect state; waiting on it covers the request's
		// round trip.
		waitUntil("uncollected", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.top_left_drawer_collect_bg);
		assertFalse(server.marked("enshrine", uid, 1));
		a.findViewById(R.id.top_details_collect).performClick();
		waitUntil("collected", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.top_news_collected);
		assertTrue(server.marked("enshrine", uid, 1));

		a.findViewById(R.id.top_details_comment).performClick();
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pop_main_comment_btn).performClick();
		assertEquals(" 评论不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		((TextView) pop.getContentView().findViewById(R.id.pop_main_edittext)).setText("写得真好");
		pop.getContentView().findViewById(R.id.pop_main_comment_btn).performClick();
		// A valid comment closes the popup at once, before the reply is in.
		assertFalse(pop.isShowing());
		waitUntil("new comment", () -> "写得真好".equals(text(comments.getView(0, null, list), R.id.top_news_details_item_content)));
		assertEquals("写得真好", server.comments(1).get(0));
		holdRequests();
		// Both drags happen while requests are held. A count of 8 afterwards means 5 + 3, so only
		// one extra page was fetched.
		dragToEnd((PullToRefreshListView) a.findViewById(R.id.top_details_comment_listview));
		dragToEnd((PullToRefreshListView) a.findViewById(R.id.top_details_comment_listview));
		releaseRequests();
		assertEquals(8, comments.getCount());
		assertEquals("说得好", text(comments.getView(7, null, list), R.id.top_news_details_item_content));

		a.findViewById(R.id.top_details_font).performClick();
		View fonts = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		// The fourth size button selects LARGEST, which is applied to the WebView settings when OK
		// is tapped.
		fonts.findViewById(R.id.pop_font_main_btn4).performClick();
		fonts.findViewById(R.id.pop_font_main_ok_btn).performClick();
		assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());

		a.findViewById(R.id.top_details_share).performClick();
		// Item 0 of the share dialog starts a chooser that wraps a SEND intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(dto.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the title, a space, then the article page URL.
		assertEquals(dto.getTitle() + " " + base + "page/1.html", send.getStringExtra(Intent.EXTRA_TEXT));

		head.findViewById(R.id.top_details_from_web).performClick();
		Intent source = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), source.getComponent().getClassName());
		// The source button opens the source site's page in WebActivity, not the article page.
		assertEquals(base + "site/xinhua.html", source.getStringExtra("web_url"));

		// the page finishes loading
		shadowOf(web).getWebViewClient().onPageFinished(web, base + "page/1.html");
		// The recommendation list is filled only after the page-finished callback above.
		ListView rec = (ListView) head.findViewById(R.id.top_details_recommend_listview);
		waitUntil("recommendations", () -> rec.getAdapter().getCount() == 4);
		View row = rec.getAdapter().getView(0, null, rec);
		// The first recommendation is news 13; server.news(13, null) gives its JSON without any
		// user's marks.
		assertEquals(server.news(13, null).getString("title"), text(row, R.id.top_item_recommend_textView));
		rec.performItemClick(row, 0, 0);
		// Clicking the row starts a second details screen, for news 13, whose WebView must load
		// page/13.html.
		TopNewsDetailsActivity b = next(a, TopNewsDetailsActivity.class);
		WebView web2 = (WebView) listOf(b).getAdapter().getView(0, null, listOf(b)).findViewById(R.id.top_details_webview);
		waitUntil("second page", () -> (base + "page/13.html").equals(shadowOf(web2).getLastLoadedUrl()));

		// Back: a plain news just closes, a pushed one opens the home screen
		back(b);
		assertTrue(b.isFinishing());
		// b was opened from a recommendation, not a push, so Back just finishes it.
		assertNull(shadowOf(b).getNextStartedActivity());
		back(a);
		assertTrue(a.isFinishing());
		// a carries tag1 "push", so Back also starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.top_details_comment_listview)).getRefreshableView();
	}

	private static void back(Activity a) {
		// Only ACTION_DOWN is dispatched; the test expects that alone to finish the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
