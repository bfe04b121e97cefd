/*
 * Gives each test a fresh server on a free port and routes the app's HTTP client through a thread
 * pool that the test owns, so requests can be awaited, held and released. Some helpers idle the
 * Robolectric main looper in real time, for answers that come from pool threads (waitUntil,
 * waitForToast). advance instead moves the looper's virtual clock, for delayed posts. stopServer
 * undoes setup in order: release held requests, drain the pool, stop the server, then reset shared
 * singletons and system properties.
 */
package com.telnono.education;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.education.http.AsyncHttpUtils;
import com.telnono.education.server.FocusApiServer;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the FocusAPI replacement on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Seeded users (stubs/server/focusapi-seed.json). */
	protected static final String PHONE = "13800000001", PASSWORD = "123456";

	protected FocusApiServer server;
	private ThreadPoolExecutor requests;
	/**
	 * Starts already open (count 0), so stopServer's countDown does nothing when no hold was
	 * taken.
	 */
	private CountDownLatch held = new CountDownLatch(0);

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, and the app takes its base URL from the system
		// property.
		server = FocusApiServer.start(0);
		System.setProperty("focusapi.url", server.baseUrl());
		// The cast lets the same field later hold the single-thread executor that holdRequests
		// makes.
		requests = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		AsyncHttpUtils.getClient().setThreadPool(requests);
	}

	/** Lets the test's requests end before the server goes, so that none answers into the next test. */
	@After
	public void stopServer() throws Exception {
		// Released first, or a held pool's blocker would keep awaitTermination waiting the full 10
		// s.
		held.countDown();
		requests.shutdown();
		requests.awaitTermination(10, TimeUnit.SECONDS);
		server.stop();
		ShadowAsyncHttpResponseHandler.reset();
		// ImageLoader is a process-wide singleton and would keep its memory cache into the next
		// test.
		ImageLoader.getInstance().destroy();
		System.clearProperty("focusapi.url");
		System.clearProperty("stub.location.city");
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper in real time until the condition holds (10 s at most). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs posted main-thread work, then sleeps briefly so pool threads get real time to
			// answer.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// fail throws, so callers carry on only when the condition held.
		fail("timed out waiting for " + what);
	}

	/** From now on the app's requests wait, in one queue, until releaseRequests(). */
	protected void holdRequests() {
		// The blocker captures this local latch, so a later holdRequests that replaces the field
		// leaves it alone.
		CountDownLatch held = this.held = new CountDownLatch(1);
		// Requests already running on the old pool finish. New ones go to the queue below.
		requests.shutdown();
		// One thread with an unbounded queue runs tasks strictly in order, so the blocker queued
		// first stops every later request.
		requests = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		requests.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		AsyncHttpUtils.getClient().setThreadPool(requests);
	}

	/** Lets the held requests run and delivers all their answers (the queue runs them in order). */
	protected void releaseRequests() throws Exception {
		held.countDown();
		// An empty task queued last completes only after all earlier ones, so get returns once
		// every held request has run. The idle then delivers their answers.
		requests.submit(() -> { }).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's clock forward, for delayed posts. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Drags the list to its last row as a finger does: the scroll starts, reaches the end and stops. */
	protected static void dragToEnd(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The target is the last data row, skipping the footer row.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// Runs the posted layout, which reports the scroll to onScroll.
		advance(100);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Stores the seeded user's profile as a login does. */
	protected JSONObject logIn() throws Exception {
		JSONObject u = server.user(PHONE);
		SPUserInfoUtil.setUid(app(), u.getString("uid"));
		SPUserInfoUtil.setPhone(app(), PHONE);
		SPUserInfoUtil.setNickName(app(), u.optString("nickname"));
		return u;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the given one started, built and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Consumes the intent. A missing or different activity fails and shows what was started.
		if (i == null || !type.getName().equals(i.getComponent().getClassName()))
			fail("expected " + type.getSimpleName() + " to start, got " + i);
		return start(type, i);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
