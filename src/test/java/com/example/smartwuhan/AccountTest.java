/*
 * Drives the account screens under Robolectric against the test server's store. Each test opens
 * StartActivity, follows the intent it started into the next screen, types into fields and clicks,
 * then checks GlobalVar, the "userinfo" preferences and the store. Login takes two steps: login()
 * asks for a code and returns once one is stored for the phone and a new toast has appeared, then
 * confirm() submits the code read back from the store. GlobalVar is shared static state, so
 * reset() clears the user fields after each test. Password-changing tests use a fresh user from
 * newUser(), so the seeded user keeps password 123456 for the other tests.
 */
package com.example.smartwuhan;

import static com.example.smartwuhan.Stand.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;

import cn.jpush.android.api.JPushInterface;

import com.bean.RAction;
import com.server.GlobalVar;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Phone and id of the seeded user. The login tests expect the store's seed to hold this user
	 * with password 123456.
	 */
	static final String ZHANG = "13800000001";
	static final String ZHANG_ID = "a1000000-0000-0000-0000-000000000001";
	static final int PORT = Stand.PORT;
	/**
	 * Counts the users made by newUser. It is static and never reset, so each call gives a
	 * distinct phone across tests in one JVM.
	 */
	static int users;

	@After
	public void reset() {
		// Static GlobalVar fields outlive any activity, so without this a user set by one test
		// would still be set in the next. The preferences file is not cleared here.
		GlobalVar.userid = GlobalVar.username = GlobalVar.userImg = GlobalVar.identifiy = GlobalVar.companyid = null;
		GlobalVar.isGuest = false;
	}

	/**
	 * Takes the next intent the application started and fails unless it targets class c. Callers
	 * build the next screen from the returned intent.
	 */
	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Returns a check rather than a value, so until can evaluate it again while background work
	 * finishes.
	 */
	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Compares only against the latest toast. A matching toast that is followed by another one no
	 * longer satisfies the check.
	 */
	static Callable<Boolean> toast(final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * The preferences file the login is saved to. Tests read LOGIN_FLAG, userid and companyid from
	 * it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** A user of this test alone, so password changes touch no other test. */
	static String newUser() throws Exception {
		// For example, the first call gives "1390000" + 1001 = 13900001001, which has eleven
		// digits like the seeded phones.
		String phone = "1390000" + (1000 + ++users);
		// The id acct-<phone> is what the password tests expect in GlobalVar.userid after logging
		// in. The password old1 is where those tests start.
		Store.list("users").add(new JSONObject().put("id", "acct-" + phone).put("phone", phone).put("password", "old1")
				.put("name", "测试" + users).put("img", "").put("companyid", "c-acct").put("identifiy", "i" + phone));
		return phone;
	}

	static StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Opens the login screen from the home screen's user icon and asks for a code. */
	static LoginActivity login(String phone, String password) throws Exception {
		StartActivity s = start();
		// With no user set, the home screen's user icon starts LoginActivity, and next asserts
		// this before the screen is built.
		s.findViewById(R.id.user).performClick();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next(s, LoginActivity.class)).setup().get();
		// Empties the codes list so that the check below can only be met by the code this click
		// requests, not by one left from an earlier login.
		Store.list("codes").removeAll(Store.list("codes"));
		type(l, R.id.userName, phone);
		type(l, R.id.password, password);
		// Counted before the click so that the check can tell a new toast from one shown earlier.
		final int shown = ShadowToast.shownToastCount();
		l.findViewById(R.id.codeTest).performClick();
		final String p = phone;
		until(new Callable<Boolean>() { // the code is stored and its answer shown (验证码已发送)
			public Boolean call() {
				return Store.code(p) != null && ShadowToast.shownToastCount() > shown;
			}
		});
		return l;
	}

	static void confirm(LoginActivity l, String code) {
		type(l, R.id.rand_code, code);
		l.findViewById(R.id.confirm).performClick();
	}

	/**
	 * A full login. The code is read back from the store, and the login screen finishing counts as
	 * success.
	 */
	static void loggedIn(String phone, String password) throws Exception {
		LoginActivity l = login(phone, password);
		confirm(l, Store.code(phone));
		until(finishing(l));
	}

	/**
	 * With a user set, the same user icon starts UserCenterActivity instead of login.
	 */
	static UserCenterActivity userCenter() {
		StartActivity s = start();
		s.findViewById(R.id.user).performClick();
		return Robolectric.buildActivity(UserCenterActivity.class, next(s, UserCenterActivity.class)).setup().get();
	}

	@Test
	public void loginWithCodeAndPasswordSetsAndSavesTheUser() throws Exception {
		LoginActivity l = login(ZHANG, "123456");
		until(toast("验证码已发送"));
		confirm(l, Store.code(ZHANG));
		until(finishing(l));
		assertEquals(ZHANG_ID, GlobalVar.userid);
		assertEquals("张伟", GlobalVar.username);
		// The seeded image path is expected to be prefixed with GlobalVar.serviceip.
		assertEquals(GlobalVar.serviceip + "NpcImg/r1.png", GlobalVar.userImg);
		assertEquals("u1", GlobalVar.identifiy);
		assertEquals("1cd3a9bf-99c8-337c-583e-afd8e8d2edf9", GlobalVar.companyid);
		assertTrue(prefs().getBoolean(GlobalVar.LOGIN_FLAG, false));
		assertEquals(ZHANG_ID, prefs().getString("userid", null));
		assertEquals("1cd3a9bf-99c8-337c-583e-afd8e8d2edf9", prefs().getString("companyid", null));
		// The JPush alias is a static read by reflection. It is checked through until because it
		// is set after the login screen finishes.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "u1".equals(ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
			}
		});
	}

	@Test
	public void wrongCodeOrPasswordIsRefusedAndSetsNothing() throws Exception {
		LoginActivity l = login(ZHANG, "123456");
		String code = Store.code(ZHANG);
		// Picks a code that differs from the real one: 000000, or 000001 when the stored code
		// happens to be 000000.
		confirm(l, code.equals("000000") ? "000001" : "000000");
		until(toast("验证码错误"));
		// Then sends the right code with a wrong password, so each check is shown to refuse on its
		// own.
		type(l, R.id.password, "wrong");
		confirm(l, code);
		until(toast("用户名或密码错误"));
		assertFalse(l.isFinishing());
		assertNull(GlobalVar.userid);
		assertFalse(prefs().getBoolean(GlobalVar.LOGIN_FLAG, false));
	}

	@Test
	public void guestIsRefusedByATab() throws Exception {
		StartActivity s = start();
		s.findViewById(R.id.user).performClick();
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next(s, LoginActivity.class)).setup().get();
		l.findViewById(R.id.guestLogin).performClick();
		assertTrue(l.isFinishing());
		assertTrue(GlobalVar.isGuest);
		// After a guest login, the information tab only toasts and starts nothing, while the user
		// icon still leads to login.
		s.findViewById(R.id.navinformation).performClick();
		assertEquals("访客模式，无法查看此模块", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s.getApplication()).getNextStartedActivity());
		s.findViewById(R.id.user).performClick();
		next(s, LoginActivity.class);
	}

	@Test
	public void nextStartRestoresTheSavedUser() throws Exception {
		loggedIn(ZHANG, "123456");
		// Clears GlobalVar but leaves the preferences, so the user centre must get the user back
		// from the saved preferences.
		reset();
		UserCenterActivity u = userCenter();
		assertEquals(ZHANG_ID, GlobalVar.userid);
		assertEquals("1cd3a9bf-99c8-337c-583e-afd8e8d2edf9", GlobalVar.companyid);
		assertEquals("张伟", ((TextView) u.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void userCenterOpensMyActivitiesMeetingsAndPassword() throws Exception {
		loggedIn(ZHANG, "123456");
		UserCenterActivity u = userCenter();
		u.findViewById(R.id.myaction).performClick();
		Intent i = next(u, RActionActivity.class);
		assertEquals(ZHANG_ID, i.getStringExtra("id"));
		final RActionActivity r = Robolectric.buildActivity(RActionActivity.class, i).setup().get();
		// RActionActivity fills its private actionlist field after loading. Its ids must match, in
		// order, the store's actions whose userid is the seeded user.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(r, "actionlist") != null;
			}
		});
		ArrayList<String> mine = new ArrayList<String>(), shown = new ArrayList<String>();
		for (JSONObject a : Store.list("actions"))
			if (ZHANG_ID.equals(a.optString("userid"))) mine.add(a.optString("id"));
		for (RAction a : ReflectionHelpers.<ArrayList<RAction>>getField(r, "actionlist"))
			shown.add(a.getActionid());
		assertEquals(mine, shown);
		u.findViewById(R.id.changepassword).performClick();
		next(u, ChangePasswordActivity.class);
		u.findViewById(R.id.mymeeting).performClick();
		next(u, ConferenceActivity.class);
	}

	/**
	 * Logs out from a freshly opened user centre. This needs GlobalVar.userid to be set, so that
	 * the user icon leads there.
	 */
	static UserCenterActivity logOut() {
		UserCenterActivity u = userCenter();
		u.findViewById(R.id.out).performClick();
		return u;
	}

	@Test
	public void logOutClearsTheUser() throws Exception {
		loggedIn(ZHANG, "123456");
		UserCenterActivity u = logOut();
		assertTrue(u.isFinishing());
		assertNull(GlobalVar.userid);
		assertNull(GlobalVar.username);
		assertNull(GlobalVar.userImg);
		assertNull(GlobalVar.identifiy);
		assertNull(GlobalVar.companyid);
		// Logging out must empty the whole preferences file. Otherwise a new StartActivity could
		// restore the user.
		assertTrue(prefs().getAll().isEmpty());
		StartActivity s = start();
		assertNull(GlobalVar.userid);
		s.findViewById(R.id.user).performClick();
		next(s, LoginActivity.class);
	}

	static ChangePasswordActivity changePassword(String phone, String old, String now) throws Exception {
		UserCenterActivity u = userCenter();
		u.findViewById(R.id.changepassword).performClick();
		ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class,
				next(u, ChangePasswordActivity.class)).setup().get();
		type(c, R.id.phoneNum, phone);
		type(c, R.id.password, old);
		type(c, R.id.newpassword, now);
		c.findViewById(R.id.confirm).performClick();
		return c;
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		String phone = newUser();
		loggedIn(phone, "old1");
		// The first change is to a plain password. After logging out, only the new one is used to
		// log in.
		until(finishing(changePassword(phone, "old1", "new2")));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		logOut();
		loggedIn(phone, "new2");
		assertEquals("acct-" + phone, GlobalVar.userid);
		// characters that a query string would split or cut
		until(finishing(changePassword(phone, "new2", "a&b c#d")));
		assertEquals("a&b c#d", Store.list("users").get(Store.list("users").size() - 1).getString("password"));
		logOut();
		loggedIn(phone, "a&b c#d");
		assertEquals("acct-" + phone, GlobalVar.userid);
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		String phone = newUser();
		loggedIn(phone, "old1");
		ChangePasswordActivity c = changePassword(phone, "bad", "new2");
		// After the refused change, logging in with the rejected new password must fail too, which
		// shows the old password is kept.
		until(toast("用户名或密码错误"));
		assertFalse(c.isFinishing());
		logOut();
		LoginActivity l = login(phone, "new2");
		confirm(l, Store.code(phone));
		until(toast("用户名或密码错误"));
	}

	@Test
	public void forgottenPasswordIsShown() throws Exception {
		String phone = newUser();
		LoginActivity l = login(phone, "");
		l.findViewById(R.id.register).performClick();
		RegetPasswordActivity r = Robolectric.buildActivity(RegetPasswordActivity.class,
				next(l, RegetPasswordActivity.class)).setup().get();
		type(r, R.id.phoneNum, phone);
		r.findViewById(R.id.confirm).performClick();
		// The wait ends when the latest dialog is no longer a progress dialog. The answer dialog
		// then lists the stored password as its first item.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("old1", d.getListView().getAdapter().getItem(0));
	}
}
