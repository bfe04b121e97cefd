/*
 * Starts MainActivity with and without a working channel list. With one, the ViewPager gets a page
 * per channel and the city from the location stub is stored. With a broken list URL, the error is
 * shown as a toast, the pager stays empty and the drawer still opens.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.telnono.education.tool.SPUserInfoUtil;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchShowsChannelTabsAndStoresCity() {
		// The city is set through a system property before start so the saved location can be
		// checked afterwards.
		System.setProperty("stub.location.city", "杭州");
		MainActivity main = start(MainActivity.class, null);
		waitUntil("pages", () -> ((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter() != null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("科技", pager.getAdapter().getPageTitle(1));
		assertEquals("杭州", SPUserInfoUtil.getLocation(main));
		main.findViewById(R.id.top_main_left_drawer_btn).performClick();
		assertTrue(main.side_drawer.isMenuShowing());
		main.findViewById(R.id.top_main_left_drawer_btn).performClick();
		assertFalse(main.side_drawer.isMenuShowing());
	}

	@Test
	public void failedChannelListIsShownAndTheDrawerStillOpens() {
		// Pointing the channel API at a path the test server does not serve makes the channel
		// request fail with a not-found message.
		System.setProperty("focusapi.url", server.baseUrl() + "gone/");
		MainActivity main = start(MainActivity.class, null);
		waitForToast("not found: gone/type/list");
		assertEquals(0, ((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter().getCount());
		main.findViewById(R.id.top_main_left_drawer_btn).performClick();
		assertTrue(main.side_drawer.isMenuShowing());
	}
}
