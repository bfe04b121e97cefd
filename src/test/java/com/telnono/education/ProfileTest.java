/*
 * Drives the two profile screens through Robolectric: the form opened after registration and the
 * profile page of a signed-in user. Each test seeds SPUserInfoUtil preferences, starts the
 * activity, clicks views by id, then checks toasts, view text, the local preferences and the user
 * record read back from the test server. completeProfileSavesOrSkips expects the form either to
 * skip to home without saving a nickname, or to reject an empty nickname, take an age from a date
 * picker and then save nickname, age and location both remotely and locally.
 * profileSavesOnBackAndLogsOut expects back to save edits and the finish button to log the user
 * out.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.CompleteUserInfoActivity;
import com.telnono.education.view.account.TopUserInfoActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestBase {

	/**
	 * Looks the id up in the whole window's decor view, so a view anywhere in the activity's
	 * layout is found by the View overload of text.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
	 * checks a start that happened after the previous check; the activity must also have called
	 * finish.
	 */
	private static void assertOpensHome(Activity from) {
		assertEquals(MainActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	@Test
	public void completeProfileSavesOrSkips() throws Exception {
		String phone = "13800000002";
		// what RegisterActivity stores before it opens the form
		SPUserInfoUtil.setUid(app(), "2");
		SPUserInfoUtil.setPhone(app(), phone);
		// The location seeded here is what the form must show in its location field and later send
		// to the server, although the user never edits it.
		SPUserInfoUtil.setLocation(app(), "上海");
		SPUserInfoUtil.setAge(app(), "");
		// The same intent starts two separate instances of the form: the first is used to skip,
		// the second to fill in.
		Intent form = new Intent(app(), CompleteUserInfoActivity.class);
		CompleteUserInfoActivity skipped = start(CompleteUserInfoActivity.class, form);
		// The next button skips: home opens and the server's nickname stays empty, so skipping
		// must save nothing.
		skipped.findViewById(R.id.top_acomplete_user_info_next).performClick();
		assertOpensHome(skipped);
		assertEquals("", server.user(phone).getString("nickname"));

		CompleteUserInfoActivity a = start(CompleteUserInfoActivity.class, form);
		assertEquals("上海", text(a, R.id.top_acomplete_user_info_loction));
		// Finishing with the name still empty must be refused with the empty-nickname toast before
		// any save.
		a.findViewById(R.id.top_acomplete_user_info_finish).performClick();
		waitForToast("昵称不能为空");
		((EditText) a.findViewById(R.id.top_acomplete_user_info_name)).setText("小红");
		// The click opens a DatePickerDialog; idling the main looper runs any work the click
		// posted before getLatestDialog is read.
		a.findViewById(R.id.top_acomplete_user_info_age).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Worked number: the picked year is the current year minus 20 (month index 4, that is May,
		// since Calendar months start at 0, day 1), and the expected age "20" is exactly that year
		// difference.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 20, 4, 1);
		// The positive button applies the date; the second idle lets the resulting age text reach
		// the view before it is read.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20", text(a, R.id.top_acomplete_user_info_age));
		// With a name and an age the second finish passes validation; waiting for the success
		// toast keeps the server reads after the save.
		a.findViewById(R.id.top_acomplete_user_info_finish).performClick();
		waitForToast("成功");
		JSONObject u = server.user(phone);
		assertEquals("小红", u.getString("nickname"));
		assertEquals("20", u.getString("age"));
		assertEquals("上海", u.getString("location"));
		// The saved values must also be copied into the local preferences, read here through the
		// activity as context.
		assertEquals("小红", SPUserInfoUtil.getNickName(a));
		assertEquals("20", SPUserInfoUtil.getAge(a));
		assertOpensHome(a);
	}

	@Test
	public void profileSavesOnBackAndLogsOut() throws Exception {
		// logIn leaves a signed-in user, and the page must open with that user's stored nickname
		// already filled in.
		logIn();
		Intent profile = new Intent(app(), TopUserInfoActivity.class);
		TopUserInfoActivity a = start(TopUserInfoActivity.class, profile);
		EditText name = (EditText) a.findViewById(R.id.top_acomplete_user_info_name);
		assertEquals("小明", name.getText().toString());
		// A name of a single space counts as empty, so back is refused with the same toast as an
		// empty name.
		name.setText(" ");
		a.findViewById(R.id.top_acomplete_user_info_back).performClick();
		waitForToast("昵称不能为空");
		// Back with a valid name and an age typed straight into the age field (an EditText here,
		// not a picker) must save both.
		name.setText("大明");
		((EditText) a.findViewById(R.id.top_acomplete_user_info_age)).setText("30");
		a.findViewById(R.id.top_acomplete_user_info_back).performClick();
		// The save completes later, so the test polls until the stored age changes before checking
		// the nickname locally and both fields on the server.
		waitUntil("profile saved", () -> "30".equals(SPUserInfoUtil.getAge(a)));
		assertEquals("大明", SPUserInfoUtil.getNickName(a));
		assertEquals("大明", server.user(PHONE).getString("nickname"));
		assertEquals("30", server.user(PHONE).getString("age"));
		assertOpensHome(a);

		// A fresh instance must load the saved nickname, so the edit outlived the first activity.
		TopUserInfoActivity again = start(TopUserInfoActivity.class, profile);
		assertEquals("大明", text(again, R.id.top_acomplete_user_info_name));
		// On this screen finish logs out: uid, phone and nickname all read back empty and home
		// opens.
		again.findViewById(R.id.top_acomplete_user_info_finish).performClick();
		assertEquals("", SPUserInfoUtil.getUid(again));
		assertEquals("", SPUserInfoUtil.getPhone(again));
		assertEquals("", SPUserInfoUtil.getNickName(again));
		assertOpensHome(again);
	}
}
