/*
 * Checks the side drawer of MainActivity before and after logging in. While logged out, the
 * account items lead to LoginActivity or a toast, cache cleaning empties the image cache folder,
 * and the push switch stops and resumes push through JPushInterface. drawer() starts a fresh
 * MainActivity each time, so the second half sees the settings left by the first.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telnono.education.view.account.AlterPasswordActivity;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.account.TopUserInfoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTestBase {

	@Test
	public void drawerItemsFollowLoginStateAndSettings() throws Exception {
		MainActivity main = drawer();
		View menu = main.side_drawer;
		menu.findViewById(R.id.top_left_drawer_login_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.top_left_drawer_favorite_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.top_left_drawer_password_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// When the password item is refused, no activity may be started.
		assertNull(shadowOf(main).getNextStartedActivity());

		File cache = StorageUtils.getOwnCacheDirectory(main, "Topeducationnews/Cache");
		// One nested file and one top-level file are written so the cleaning has a subfolder to
		// empty too.
		File img = new File(cache, "a/img.png"), list = new File(cache, "list.json");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), new byte[] { 1, 2 });
		Files.write(list.toPath(), new byte[] { 3 });
		menu.findViewById(R.id.top_left_drawer_clean_btn).performClick();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		// An empty listing means the folder "a" was removed as well, not just the files.
		assertEquals(0, cache.list().length);

		Switch push = (Switch) menu.findViewById(R.id.top_left_drawer_push_btn);
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(main));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(main));
		// The third click leaves push off, which the fresh screen below must show after login.
		push.performClick();

		logIn();
		main = drawer();
		menu = main.side_drawer;
		assertEquals("小明", text(menu, R.id.top_left_drawer_name_text));
		// The switch is read on a newly started screen, so this checks that the off setting was
		// kept.
		assertFalse(((Switch) menu.findViewById(R.id.top_left_drawer_push_btn)).isChecked());
		menu.findViewById(R.id.top_left_drawer_login_layout).performClick();
		assertEquals(TopUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.top_left_drawer_password_btn).performClick();
		assertEquals(AlterPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static MainActivity drawer() {
		MainActivity main = start(MainActivity.class, null);
		// side_drawer may still be null right after start, so the test waits for it before
		// clicking the drawer button.
		waitUntil("drawer", () -> main.side_drawer != null);
		main.findViewById(R.id.top_main_left_drawer_btn).performClick();
		assertTrue(main.side_drawer.isMenuShowing());
		return main;
	}
}
