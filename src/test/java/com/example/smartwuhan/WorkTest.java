/*
 * Exercises the representative work screens: the tab host with its documents and public-message
 * pages, document detail and attachments, message evaluations, the cached first page of messages,
 * assignment rows, and the materials list with downloads. Tests put records into Store lists
 * through add and evaluations, which also keep them in `added`; reset removes them and clears the
 * user after each test. count mirrors how the server matches records, so expected row counts
 * follow whatever the store holds, capped at one page of 10. rows and toast wait through
 * Stand.until for loads that finish later.
 */
package com.example.smartwuhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.adapter.AssignmentListAdapter;
import com.bean.Assignment;
import com.evvanor.Message1Activity;
import com.evvanor.NewsDetail1Activity;
import com.evvanor.RepresentDocDetailActivity;
import com.evvanor.RepresentMeterialActivity;
import com.evvanor.RepresentMeterialActivity1;
import com.evvanor.RepresentWorkActivity;
import com.server.GlobalVar;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The representative work tab (documents, public messages), document attachments, evaluations, materials. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {
	static final int PORT = Stand.PORT;
	/**
	 * COMPANY is upper case while the materials test stores a lower-case company id. count matches
	 * ignoring case, so both count as the same company.
	 */
	static final String FOLDER = "7D81A5E6-C923-60E5-71DA-B49E619C7277", COMPANY = "1CD3A9BF-99C8-337C-583E-AFD8E8D2EDF9";
	/**
	 * Holds every object this test put into Store, so reset can remove them by identity.
	 */
	List<JSONObject> added = new ArrayList<JSONObject>();

	@After
	public void reset() {
		GlobalVar.userid = null;
		// Each object is tried against all three lists. A list that does not hold it is left
		// unchanged.
		for (JSONObject o : added)
			for (String k : new String[] { "docs", "messages", "evaluations" })
				Store.list(k).remove(o);
	}

	/** Adds n items to the store, removed after the test. */
	void add(String key, int n, Object... kv) throws Exception {
		// Ids and titles are numbered from 0, e.g. add("docs", 9, …) gives work-docs0 to
		// work-docs8. kv holds key/value pairs at even/odd positions, and an odd length throws at
		// kv[k + 1].
		for (int i = 0; i < n; i++) {
			JSONObject o = new JSONObject().put("id", "work-" + key + i).put("title", "work " + key + " " + i);
			for (int k = 0; k < kv.length; k += 2)
				o.put((String) kv[k], kv[k + 1]);
			Store.list(key).add(o);
			added.add(o);
		}
	}

	/** Stored items whose field f is v, as the server matches them, 10 at most (a page). */
	static int count(String key, String f, String v) {
		// optString gives "" for a missing field, so records without f do not match the non-empty
		// values used here.
		int n = 0;
		for (JSONObject o : Store.list(key))
			if (o.optString(f).equalsIgnoreCase(v))
				n++;
		return Math.min(n, 10);
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static int rows(ListView l) {
		// -1 while no adapter is set, so a wait for n rows, even 0, cannot pass before the list is
		// filled.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static void rows(final ListView l, final int n) throws Exception {
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(l) == n;
			}
		});
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static Intent started() {
		// The application's shadow is used so intents started by embedded pages and by adapters
		// are all read the same way.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent click(View v, Class<?> screen) {
		v.performClick();
		Intent i = started();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Waits for an exact text match of the latest toast.
	 */
	static void toast(final String text) throws Exception {
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void workTabPagesListLoadMoreAndSwitch() throws Exception {
		// Nine extra documents and messages push each list past one page. Loading more shows 11
		// rows, with the last added document, "work docs 8", at row 10.
		add("docs", 9, "companyid", COMPANY, "newstime", "2024-01-01");
		add("messages", 9, "folder", FOLDER, "content", "<p>x</p>");
		Stand.embeddable();
		ActivityController<RepresentWorkActivity> c = Robolectric.buildActivity(RepresentWorkActivity.class).setup();
		RepresentWorkActivity w = c.get();
		// The tab pages are embedded activities, taken from the host's private
		// LocalActivityManager by their ids.
		LocalActivityManager m = ReflectionHelpers.getField(w, "manager");
		RepresentMeterialActivity1 docs = (RepresentMeterialActivity1) m.getActivity("RepresentMeterialActivity");
		Message1Activity msgs = (Message1Activity) m.getActivity("Message1Activity");
		ListView dl = list(docs, R.id.docList), ml = list(msgs, R.id.messageList);
		rows(dl, 10);
		rows(ml, 10);
		docs.onLoadMore();
		msgs.onLoadMore();
		rows(dl, 11);
		rows(ml, 11);
		assertEquals("work docs 8", ((TextView) row(dl, 10).findViewById(R.id.docTitle)).getText().toString());
		ViewPager pager = (ViewPager) w.findViewById(R.id.news_content);
		// The selected tab's text turns 0xFFC80000, whether it is chosen by clicking the tab or by
		// moving the pager.
		w.findViewById(R.id.b).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xFFC80000, ((TextView) w.findViewById(R.id.b)).getCurrentTextColor());
		pager.setCurrentItem(0);
		assertEquals(0xFFC80000, ((TextView) w.findViewById(R.id.a)).getCurrentTextColor());
		int[] ids = { R.id.navhome, R.id.user, R.id.navnews };
		Class<?>[] to = { RsrmActivity.class, LoginActivity.class, StartActivity.class };
		// Each nav button must open its own screen, and the host finishes.
		for (int k = 0; k < 3; k++)
			click(w.findViewById(ids[k]), to[k]);
		assertTrue(w.isFinishing());
		// Destroying the host must also destroy the embedded pages.
		c.pause().stop().destroy();
		assertTrue(docs.isDestroyed());
		assertTrue(msgs.isDestroyed());
	}

	@Test
	public void documentOpensItsAttachmentsAndOneOpens() throws Exception {
		RepresentMeterialActivity1 docs = Robolectric.buildActivity(RepresentMeterialActivity1.class).setup().get();
		ListView dl = list(docs, R.id.docList);
		// Waits for the full first page of company documents before clicking row 0.
		rows(dl, count("docs", "companyid", COMPANY));
		Intent i = click(row(dl, 0), RepresentDocDetailActivity.class);
		assertEquals("rdoc-0000-0001", i.getStringExtra("newsid"));
		RepresentDocDetailActivity d = Robolectric.buildActivity(RepresentDocDetailActivity.class, i).setup().get();
		assertEquals("代表履职手册", ((TextView) d.findViewById(R.id.newsTitle)).getText().toString());
		i = click(d.findViewById(R.id.doc), MaterialActivity.class);
		MaterialActivity mat = Robolectric.buildActivity(MaterialActivity.class, i).setup().get();
		ListView l = list(mat, R.id.meterialList);
		// The document has one attachment. Clicking it sends ACTION_VIEW with the file's URL, and
		// read fetches that URL to check its content.
		rows(l, 1);
		row(l, 0).performClick();
		i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Stand.BASE + "doc/handbook.txt", i.getDataString());
		assertTrue(read(i.getDataString()).startsWith("代表履职手册"));
	}

	static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Reads the whole stream as UTF-8; readAllBytes needs Java 9 or later.
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	NewsDetail1Activity openMessage(int row) throws Exception {
		Message1Activity msgs = Robolectric.buildActivity(Message1Activity.class).setup().get();
		ListView ml = list(msgs, R.id.messageList);
		// Waits for the matching messages before clicking, so the row index points at a loaded
		// row.
		rows(ml, count("messages", "folder", FOLDER));
		Intent i = click(row(ml, row), NewsDetail1Activity.class);
		return Robolectric.buildActivity(NewsDetail1Activity.class, i).setup().get();
	}

	@Test
	public void oneEvaluationIsStoredASecondRefused() throws Exception {
		// A fresh user id ensures no earlier evaluation by this user exists.
		GlobalVar.userid = "work-" + System.nanoTime();
		NewsDetail1Activity d = openMessage(0);
		// Picking choice2 and sending stores exactly one evaluation for this message with the
		// matching mcontent, shows a success toast and finishes.
		d.findViewById(R.id.choice2).performClick();
		d.findViewById(R.id.mreplay).performClick();
		toast("回复成功");
		assertTrue(d.isFinishing());
		List<JSONObject> ev = evaluations();
		assertEquals(1, ev.size());
		assertEquals("msg-4", ev.get(0).getString("messageid"));
		assertEquals("基本满意", ev.get(0).getString("mcontent"));
		final NewsDetail1Activity d2 = openMessage(0);
		// The detail's private count reaches 1 once it has found the earlier evaluation. Only then
		// is the second attempt made, which must be refused without storing anything.
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return (Integer) ReflectionHelpers.getField(d2, "count") == 1;
			}
		});
		d2.findViewById(R.id.choice1).performClick();
		d2.findViewById(R.id.mreplay).performClick();
		assertEquals("已经回复,请不要重复评论", ShadowToast.getTextOfLatestToast());
		assertTrue(d2.isFinishing());
		assertEquals(1, evaluations().size());
	}

	List<JSONObject> evaluations() {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : Store.list("evaluations"))
			if (o.optString("userid").equals(GlobalVar.userid))
				r.add(o);
		// Found evaluations join `added` so reset removes them.
		added.addAll(r);
		return r;
	}

	@Test
	public void evaluationNeedsAUserAndAChoice() throws Exception {
		NewsDetail1Activity d = openMessage(1);
		// Without a user, sending opens LoginActivity. With a user but no choice, it toasts and
		// the screen stays open.
		d.findViewById(R.id.mreplay).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		GlobalVar.userid = "work-nochoice";
		d.findViewById(R.id.mreplay).performClick();
		assertEquals("回复内容不能问空", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
	}

	@Test
	public void messagesFirstPageIsCachedForTheNextOpening() throws Exception {
		Robolectric.buildActivity(Message1Activity.class).setup();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// The first opening stores its first page in the "messages" preferences. The test
				// waits for that entry before stopping the server.
				return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("messages", 0).contains("4C88A127-7B46-4C6E-BA2A-B1DCC7177AA9");
			}
		});
		int port = Store.stop();
		try {
			Message1Activity msgs = Robolectric.buildActivity(Message1Activity.class).setup().get();
			toast("网速不给力");
			// With the server down, the list is filled from the cache and shows the same count as
			// the store.
			assertEquals(count("messages", "folder", FOLDER), rows(list(msgs, R.id.messageList)));
		} finally {
			Store.restart(port);
		}
	}

	@Test
	public void messagesLoadMoreWithNoFirstPageShowsTheFirst() throws Exception {
		int port = Store.stop();
		Message1Activity msgs;
		try {
			// With the server down and no cached page needed here, opening only toasts. After
			// restart, onLoadMore must fetch the first page.
			msgs = Robolectric.buildActivity(Message1Activity.class).setup().get();
			toast("网速不给力");
		} finally {
			Store.restart(port);
		}
		msgs.onLoadMore();
		rows(list(msgs, R.id.messageList), count("messages", "folder", FOLDER));
	}

	@Test
	public void assignmentRowOpensItsDetail() {
		Assignment as = new Assignment();
		ReflectionHelpers.setField(as, "id", "assignment-1");
		ArrayList<Assignment> l = new ArrayList<Assignment>();
		l.add(as);
		// The id is set by reflection. The adapter row's own click must pass it on as "postid".
		new AssignmentListAdapter(org.robolectric.RuntimeEnvironment.getApplication(), l).getView(0, null, null).performClick();
		assertEquals("assignment-1", started().getStringExtra("postid"));
	}

	@Test
	public void materialsListedLoadMoreDownloadedAndOpened() throws Exception {
		// Nine documents with empty material arrays push the list past one page, giving 10 rows,
		// then 11 after load more.
		add("docs", 9, "companyid", "1cd3a9bf-99c8-337c-583e-afd8e8d2edf9", "meterials", new JSONArray());
		// As on a phone, the public folders (Download) lie in the external storage root.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		RepresentMeterialActivity a = Robolectric.buildActivity(RepresentMeterialActivity.class).setup().get();
		ListView l = list(a, R.id.meterials);
		rows(l, 10);
		a.onLoadMore();
		rows(l, 11);
		View doc = row(l, 0), mat = ((android.view.ViewGroup) doc.findViewById(R.id.meteriallist)).getChildAt(0);
		// Pressing down shows the downloading label and queues exactly one request. Its id is read
		// from downMeterial's downloadIds.
		mat.findViewById(R.id.down).performClick();
		assertEquals(View.VISIBLE, mat.findViewById(R.id.downing).getVisibility());
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		long id = ReflectionHelpers.<ArrayList<Long>>getField(ReflectionHelpers.getField(a, "downMeterial"), "downloadIds").get(0);
		ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
		assertEquals(Stand.BASE + "doc/handbook.txt", r.getUri().toString());
		// The system download service: fetch to the destination, then announce it.
		File f = new File(r.getDestination().getPath());
		f.getParentFile().mkdirs();
		Files.copy(new URL(r.getUri().toString()).openStream(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CharSequence done = ((TextView) mat.findViewById(R.id.downing)).getText();
		assertTrue(done.length() > 0);
		// a failed download does not show the completed label
		View again = ((android.view.ViewGroup) row(l, 0).findViewById(R.id.meteriallist)).getChildAt(0);
		again.findViewById(R.id.down).performClick();
		// The second request is id index 1. When it is marked failed and announced, the label must
		// differ from the completed text, while the file from the first download keeps its
		// content.
		long failed = ReflectionHelpers.<ArrayList<Long>>getField(ReflectionHelpers.getField(a, "downMeterial"), "downloadIds").get(1);
		shadowOf(dm.getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotEquals(done.toString(), ((TextView) again.findViewById(R.id.downing)).getText().toString());
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").startsWith("代表履职手册"));
		// Clicking the material opens the downloaded file with ACTION_VIEW as text/plain.
		mat.performClick();
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("text/plain", i.getType());
		assertEquals(f.getPath(), i.getData().getPath());
	}
}
