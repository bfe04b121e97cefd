/*
 * Checks three app pieces under Robolectric: JsonAPI mapping JSON into bean objects,
 * TopHttpRequest signing each request on its own, and the states of the PullToRefreshListView
 * widget. The request test pauses outgoing requests with holdRequests, so both calls are prepared
 * before either is sent, then compares the server's answers in order. The widget test moves the
 * list with setSelection plus looper idling and with synthetic touch events, and counts listener
 * calls in a small array.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telnono.education.bean.NewsDetailsDto;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.JsonAPI;
import com.telnono.education.widgets.pullrefresh.PullToRefreshBase;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTestBase {

	@Test
	public void jsonApiFillsSuperclassFieldsAndNumericStrings() throws Exception {
		// Per the test's name some of these fields live in a superclass; "7" as a string must
		// become the int 7, "x" in an int field becomes 0 rather than failing, and "0" stays a
		// string for is_top.
		NewsDetailsDto d = JsonAPI.jsonToObject(NewsDetailsDto.class, new JSONObject()
				.put("id", "7").put("title", "T").put("top", 12).put("tread", "x").put("is_top", "0"));
		assertEquals(7, d.getId());
		assertEquals("T", d.getTitle());
		assertEquals(12, d.getTop());
		assertEquals(0, d.getTread());
		assertEquals("0", d.getIs_top());
		// A key absent from the JSON leaves its field null.
		assertNull(d.getSource());
		// Lists map element by element; the id comes once as a number and once as a numeric
		// string, and the second must still give the int 2.
		ArrayList<NewslistDto> l = JsonAPI.jsonToList(NewslistDto.class,
				new JSONArray().put(new JSONObject().put("id", 1)).put(new JSONObject().put("id", "2")));
		assertEquals(2, l.get(1).getId());
	}

	@Test
	public void eachRequestIsSentWithItsOwnSignature() throws Exception {
		String uid = logIn().getString("uid");
		List<String> answers = new ArrayList<String>();
		// Results and failure messages go into one list, so both the order of the answers and any
		// rejected signature show in the final comparison.
		TopHttpRequest.OnRequestListener<String> listener = new TopHttpRequest.OnRequestListener<String>() {
			public void onStart() { }
			public void onSuccess(int statusCode, String result) { answers.add(result); }
			public void onFailed(int statusCode, String msg) { answers.add(msg); }
		};
		holdRequests(); // both are signed before either goes out
		// Two endpoints with different news ids; each must carry a signature of its own
		// parameters, since one made for the other call's parameters would not match and its
		// answer would be a failure message.
		TopHttpRequest.TopNewsTop(app(), "20", uid, listener);
		TopHttpRequest.TopNewsTread(app(), "19", uid, listener);
		releaseRequests();
		// The like answer must come first and the tread answer second, the order in which the
		// calls were made.
		assertEquals(Arrays.asList("点赞成功", "踩成功"), answers);
	}

	@Test
	public void pullToRefreshStates() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView ptr = new PullToRefreshListView(a, null);
		ListView list = ptr.getRefreshableView();
		// Fifty rows make the list long enough that row 20 is away from the top and row 49 is its
		// end.
		String[] rows = new String[50];
		java.util.Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, rows));
		// calls[0] counts pull-down refreshes and calls[1] pull-up loads.
		int[] calls = new int[2];
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) { calls[0]++; }
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) { calls[1]++; }
		});
		ptr.setScrollLoadEnabled(true);
		a.setContentView(ptr);
		// The header is taken as the widget's first child before any pull, so its layout params
		// can be watched.
		View header = ptr.getChildAt(0);
		// With row 20 selected the list is not at its top, so a pull down must not refresh.
		scrollTo(list, 20);
		pullDown(ptr);
		assertEquals(0, calls[0]);
		// Back at row 0 the same gesture gives exactly one refresh, a header with positive height
		// and the loading hint.
		scrollTo(list, 0);
		pullDown(ptr);
		assertEquals(1, calls[0]);
		assertTrue(header.getLayoutParams().height > 0);
		assertEquals(a.getString(R.string.pull_to_refresh_header_hint_loading),
				text(header, R.id.pull_to_refresh_header_hint_textview));
		// Completing the refresh collapses the header to height 0.
		ptr.onPullDownRefreshComplete();
		assertEquals(0, header.getLayoutParams().height);
		// Selecting the last row counts as reaching the end and starts one pull-up load without
		// any touch.
		scrollTo(list, 49);
		assertEquals(1, calls[1]);
		ptr.onPullUpRefreshComplete();
		// Once the load completes and no more data is set, the footer stays visible with the
		// no-more-data text, and scrolling away and back to the end loads nothing more: the count
		// stays 1.
		ptr.setHasMoreData(false);
		assertEquals(View.VISIBLE, list.findViewById(R.id.pull_to_load_footer_content).getVisibility());
		assertEquals(a.getString(R.string.pull_to_refresh_no_more_data), text(list, R.id.pull_to_load_footer_hint_textview));
		scrollTo(list, 0);
		scrollTo(list, 49);
		assertEquals(1, calls[1]);
	}

	/**
	 * setSelection takes effect through posted layout and scroll work; idling the main looper runs
	 * it so the widget sees the new position before the test checks.
	 */
	private static void scrollTo(ListView list, int row) {
		list.setSelection(row);
		shadowOf(list.getContext().getMainLooper()).idle();
	}

	/**
	 * A drag at x 50 from y 50 to y 300, that is 250 pixels down over 20 ms, sent to the widget
	 * itself so its own touch handling sees the pull.
	 */
	private static void pullDown(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
	}
}
