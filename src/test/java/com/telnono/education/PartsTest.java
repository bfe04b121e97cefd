/*
 * Tests parts on their own, each on a bare Activity from activity(). It checks the photo row
 * adapter's like, tread and collect buttons against the test server, and that ImageShowViewPager
 * pages only while its current TouchImageView is not zoomed. It also covers the loading and
 * waiting dialogs, UiUtils' activity list and double-click check, DesUtil, SignUtils and TopLog.
 * swipeLeft and pinchOut build their touch streams by hand with MotionEvent.obtain.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnono.education.adapter.TopNewsPhotoAdapter;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.tool.DesUtil;
import com.telnono.education.tool.JsonAPI;
import com.telnono.education.tool.SignUtils;
import com.telnono.education.tool.TopLog;
import com.telnono.education.tool.UiUtils;
import com.telnono.education.view.imageshow.ImageShowViewPager;
import com.telnono.education.view.imageshow.TouchImageView;
import com.telnono.education.widgets.TopDialogLoading;
import com.telnono.education.widgets.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PartsTest extends AppTestBase {

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void photoAdapterRowsLikeTreadAndCollect() throws Exception {
		String uid = logIn().getString("uid");
		// JSON for news 1 and 2 as the logged-in user sees them, parsed into DTOs as the list
		// screens do.
		ArrayList<NewslistDto> list = JsonAPI.jsonToList(NewslistDto.class,
				new JSONArray().put(server.news(1, uid)).put(server.news(2, uid)));
		TopNewsPhotoAdapter adapter = new TopNewsPhotoAdapter(activity(), list);
		// Null parents are enough here because the rows are only read and clicked, never laid out.
		View r0 = adapter.getView(0, null, null), r1 = adapter.getView(1, null, null);
		assertEquals(list.get(1).getTitle(), text(r1, R.id.top_news_photo_item_title));
		r0.findViewById(R.id.top_news_photo_item_tread_btn).performClick();
		waitForToast("成功踩踩");
		assertEquals(2, server.news(1, uid).getInt("tread"));
		assertEquals(3, server.news(1, uid).getInt("top"));
		assertEquals("2", text(r0, R.id.top_news_photo_item_tread_num));
		assertEquals(R.drawable.top_image_unlike, icon(r0, R.id.top_news_photo_item_tread_btn));
		r1.findViewById(R.id.top_news_photo_item_top_btn).performClick();
		waitForToast("成功点赞");
		assertEquals(7, server.news(2, uid).getInt("top"));
		assertEquals("7", text(r1, R.id.top_news_photo_item_top_num));
		// A newly built row for item 1 also shows 7, so the like was written into the DTO list,
		// not just the view.
		assertEquals("7", text(adapter.getView(1, null, null), R.id.top_news_photo_item_top_num));
		r1.findViewById(R.id.top_news_photo_item_enshrine).performClick();
		waitForToast("收藏成功");
		assertTrue(server.marked("enshrine", uid, 2));
		assertEquals(R.drawable.top_news_collected, icon(adapter.getView(1, null, null), R.id.top_news_photo_item_enshrine));
		// row 1's view reused for row 0, which is not liked
		assertEquals(R.drawable.top_like_n_bg, icon(adapter.getView(0, r1, null), R.id.top_news_photo_item_top_btn));
		r0.findViewById(R.id.top_news_photo_item_tread_btn).performClick();
		waitForToast("不能重复点踩");
		// The repeated tread is refused, and the server count stays at 2.
		assertEquals(2, server.news(1, uid).getInt("tread"));
	}

	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void imagePagerPagesOnlyWhileNotZoomed() {
		Activity a = activity();
		ImageShowViewPager pager = new ImageShowViewPager(a);
		TouchImageView[] images = new TouchImageView[3];
		for (int i = 0; i < 3; i++) {
			images[i] = new TouchImageView(a);
			// Each image gets a 100x100 bitmap so it has content to zoom.
			images[i].setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		}
		// A minimal adapter in which each page is its TouchImageView itself, added on instantiate
		// and removed on destroy.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public Object instantiateItem(ViewGroup c, int i) { c.addView(images[i]); return images[i]; }
			public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
		});
		a.setContentView(pager);
		// Idling the main looper runs the first layout, so the pages exist before any touch.
		shadowOf(a.getMainLooper()).idle();
		// The pager reads mCurrentView for the image on show, so it is set by hand before each
		// gesture.
		pager.mCurrentView = images[0];
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		pager.mCurrentView = images[1];
		advance(1000);
		// advance(1000) runs the settle time out, so the zoom gesture starts on a page at rest.
		pager.computeScroll(); // two frames: the page reaches its place and stops settling
		pager.computeScroll();
		pinchOut(pager);
		assertEquals(1, pager.getCurrentItem());
		// Once zoomed, the image refuses pager scrolling and sits at neither edge, so the next
		// swipe stays on page 1.
		assertFalse(images[1].pagerCanScroll());
		assertFalse(images[1].onLeftSide || images[1].onRightSide);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
	}

	private static void swipeLeft(View v) {
		// x runs 300, 260, 220, 180, then the up at 180: 120 px to the left at y 200, with events
		// 10 ms apart.
		float[] xs = { 300, 260, 220, 180, 180 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 200, 0));
		}
	}

	/** Two fingers spreading sideways from 180 to 480 px apart. */
	private static void pinchOut(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, 200, 0));
		float[] spans = { 180, 240, 480, 480 };
		// Pointer index 1 is shifted into the action, so these events put the second finger down
		// and lift it again.
		int[] actions = { MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT };
		for (int i = 0; i < spans.length; i++) {
			MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			for (int p = 0; p < 2; p++) {
				pp[p].id = p;
				pp[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
				// The fingers sit at 160 ± span/2. A span of 180 puts them at 70 and 250, the
				// first matching the opening DOWN at 70; a span of 480 puts them at -80 and 400.
				pc[p].x = 160 + (p == 0 ? -spans[i] : spans[i]) / 2;
				pc[p].y = 200;
			}
			// Each event carries both pointers; the two 1s are the x and y precision.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10 + i * 10, actions[i], 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 400, 200, 0));
	}

	@Test
	public void dialogsAndTools() throws Exception {
		Activity a = activity();
		TopDialogLoading loading = new TopDialogLoading(a);
		loading.show();
		// The dialog's content is the spinner image, which must be animating once the dialog is
		// shown.
		ImageView spinner = (ImageView) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(spinner.getAnimation());
		// Back is consumed (returns true) and closes the dialog, which can still be shown again
		// afterwards.
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(loading.isShowing());
		loading.show();
		assertTrue(loading.isShowing());

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WaitingDialog waiting = new WaitingDialog(host);
		WaitingDialog.showWaitingDialog(waiting);
		waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(waiting.isShowing());
		// Back on the waiting dialog closes it and also finishes the host activity.
		assertTrue(host.isFinishing());

		Activity b = activity();
		UiUtils.createActivity(a);
		UiUtils.createActivity(a);
		UiUtils.createActivity(b);
		// a is registered twice but counted once, so each activity appears in the list only once.
		assertEquals(2, UiUtils.getActivityCount());
		UiUtils.finishAllALiveAcitity();
		assertTrue(a.isFinishing() && b.isFinishing());
		assertEquals(0, UiUtils.getActivityCount());
		// Waits up to 2 s for a call that is not a fast double click; a second call 5 ms later
		// must then count as one.
		for (long end = System.currentTimeMillis() + 2000; UiUtils.isFastDoubleClick() && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		Thread.sleep(5);
		assertTrue(UiUtils.isFastDoubleClick());

		String cipher = DesUtil.encode(PASSWORD);
		// The encrypted test password equals what the server stores for the test user and is
		// upper-case hex.
		assertEquals(server.user(PHONE).getString("password"), cipher);
		assertTrue(cipher.matches("[0-9A-F]+"));
		assertEquals("新闻 news", DesUtil.decode(DesUtil.encode("新闻 news")));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("b", "2");
		params.put("a", "1");
		// The parameters are sorted by key and joined as "a=1&b=2". ID and APPSERCRET are
		// appended, and the middle 16 hex digits (8 to 24) of the MD5 are kept.
		String sign = SignUtils.stringToMD5("a=1&b=2" + SignUtils.ID + SignUtils.APPSERCRET).substring(8, 24);
		assertEquals(sign, SignUtils.getSignature(a, params));
		// The string form gives the same result, so its pairs are sorted too.
		assertEquals(sign, SignUtils.getSignature(a, "b=2&a=1"));
		// The well-known MD5 of "abc", in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.stringToMD5("abc"));
		// The callback signature hashes the text as given, with the same ID and APPSERCRET
		// appended and the same 8-to-24 cut.
		assertEquals(SignUtils.stringToMD5("m" + SignUtils.ID + SignUtils.APPSERCRET).substring(8, 24),
				SignUtils.getCallbackSignature(a, "m"));

		ShadowLog.reset();
		TopLog.setDebug(false);
		TopLog.d("hidden");
		// With debug off, nothing is logged under the package tag.
		assertTrue(ShadowLog.getLogsForTag("com.telnono.education").isEmpty());
		TopLog.setDebug(true);
		TopLog.d("shown");
		TopLog.i("info");
		TopLog.setDebug(false);
		// d prefixes "LOG:[number:file:line]:" and names the calling file; i prefixes
		// "HDLOG:[...]:".
		assertTrue(ShadowLog.getLogsForTag("com.telnono.education").get(0).msg.matches("LOG:\\[\\d+:PartsTest.java:\\d+\\]:shown"));
		assertTrue(ShadowLog.getLogsForTag("com.telnono.education").get(1).msg.matches("HDLOG:\\[.*\\]:info"));
	}
}
