/*
 * Drives the account screens end to end against the local server: login, registration with a sent
 * code, password reset by code, and password change from the drawer. Each test types into fields
 * and clicks buttons. It then checks the latest toast, the activity started next, what
 * SPUserInfoUtil stored, and what the server now holds for the phone. Refusals made before any
 * request are checked at once. Results that need a server answer go through waitForToast or
 * waitUntil, which idle the main looper until the answer is delivered.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telnono.education.tool.DesUtil;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.AlterPasswordActivity;
import com.telnono.education.view.account.CompleteUserInfoActivity;
import com.telnono.education.view.account.ForgetActivity;
import com.telnono.education.view.account.ForgetUpdatePasswordActvity;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.account.ProtocolActivity;
import com.telnono.education.view.account.RegisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Reads the password the server stores for a phone. A JSON error becomes a test failure.
	 */
	private String password(String phone) {
		try {
			return server.user(phone).getString("password");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Consumes the next started intent from the shadow, so each call checks one start. A missing
	 * intent compares null with the expected name and fails showing both.
	 */
	private static void assertOpened(Activity from, Class<?> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyAndWrongThenStoresProfile() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_login_login);
		// Empty fields are refused before any request, so the toast is already there without
		// waiting.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone_edit, "13900000009");
		click(login, R.id.btn_login_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_edit, PASSWORD);
		click(login, R.id.btn_login_login);
		// An unknown phone does reach the server, so the test waits for its answer.
		waitForToast("该手机号未注册");
		// a request that fails on the way ends the wait as well
		System.setProperty("focusapi.url", server.baseUrl() + "gone/");
		click(login, R.id.btn_login_login);
		waitForToast("not found: gone/user/login");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Restores the working base URL for the rest of the test.
		System.setProperty("focusapi.url", server.baseUrl());
		((CheckBox) login.findViewById(R.id.btn_login_remember)).setChecked(true);
		type(login, R.id.login_phone_edit, PHONE);
		type(login, R.id.login_password_edit, "111111");
		click(login, R.id.btn_login_login);
		// With remember ticked, phone and password are stored as typed at click time, before the
		// answer arrives, even though this password is wrong.
		assertEquals("111111", SPUserInfoUtil.getPassword(app()));
		assertEquals(PHONE, SPUserInfoUtil.getPhone(app()));
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		// A refused login stores no uid.
		assertEquals(null, SPUserInfoUtil.getUid(app()));

		type(login, R.id.login_password_edit, PASSWORD);
		click(login, R.id.btn_login_login);
		// Success finishes LoginActivity and starts MainActivity.
		waitUntil("login", login::isFinishing);
		assertOpened(login, MainActivity.class);
		JSONObject u = server.user(PHONE);
		assertEquals(u.getString("uid"), SPUserInfoUtil.getUid(app()));
		assertEquals("小明", SPUserInfoUtil.getNickName(app()));
		assertEquals("北京", SPUserInfoUtil.getLocation(app()));
		// After success, the stored password is the server's stored form rather than the typed
		// text.
		assertEquals(u.getString("password"), SPUserInfoUtil.getPassword(app()));

		// without the box ticked, a login keeps no password
		SPUserInfoUtil.setPassword(app(), "");
		// A fresh LoginActivity keeps the box ticked above from carrying over. The password was
		// cleared just before, so the empty result shows that nothing was written.
		LoginActivity plain = start(LoginActivity.class, null);
		type(plain, R.id.login_phone_edit, PHONE);
		type(plain, R.id.login_password_edit, PASSWORD);
		click(plain, R.id.btn_login_login);
		waitUntil("login", plain::isFinishing);
		assertEquals("", SPUserInfoUtil.getPassword(app()));
	}

	@Test
	public void registerSendsCodeChecksProtocolAndCode() throws Exception {
		String phone = "13900000003";
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_login_register);
		// next builds the activity from the intent that the previous activity started.
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.btn_register_protocol);
		ProtocolActivity protocol = next(reg, ProtocolActivity.class);
		WebView web = (WebView) protocol.findViewById(R.id.top_protocol_webview);
		// The protocol page is loaded from the server's base URL.
		assertEquals(server.baseUrl() + "protocol.jsp", shadowOf(web).getLastLoadedUrl());

		Button code = (Button) reg.findViewById(R.id.btn_register_code);
		click(reg, R.id.btn_register_code);
		// Without a phone, no code is requested.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_phone_edit, phone);
		click(reg, R.id.btn_register_code);
		waitForToast("发送成功");
		assertFalse(code.isEnabled());
		// After a send, the button counts down on the main looper's virtual clock. It reads 60 at
		// once and 30 after 30 s. Past 61 s it is enabled again with its original label.
		assertEquals("重新获取 60 秒", code.getText().toString());
		advance(30000);
		assertEquals("重新获取 30 秒", code.getText().toString());
		advance(31000);
		assertTrue(code.isEnabled());
		assertEquals(reg.getString(R.string.top_register_str9), code.getText().toString());
		// The server records the last code sent to each phone, and the test reads it to type a
		// right code and a wrong one.
		String sent = server.lastCode(phone);
		assertNotNull(sent);

		type(reg, R.id.register_password_edit, "abc123");
		// Picks a code that surely differs from the one sent.
		type(reg, R.id.register_code_edit, "000000".equals(sent) ? "111111" : "000000");
		CheckBox agree = (CheckBox) reg.findViewById(R.id.btn_register_checkbox);
		agree.setChecked(false);
		// With the agreement box unticked, registration stops before the code is checked.
		click(reg, R.id.btn_register_reg);
		assertEquals("请勾选注册协议", ShadowToast.getTextOfLatestToast());
		agree.setChecked(true);
		click(reg, R.id.btn_register_reg);
		waitForToast("验证码错误");
		// A wrong code creates no user on the server.
		assertEquals(null, server.user(phone));

		type(reg, R.id.register_code_edit, sent);
		click(reg, R.id.btn_register_reg);
		waitForToast("注册成功");
		assertOpened(reg, CompleteUserInfoActivity.class);
		// The server keeps the DesUtil-encoded form of the typed password.
		assertEquals(DesUtil.encode("abc123"), password(phone));
		assertEquals(server.user(phone).getString("uid"), SPUserInfoUtil.getUid(app()));
		assertEquals(phone, SPUserInfoUtil.getPhone(app()));
	}

	@Test
	public void forgetPasswordValidatesCodeAndSetsNewPassword() throws Exception {
		String phone = "13800000002";
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_login_forget);
		ForgetActivity forget = next(login, ForgetActivity.class);
		type(forget, R.id.forget_phone_edit, phone);
		click(forget, R.id.btn_forget_next);
		// Next with no code is refused on the device.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// The code goes to the phone already typed.
		click(forget, R.id.btn_forget_code);
		waitForToast("发送成功");
		assertFalse(forget.findViewById(R.id.btn_forget_code).isEnabled());
		String sent = server.lastCode(phone);
		type(forget, R.id.forget_code_edit, "000000".equals(sent) ? "111111" : "000000");
		click(forget, R.id.btn_forget_next);
		waitForToast("验证码错误");
		assertFalse(forget.isFinishing());
		type(forget, R.id.forget_code_edit, sent);
		click(forget, R.id.btn_forget_next);
		// A right code finishes ForgetActivity and starts the update screen, which next checks.
		waitUntil("validated", forget::isFinishing);

		ForgetUpdatePasswordActvity update = next(forget, ForgetUpdatePasswordActvity.class);
		type(update, R.id.forget_new_password_edit, "newpass1");
		type(update, R.id.forget_new_password_c_edit, "newpass2");
		click(update, R.id.btn_forget_ok);
		// Different entries are refused before any request.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(update, R.id.forget_new_password_c_edit, "newpass1");
		click(update, R.id.btn_forget_ok);
		waitForToast("修改成功");
		assertOpened(update, MainActivity.class);
		String stored = password(phone);
		assertEquals(DesUtil.encode("newpass1"), stored);
		// The new encoded password is also stored on the device.
		assertEquals(stored, SPUserInfoUtil.getPassword(app()));
		// the code is used up: a second reset with it is refused, and the user is told
		ForgetUpdatePasswordActvity stale = start(ForgetUpdatePasswordActvity.class, new Intent(app(),
				ForgetUpdatePasswordActvity.class).putExtra("phone", phone).putExtra("phone_code", sent));
		type(stale, R.id.forget_new_password_edit, "newpass3");
		type(stale, R.id.forget_new_password_c_edit, "newpass3");
		click(stale, R.id.btn_forget_ok);
		waitForToast("验证码错误");
		assertFalse(stale.isFinishing());

		LoginActivity again = start(LoginActivity.class, null);
		type(again, R.id.login_phone_edit, phone);
		type(again, R.id.login_password_edit, "newpass1");
		click(again, R.id.btn_login_login);
		// A login with the new password must succeed, which proves the server took it.
		waitUntil("login with new password", again::isFinishing);
	}

	@Test
	public void alterPasswordRefusesMismatchThenServerTakesIt() throws Exception {
		// Skips LoginActivity by storing the seeded user's profile directly.
		logIn();
		MainActivity main = start(MainActivity.class, null);
		// The side drawer is set up after start, so the test waits until the field is set.
		waitUntil("drawer", () -> main.side_drawer != null);
		main.side_drawer.findViewById(R.id.top_left_drawer_password_btn).performClick();
		AlterPasswordActivity alter = next(main, AlterPasswordActivity.class);
		type(alter, R.id.update_password_old_edit, PASSWORD);
		type(alter, R.id.update_password_new_edit, "secret9");
		type(alter, R.id.update_password_affirm_edit, "secret8");
		click(alter, R.id.update_password_ok);
		// A mismatch is refused on the device.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(alter.isFinishing());
		type(alter, R.id.update_password_affirm_edit, "secret9");
		// With matching new entries, the wrong old password reaches the server and is refused
		// there.
		type(alter, R.id.update_password_old_edit, "wrong1");
		click(alter, R.id.update_password_ok);
		waitForToast("原密码错误");
		assertFalse(alter.isFinishing());
		type(alter, R.id.update_password_old_edit, PASSWORD);
		click(alter, R.id.update_password_ok);
		waitForToast("修改成功");
		// Success finishes the screen, and the server keeps the encoded new password.
		assertTrue(alter.isFinishing());
		assertEquals(DesUtil.encode("secret9"), password(PHONE));
	}
}
