/*
 * Opens the favourites screen from the drawer of a MainActivity whose profile logIn stored, and
 * checks the three collected items the server returns. One item opens WebActivity with the
 * server's content_html, another opens the details screen, and a long press asks before deleting.
 * row scrolls an item into view and returns its child view. longPress sends a down/up touch pair
 * held across the long-press timeout on the virtual clock, then returns the confirmation dialog.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.telnono.education.bean.NewslistDto;
import com.telnono.education.view.collect.CollectActivity;
import com.telnono.education.view.news.TopNewsDetailsActivity;
import com.telnono.education.view.news.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CollectTest extends AppTestBase {

	@Test
	public void collectionsOpenByTypeAndLongPressRemoves() throws Exception {
		logIn();
		MainActivity main = start(MainActivity.class, null);
		waitUntil("drawer", () -> main.side_drawer != null);
		main.side_drawer.findViewById(R.id.top_left_drawer_favorite_btn).performClick();
		CollectActivity c = next(main, CollectActivity.class);
		ListView list = (ListView) c.findViewById(R.id.top_collect_listview);
		waitUntil("collections", () -> list.getCount() == 3);
		assertEquals("图说：乡村教育的十年变化", text(list.getChildAt(0), R.id.top_item_title));
		assertEquals("全国教育信息化工作会议召开", text(list.getChildAt(1), R.id.top_item_title));

		// performItemClick needs the row's view. The index is passed as both position and id.
		list.performItemClick(row(list, 1), 1, 1);
		Intent web = shadowOf(c).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.news(4, "1").getString("content_html"), web.getStringExtra("web_url"));
		list.performItemClick(row(list, 2), 2, 2);
		Intent details = shadowOf(c).getNextStartedActivity();
		assertEquals(TopNewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, ((NewslistDto) details.getSerializableExtra("news_list")).getId());

		// Cancelling keeps all three items. Confirming deletes row 0 after the server answers.
		longPress(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, list.getCount());
		longPress(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertEquals(2, list.getCount());
		assertEquals("全国教育信息化工作会议召开", ((NewslistDto) list.getItemAtPosition(0)).getTitle());
		// The server no longer marks news 6 but still marks news 4.
		assertFalse(server.marked("enshrine", "1", 6));
		assertTrue(server.marked("enshrine", "1", 4));
	}

	private static View row(ListView list, int position) {
		list.setSelection(position);
		// setSelection only schedules the scroll, so the wait lasts until layout puts the position
		// between the first and last visible rows. The index is then turned into a child index.
		waitUntil("row " + position, () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static AlertDialog longPress(ListView list, int position) {
		View row = row(list, position);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap and long-press timeouts, plus a margin, fires the long press before
		// ACTION_UP.
		advance(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		advance(50);
		// The long press must not also count as a click, so no activity starts.
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("确定要删除吗？", shadowOf(d).getMessage().toString());
		return d;
	}
}
