/*
 * Drives the two message-list screens, folder "rsrm" in RsrmActivity and folder "lfdt" in
 * lifaActivity, against the backend that Stand starts, plus the message detail, its comment screen
 * and MyListView's pull-down header. Expected rows are computed from Store's "messages" list
 * rather than written out, so the screens must show each folder in Store order. Objects a test
 * inserts go into `added` so the @After hook can take them out again and clear the logged-in user.
 * Server-down cases call Store.stop and restart on the returned port in a finally block, so later
 * tests still reach the address Stand set. The row, rows, list, click and count helpers come from
 * the static import of WorkTest.
 */
package com.example.smartwuhan;

import static com.example.smartwuhan.WorkTest.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.myView.MyListView;
import com.server.GlobalVar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab (rsrm) and lifaActivity (lfdt): lists, the message detail and its comments; the list header. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * Stand.PORT is assigned in a static block, so it is not a compile-time constant; reading it
	 * runs Stand's initializer, which starts the backend before any screen is built.
	 */
	static final int PORT = Stand.PORT;
	/**
	 * Removal in reset matches these objects, so entries from the seed stay in place.
	 */
	List<JSONObject> added = new ArrayList<JSONObject>();

	@After
	public void reset() {
		GlobalVar.userid = null;
		// Every object is removed from both lists; removeAll leaves a list unchanged when an
		// object is not in it.
		Store.list("messages").removeAll(added);
		Store.list("newscomments").removeAll(added);
	}

	/**
	 * Titles of the folder's messages in Store order; optString gives "" when "folder" is missing,
	 * so such entries match neither folder.
	 */
	static List<String> titles(String type) {
		List<String> r = new ArrayList<String>();
		for (JSONObject o : Store.list("messages"))
			if (o.optString("folder").equals(type))
				r.add(o.optString("title"));
		return r;
	}

	static String title(ListView l, int i) {
		return ((TextView) row(l, i).findViewById(R.id.messageTitle)).getText().toString();
	}

	@Test
	public void bothListsShowTheirTypeAndLoadMore() throws Exception {
		String[] types = { "rsrm", "lfdt" };
		for (int k = 0; k < 2; k++) {
			// Tops the folder up to 11 messages, so the first page fills its 10 rows and one
			// load-more adds exactly one. For example, a folder with 3 seeded messages gets
			// news-rsrm3 to news-rsrm10.
			for (int i = titles(types[k]).size(); i < 11; i++) {
				JSONObject o = new JSONObject().put("id", "news-" + types[k] + i).put("folder", types[k])
						.put("title", types[k] + " " + i).put("content", "");
				Store.list("messages").add(o);
				added.add(o);
			}
			// RsrmActivity is held as a lifaActivity, so both screens share onLoadMore and the
			// messageList id.
			Class<? extends lifaActivity> screen = k == 0 ? RsrmActivity.class : lifaActivity.class;
			lifaActivity a = Robolectric.buildActivity(screen).setup().get();
			ListView l = list(a, R.id.messageList);
			rows(l, 10);
			assertEquals(titles(types[k]).get(0), title(l, 0));
			// Calling onLoadMore directly skips the scroll gesture that would normally trigger it.
			a.onLoadMore();
			rows(l, 11);
			assertEquals(titles(types[k]).get(10), title(l, 10));
		}
	}

	@Test
	public void eachListShowsItsOwnCacheWithTheServerDown() throws Exception {
		String[] types = { "rsrm", "lfdt" };
		List<Class<? extends lifaActivity>> screens = Arrays.asList(RsrmActivity.class, lifaActivity.class);
		for (int k = 0; k < 2; k++)
			rows(list(Robolectric.buildActivity(screens.get(k)).setup().get(), R.id.messageList), count("messages", "folder", types[k]));
		int port = Store.stop();
		try {
			for (int k = 0; k < 2; k++) {
				ListView l = list(Robolectric.buildActivity(screens.get(k)).setup().get(), R.id.messageList);
				// Matching each folder's own count and first title shows that neither cache shows
				// the other folder's rows.
				rows(l, count("messages", "folder", types[k]));
				assertEquals(titles(types[k]).get(0), title(l, 0));
			}
		} finally {
			Store.restart(port);
		}
	}

	@Test
	public void loadMoreWithNoFirstPageShowsTheFirst() throws Exception {
		int port = Store.stop();
		lifaActivity a;
		try {
			a = Robolectric.buildActivity(lifaActivity.class).setup().get();
			// Waits for the failure toast, so the failed first load is over before the server
			// comes back.
			Stand.until(TopicTest.toast());
		} finally {
			Store.restart(port);
		}
		// Nothing is listed yet, so load-more has to fetch the first page rather than page two;
		// the full lfdt count and the first title check this.
		a.onLoadMore();
		rows(list(a, R.id.messageList), count("messages", "folder", "lfdt"));
		assertEquals(titles("lfdt").get(0), title(list(a, R.id.messageList), 0));
	}

	@Test
	public void messageWithStatus1ShowsItsCommentsAndTakesOne() throws Exception {
		lifaActivity a = Robolectric.buildActivity(lifaActivity.class).setup().get();
		ListView l = list(a, R.id.messageList);
		rows(l, count("messages", "folder", "lfdt"));
		// Row 1 is a message without comments, so its detail hides the comments button.
		NewsDetailActivity plain = Robolectric.buildActivity(NewsDetailActivity.class, click(row(l, 1), NewsDetailActivity.class)).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.mreplay).getVisibility());
		android.content.Intent i = click(row(l, 0), NewsDetailActivity.class);
		// Row 0 is msg-1, the message whose detail offers comments.
		assertEquals("msg-1", i.getStringExtra("newsid"));
		final NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
		// The detail is loaded once the webview becomes visible; only then is the mreplay
		// visibility settled.
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.webview).getVisibility() == View.VISIBLE;
			}
		});
		View more = d.findViewById(R.id.mreplay);
		assertEquals(View.VISIBLE, more.getVisibility());
		// With no user set, the same button leads to LoginActivity.
		click(more, LoginActivity.class);
		GlobalVar.userid = "a1000000-0000-0000-0000-000000000003";
		i = click(more, MessageCommentActivity.class);
		MessageCommentActivity c = Robolectric.buildActivity(MessageCommentActivity.class, i).setup().get();
		ListView cl = list(c, R.id.commentlist);
		// The expected row count comes from Store's comments for msg-1, not from a fixed number.
		int n = count("newscomments", "newsid", "msg-1");
		rows(cl, n);
		((EditText) c.findViewById(R.id.et_reply)).setText("赞成这一条例");
		c.findViewById(R.id.btn_reply).performClick();
		rows(cl, n + 1);
		// The comment just sent is the last entry in Store; recording it lets reset remove it.
		added.add(Store.list("newscomments").get(Store.list("newscomments").size() - 1));
		View last = row(cl, n);
		assertEquals("赞成这一条例", ((TextView) last.findViewById(android.R.id.text2)).getText().toString());
		assertTrue(((TextView) last.findViewById(android.R.id.text1)).getText().toString().startsWith("王强"));
		// After sending, the reply field is cleared.
		assertEquals("", ((EditText) c.findViewById(R.id.et_reply)).getText().toString());
	}

	/**
	 * Runs a measure and layout pass at the list's current bounds, with EXACTLY specs, so the
	 * header height read afterwards reflects what the touch handling changed.
	 */
	static int laidOut(View l, View header) {
		l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
		return header.getHeight();
	}

	@Test
	public void listHeaderIsCollapsedExceptWhilePulledOrRefreshing() throws Exception {
		RsrmActivity a = Robolectric.buildActivity(RsrmActivity.class).setup().get();
		final MyListView l = (MyListView) list(a, R.id.messageList);
		rows(l, count("messages", "folder", "rsrm"));
		// The header is the list's first child; it starts at height 0.
		final View header = l.getChildAt(0);
		assertEquals(0, laidOut(l, header));
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Dragging from y 10 to y 400, a 390 px pull, has to open the header.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertTrue(laidOut(l, header) > 0);
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		// After release the header stays open while the refresh runs; the wait below expects it to
		// collapse to 0 once the refresh ends.
		assertTrue(laidOut(l, header) > 0);
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return laidOut(l, header) == 0;
			}
		});
	}
}
