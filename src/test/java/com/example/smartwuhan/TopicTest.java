/*
 * Drives the topic screens end to end under Robolectric: the newest and hot topic lists, a topic's
 * content and replies, writing a reply with an emoji and a picture, paging through the "load more"
 * footer, failure paths, and scan sign-in. Each test builds real activities and clicks their
 * views. It passes each started intent on to the next activity, then checks the rows shown or the
 * records in Store's lists. GlobalVar's user fields and device width are set by login, pick or the
 * tests and put back by reset after every test. The helpers shown, finished and toast wait through
 * Stand.until for a condition rather than assuming a load has already finished.
 */
package com.example.smartwuhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.ViewGroup;

import backend.Store;

import com.bean.Interactive;
import com.bean.PreTheme;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	static final int PORT = Stand.PORT;
	/**
	 * Captured when the test instance is built, so reset can undo the 480 that pick writes into
	 * GlobalVar.deviceWidth.
	 */
	int width = GlobalVar.deviceWidth;

	@After
	public void reset() {
		// Clearing the user fields makes every test start logged out unless it calls login itself.
		GlobalVar.userid = null;
		GlobalVar.username = null;
		GlobalVar.companyid = null;
		GlobalVar.editText = null;
		GlobalVar.deviceWidth = width;
	}

	/**
	 * Tests call this only at the point where the logged-in path is wanted. For example, the scan
	 * test first checks that a missing user opens LoginActivity.
	 */
	static void login() {
		GlobalVar.userid = "a1000000-0000-0000-0000-000000000001";
		GlobalVar.username = "张伟";
		GlobalVar.companyid = "1cd3a9bf-99c8-337c-583e-afd8e8d2edf9";
	}

	/**
	 * getCount includes header and footer views, so they are subtracted. For example, 10 items
	 * with one header and one footer give 12 − 1 − 1 = 10.
	 */
	static int rows(ListView l) {
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Waits until the list shows n rows; returns row k's item. */
	static Object shown(final ListView l, final int n, int k) throws Exception {
		// Waits for an exact count, so a list still holding an older page keeps the wait going.
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(l) == n;
			}
		});
		// Adapter positions start with the headers, so k is a zero-based data index.
		return l.getAdapter().getItem(l.getHeaderViewsCount() + k);
	}

	/**
	 * Builds a fresh view with no convertView, detached from the screen. performClick on it
	 * reaches only listeners the adapter sets on the row itself, not the ListView's item click
	 * listener.
	 */
	static View row(ListView l, int k) {
		return l.getAdapter().getView(l.getHeaderViewsCount() + k, null, l);
	}

	/** Taps the list's "load more" footer. */
	static void more(ListView l) {
		// The footer is the adapter's last position, and clicking its content view asks the screen
		// for the next page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content).performClick();
	}

	static void finished(final Activity a) throws Exception {
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Picks a small PNG through the slot's picker (album), its Uri handed back as the system would, and PreImageActivity. */
	static void pick(Activity a, int slot) throws Exception {
		// Pins the width GlobalVar reports for the picture steps; reset restores it.
		GlobalVar.deviceWidth = 480;
		a.findViewById(slot).performClick();
		// Item 1 is the second choice in the picker dialog, which the test expects to start a
		// GET_CONTENT request.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent get = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		// A real 20×10 PNG in the cache directory gives the returned Uri a file the screen can
		// actually open and decode.
		File f = new File(a.getCacheDir(), "pick.png");
		FileOutputStream o = new FileOutputStream(f);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// Handing back the picked Uri makes the activity start PreImageActivity. That activity is
		// built from the very same intent, confirmed with btn_sure, and its result code and intent
		// are passed back to the caller.
		Intent pre = shadowOf(a).getNextStartedActivity();
		PreImageActivity p = Robolectric.buildActivity(PreImageActivity.class, pre).setup().get();
		p.findViewById(R.id.btn_sure).performClick();
		shadowOf(a).receiveResult(pre, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	static void emoji(GridView g, int k) {
		g.getAdapter().getView(k, null, g).performClick();
	}

	/**
	 * Builds a minimal topic whose title and imglist equal its id, with zero counts and no image,
	 * and appends it to the "articals" list. The same object is returned, so some tests alter it
	 * afterwards to make it unreadable or remove it again.
	 */
	static JSONObject topic(String id, String time) throws Exception {
		JSONObject o = new JSONObject().put("id", id).put("title", id).put("username", "王强").put("content", "").put("imglist", id)
				.put("time", time).put("clicknum", 0).put("prisenum", 0).put("hasImg", 0);
		Store.list("articals").add(o);
		return o;
	}

	ThemeContentActivity open(String id) {
		// The topic id travels in the "id" extra.
		return Robolectric.buildActivity(ThemeContentActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	@Test
	public void topicsListedNewestAndHotAndOneOpens() throws Exception {
		HotThemeActivity a = Robolectric.buildActivity(HotThemeActivity.class).setup().get();
		ListView n = a.findViewById(R.id.lv_new_theme), h = a.findViewById(R.id.lv_hot_theme);
		// Every stored topic is expected in both lists, so the store must hold no more than one
		// page here.
		int all = Store.list("articals").size();
		assertEquals("art-1", ((PreTheme) shown(n, all, 0)).getId());
		a.findViewById(R.id.tv_hot).performClick();
		shown(h, all, 0);
		// Switching to the hot tab hides the newest list.
		assertEquals(View.GONE, n.getVisibility());
		// Starting at k = 1, each row is compared with the one above. Times are "yyyy-MM-dd
		// HH:mm:ss" strings, which sort the same way as text and as time, so a non-negative
		// compareTo means newest first. The hot list must not increase in reply count going down.
		for (int k = 1; k < all; k++) {
			PreTheme p = (PreTheme) n.getAdapter().getItem(n.getHeaderViewsCount() + k), q = (PreTheme) h.getAdapter().getItem(h.getHeaderViewsCount() + k);
			assertTrue(((PreTheme) n.getAdapter().getItem(n.getHeaderViewsCount() + k - 1)).getTime().compareTo(p.getTime()) >= 0);
			assertTrue(((PreTheme) h.getAdapter().getItem(h.getHeaderViewsCount() + k - 1)).getReplaynum() >= q.getReplaynum());
		}
		a.findViewById(R.id.tv_new).performClick();
		// Row 1 is the second-newest topic. Clicking it must open ThemeContentActivity with that
		// topic's id.
		View r = row(n, 1);
		assertEquals("城市交通拥堵治理", ((TextView) r.findViewById(R.id.tv_theme_title)).getText().toString());
		r.performClick();
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(ThemeContentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("art-2", i.getStringExtra("id"));
	}

	@Test
	public void topicShowsItsRepliesAndOpensReplay() throws Exception {
		ThemeContentActivity t = open("art-1");
		ListView l = t.findViewById(R.id.xlv_repily);
		// The seeded topic has two replies, and the reply's text shows through getImglist.
		Interactive first = (Interactive) shown(l, 2, 0);
		assertEquals("建议加强跟踪督办。", first.getImglist());
		assertEquals("如何提高建议办理质量", ((TextView) t.findViewById(R.id.tv_theme_content_title)).getText().toString());
		assertEquals("请大家讨论建议办理的质量问题。", ((TextView) t.findViewById(R.id.tv_theme_content)).getText().toString());
		// Replying to the topic itself passes only articalid. Replying to a reply row (row 1) also
		// passes that reply's commentid and sender.
		t.findViewById(R.id.writeArtical).performClick();
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(ReplayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("art-1", i.getStringExtra("articalid"));
		assertNull(i.getStringExtra("commentid"));
		row(l, 1).performClick();
		i = shadowOf(t.getApplication()).getNextStartedActivity();
		assertEquals(ReplayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("int-0000-0002", i.getStringExtra("commentid"));
		assertEquals("张伟", i.getStringExtra("sender"));
		assertEquals("art-1", i.getStringExtra("articalid"));
	}

	@Test
	public void replyWithEmojiAndPictureIsStoredAndShown() throws Exception {
		topic("art-reply", "2001-01-01 00:00:00");
		ThemeContentActivity t = open("art-reply");
		ListView l = t.findViewById(R.id.xlv_repily);
		// The new topic has no replies, so the list must come up empty.
		shown(l, 0, 0);
		t.findViewById(R.id.writeArtical).performClick();
		// The user is set only after writeArtical was pressed, just before ReplayActivity is built
		// from the intent it started.
		login();
		Stand.embeddable();
		ReplayActivity r = Robolectric.buildActivity(ReplayActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		EditText e = r.findViewById(R.id.articalcontent);
		e.append("好");
		r.findViewById(R.id.face).performClick();
		// The emoji popup is read from the private "pop" field because it is not part of the
		// activity's view tree.
		PopupWindow pop = ReflectionHelpers.getField(r, "pop");
		assertTrue(pop.isShowing());
		// Grid item 3 inserts the token "[emoji_003]" after the typed text.
		emoji((GridView) pop.getContentView().findViewById(R.id.emoji), 3);
		assertEquals("好[emoji_003]", e.getText().toString());
		pick(r, R.id.ig_add0);
		// Filling picture slot 0 reveals the next slot.
		assertEquals(View.VISIBLE, r.findViewById(R.id.ig_add1).getVisibility());
		r.findViewById(R.id.send).performClick();
		finished(r);
		// The reply just sent is the last record in "interactives".
		JSONObject s = Store.list("interactives").get(Store.list("interactives").size() - 1);
		assertEquals("art-reply", s.getString("articalid"));
		// content marks the picture with "[image]", while imglist embeds the uploaded path as
		// "[upload/<name>.png]".
		assertEquals("好[emoji_003][image]", s.getString("content"));
		String img = s.getString("imglist");
		assertTrue(img, img.matches("好\\[emoji_003]\\[upload/.+\\.png]"));
		// Cuts from "upload" to just before the closing bracket, e.g. "…[upload/a.png]" gives
		// "upload/a.png", and fetches it from the server to prove the upload exists.
		assertNotNull(new HttpServer().getData(Stand.BASE + img.substring(img.indexOf("upload"), img.length() - 1)));
		// onRefresh reloads the replies so the new one appears. Its row shows imglist and the
		// sender's name followed by a colon.
		t.onRefresh();
		shown(l, 1, 0);
		assertEquals(img, ((TextView) row(l, 0).findViewById(R.id.tv_reply)).getText().toString());
		assertEquals("张伟:", ((TextView) row(l, 0).findViewById(R.id.tv_user)).getText().toString());
	}

	@Test
	public void replyNeedsTextOrPictureAndStaysOnFailure() throws Exception {
		Stand.embeddable();
		ReplayActivity r = Robolectric.buildActivity(ReplayActivity.class, new Intent().putExtra("articalid", "no-such")).setup().get();
		int before = Store.list("interactives").size();
		// With no text and no picture, sending only toasts, without opening a progress dialog.
		r.findViewById(R.id.send).performClick();
		assertNotNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) r.findViewById(R.id.articalcontent)).setText("x");
		// With text but an unknown topic id, the send runs, and the test waits for its dialog to
		// close. The activity must stay open and nothing may be stored.
		r.findViewById(R.id.send).performClick();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertFalse(r.isFinishing());
		assertEquals(before, Store.list("interactives").size());
	}

	@Test
	public void loadMoreAppendsTheNextPageAndRefreshStartsOver() throws Exception {
		// Eleven topics with times one second apart, e.g. seconds 10 to 20. art-more-0 is the
		// earliest and ends up last in the newest order.
		for (int k = 0; k < 11; k++)
			topic("art-more-" + k, "2000-01-01 00:00:" + (10 + k));
		// A subList view of the 11 new entries; clearing it in finally removes them from the
		// backing store list.
		List<JSONObject> added = Store.list("articals").subList(Store.list("articals").size() - 11, Store.list("articals").size());
		try {
			int all = Store.list("articals").size();
			HotThemeActivity a = Robolectric.buildActivity(HotThemeActivity.class).setup().get();
			ListView n = a.findViewById(R.id.lv_new_theme), h = a.findViewById(R.id.lv_hot_theme);
			// Both lists start with a single page of 10 rows.
			shown(n, 10, 0);
			a.findViewById(R.id.tv_hot).performClick();
			shown(h, 10, 0);
			a.findViewById(R.id.tv_new).performClick();
			more(n);
			assertEquals("art-more-0", ((PreTheme) shown(n, all, all - 1)).getId());
			ShadowToast.reset();
			// A second "load more" with nothing left must toast and leave the row count unchanged.
			more(n);
			Stand.until(toast());
			assertEquals(all, rows(n));
			a.findViewById(R.id.tv_hot).performClick();
			more(h);
			shown(h, all, 0);
			// Refresh reloads only the visible hot list back to its first page, and the newest
			// list keeps all its rows.
			a.onRefresh();
			shown(h, 10, 0);
			assertEquals(all, rows(n));
		} finally {
			added.clear();
		}
	}

	@Test
	public void repliesLoadMore() throws Exception {
		topic("art-many", "2001-01-02 00:00:00");
		// Twelve replies give a first page of 10, then 12 after one "load more", ending with
		// "r11".
		for (int k = 0; k < 12; k++)
			Store.list("interactives").add(new JSONObject().put("id", "int-many-" + k).put("articalid", "art-many").put("sender", "李娜")
					.put("receiver", "").put("content", "r" + k).put("imglist", "r" + k).put("time", "2001-01-02 00:00:00"));
		ThemeContentActivity t = open("art-many");
		ListView l = t.findViewById(R.id.xlv_repily);
		shown(l, 10, 0);
		more(l);
		assertEquals("r11", ((Interactive) shown(l, 12, 11)).getImglist());
		ShadowToast.reset();
		more(l);
		Stand.until(toast());
		assertEquals(12, rows(l));
	}

	@Test
	public void scanSignsInWithTheSignInCodeOnly() throws Exception {
		// Without a user, the more button opens LoginActivity instead of the scanner.
		GlobalVar.userid = null;
		HotThemeActivity a = Robolectric.buildActivity(HotThemeActivity.class).setup().get();
		a.findViewById(R.id.more).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		login();
		int signs = Store.list("signs").size();
		String[] codes = { "other", "\ufffd\u01b8\ufffd\ufffd\ufffd\ufffd\u02f4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" };
		// Each code goes through the scanner: its content root's first child holds an EditText
		// (child 0) and a submit view (child 1). The result is returned to the topic screen.
		// Dialogs and toasts are reset at the start of every pass, so only the last code's outcome
		// is checked.
		for (String code : codes) {
			ShadowDialog.reset();
			ShadowToast.reset();
			a.findViewById(R.id.more).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
			ViewGroup box = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) box.getChildAt(0)).setText(code);
			box.getChildAt(1).performClick();
			shadowOf(a).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
		assertNull(ShadowToast.getLatestToast());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return Store.list("signs").size() > signs;
			}
		});
		assertEquals(GlobalVar.userid, Store.list("signs").get(signs).getString("userid"));
	}

	/**
	 * Fires on any toast, so callers reset ShadowToast first to keep an earlier toast from
	 * counting.
	 */
	static Callable<Boolean> toast() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		};
	}

	@Test
	public void unreadableTopicListsEndTheLoading() throws Exception {
		// A non-numeric prisenum makes the topic unreadable, and its late time places it first in
		// the newest order.
		JSONObject bad = topic("art-bad", "2999-01-01 00:00:00").put("prisenum", "x");
		try {
			final HotThemeActivity a = Robolectric.buildActivity(HotThemeActivity.class).setup().get();
			Stand.until(new Callable<Boolean>() {
				public Boolean call() {
					// The loading dialog is read from the private "dialog" field. It must close
					// even though the list could not be read.
					return !((Dialog) ReflectionHelpers.getField(a, "dialog")).isShowing();
				}
			});
			ShadowToast.reset();
			a.findViewById(R.id.tv_hot).performClick();
			Stand.until(toast());
		} finally {
			Store.list("articals").remove(bad);
		}
	}

	@Test
	public void loadMoreBeforeTheTopicShowsTheTopic() throws Exception {
		// Store.stop returns the port so restart can bring the server back on it. Restarting in
		// finally keeps later tests working.
		int port = Store.stop();
		ThemeContentActivity t;
		try {
			ShadowToast.reset();
			t = open("art-1");
			Stand.until(toast());
		} finally {
			Store.restart(port);
		}
		// After the failed first load, "load more" must still fetch the topic and its two replies.
		t.onLoadMore();
		shown((ListView) t.findViewById(R.id.xlv_repily), 2, 0);
	}

	@Test
	public void unreadableTopicOrRepliesShowAFailure() throws Exception {
		// Dropping username makes the topic unreadable, and opening it must toast.
		topic("art-noname", "2001-01-03 00:00:00").remove("username");
		ShadowToast.reset();
		open("art-noname");
		Stand.until(toast());
		ListView l = open("art-1").findViewById(R.id.xlv_repily);
		shown(l, 2, 0);
		String ip = GlobalVar.serviceip;
		ShadowToast.reset();
		try {
			// a server that answers the page with a text file
			GlobalVar.serviceip = Stand.BASE + "doc/guide.txt?";
			more(l);
			Stand.until(toast());
		} finally {
			GlobalVar.serviceip = ip;
		}
		// The list's private loading flag must be cleared after the failed page, and the two rows
		// already shown stay.
		assertFalse((Boolean) ReflectionHelpers.getField(l, "mPullLoading"));
		assertEquals(2, rows(l));
	}
}
