/*
 * Builds MainActivity against an external server and polls in real time until the news list holds
 * a data row. It then prints the ViewPager's page titles and the news items, and draws the decor
 * view into a bitmap saved as PNG. The loop and the checks after it read the same list and pager,
 * so the output reflects whatever had arrived when polling stopped.
 */
package com.telnono.education;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telnono.education.bean.NewslistDto;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs MainActivity against the server that -Dfocusapi.url names, prints the
 * channel tabs and the first page's news titles, and writes target/screen.png. Left out of the
 * normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

	@Test
	public void run() throws Exception {
		// No local server is started here, so a missing property fails at once with instructions
		// on how to start one.
		assertNotNull("start the server and pass -Dfocusapi.url=http://127.0.0.1:8080/FocusAPI/", System.getProperty("focusapi.url"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = null;
		// For up to 20 s, each pass runs queued main-thread work, including answers handed over
		// from request threads, and then checks the list. On time-out the loop just ends and the
		// checks below run.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.top_news_main_pullToRefreshListView);
			list = pull == null ? null : pull.getRefreshableView();
			// The adapter counts header and footer rows too. Only a count above them means that a
			// first page of data has arrived.
			if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount())
				break;
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		assertNotNull("no channels arrived", pager.getAdapter());
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) instanceof NewslistDto)
				System.out.println("News: " + ((NewslistDto) items.getItem(i)).getTitle());
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifiers fix.
		// Native graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
