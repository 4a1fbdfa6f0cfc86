/*
 * Exercises the conference screens under Robolectric against the test server: the lists, detail
 * grid, documents, downloads, scanning to sign in, contacts, groups, house arrangements, feedback,
 * fast news and agenda. Tests reach private state, such as adapters, per-group caches and the
 * hosted tab pages, through ReflectionHelpers, and wait for background loads by passing conditions
 * to until. Data is either the store's seed, reached through C1 and ZHANG, or rows added under a
 * fresh id from newUser, so tests that count items see only their own. reset() clears
 * GlobalVar.userid and the shared agenda list after each test. Tests that stop the server restart
 * it in a finally block.
 */
package com.example.smartwuhan;

import static com.example.smartwuhan.Stand.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Store;

import com.adapter.ConferenceDocList1Adapter;
import com.adapter.ConferenceDocListAdapter;
import com.adapter.ConferenceListAdapter;
import com.bean.Conference;
import com.bean.ConferenceDoc;
import com.evvanor.ConferenceFeedbackActivity;
import com.evvanor.HouseArrangementActivity;
import com.evvanor.HouseArrangementDetailActivity;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
	static final int PORT = Stand.PORT;
	/**
	 * Here ZHANG is the seeded user's id, not a phone. C1 is the seeded conference that the grid,
	 * notice, contact, group and feedback tests open.
	 */
	static final String ZHANG = "a1000000-0000-0000-0000-000000000001", C1 = "conf-0000-0001";
	/**
	 * Counter for newUser. It is static and never reset, so ids such as conf-user-1 and
	 * conf-user-2 stay distinct across tests in one JVM.
	 */
	static int users;

	@After
	public void reset() {
		GlobalVar.userid = null;
		// Replaced with an empty list so that agenda documents loaded by one test do not carry
		// into the next.
		GlobalVar.conferenceAgendaList = new ArrayList<ConferenceDoc>();
	}

	static String newUser() {
		return "conf-user-" + ++users;
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T open(Class<T> c, String key, String id) {
		return open(c, new Intent().putExtra(key, id));
	}

	/** The list's own adapter once set (without the pull header and footer). */
	static ListAdapter listed(final ListView l) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null;
			}
		});
		ListAdapter a = l.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static ListAdapter listed(Activity a, int id) throws Exception {
		return listed((ListView) a.findViewById(id));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a row with no recycled view and no parent, which is enough to read its texts and
	 * click it.
	 */
	static View row(ListAdapter a, int i) {
		return a.getView(i, null, null);
	}

	static Callable<Boolean> toast(final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Calls a no-argument method on the object that the WebView registered under name, the way the
	 * page's script would call it.
	 */
	static Object bridge(WebView w, String name, String method) {
		return ReflectionHelpers.callInstanceMethod(shadowOf(w).getJavascriptInterface(name), method);
	}

	static StartActivity start(String user) {
		// The user is set before the screen is built, so the screen opens as that user.
		GlobalVar.userid = user;
		return open(StartActivity.class, (Intent) null);
	}

	static ConferenceActivity assist(StartActivity s) {
		s.findViewById(R.id.navassist).performClick();
		Stand.embeddable();
		ConferenceActivity c = open(ConferenceActivity.class, next(s, ConferenceActivity.class));
		shadowOf(c).setCallingActivity(s.getComponentName()); // StartActivity opens it for a result
		return c;
	}

	/**
	 * ConferenceActivity hosts its tabs as child activities in the LocalActivityManager held in
	 * its manager field. A page is fetched by the id it was started under.
	 */
	static Activity page(ConferenceActivity c, String name) {
		return ((LocalActivityManager) ReflectionHelpers.getField(c, "manager")).getActivity(name);
	}

	/**
	 * Stores a conference of the type the first list tab shows, with user as its only member. The
	 * same object is kept in the store, so later changes to it or to its members array are what
	 * the server serves.
	 */
	static JSONObject conference(String id, String user) throws Exception {
		JSONObject c = new JSONObject().put("id", id).put("conferencetype", "caa78620-eaa1-b365-8511-5475dfcf955c")
				.put("title", id).put("address", "").put("starttime", "2025-01-01 08:00:00").put("endtime", "2025-01-01 18:00:00").put("img", "")
				.put("members", new JSONArray().put(user));
		Store.list("conferences").add(c);
		return c;
	}

	@Test
	public void assistTabListsBothTypesRefreshesAndLoadsMore() throws Exception {
		ConferenceActivity c = assist(start(ZHANG));
		Activity p1 = page(c, "ConferenceListActivity"), p2 = page(c, "ConferenceList1Activity");
		ListAdapter a = listed(p1, R.id.conferenceList);
		// The seed holds one conference of each type for the seeded user, so each tab lists one
		// row.
		assertEquals(1, a.getCount());
		View r = row(a, 0);
		assertEquals("市第十五届人民代表大会第三次会议", text(r, R.id.conferenceTitle));
		assertEquals("2024-03-01 09:00 至 2024-03-03 17:00", text(r, R.id.conferenceTime));
		assertEquals("市民之家大会堂", text(r, R.id.conferenceAddress));
		ListAdapter b = listed(p2, R.id.conferenceList);
		assertEquals(1, b.getCount());
		assertEquals("常委会第十次会议", text(row(b, 0), R.id.conferenceTitle));

		// Eleven conferences for a fresh user. The first page holds ten, so one onLoadMore brings
		// the count to 11, and a second finds nothing and toasts.
		final String u = newUser();
		JSONObject first = conference(u + "-c0", u);
		for (int i = 1; i < 11; i++)
			conference(u + "-c" + i, u);
		final ConferenceListActivity l = (ConferenceListActivity) page(assist(start(u)), "ConferenceListActivity");
		assertEquals(10, listed(l, R.id.conferenceList).getCount());
		l.onLoadMore();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListAdapter) ReflectionHelpers.getField(l, "adapter")).getCount() == 11;
			}
		});
		l.onLoadMore();
		until(toast("已是最后一条"));
		// Changing the stored object after loading shows that onRefresh fetches again. It swaps in
		// a new adapter, back at ten rows, whose first title is the new one.
		first.put("title", "新标题");
		final Object before = ReflectionHelpers.getField(l, "adapter");
		l.onRefresh();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(l, "adapter") != before;
			}
		});
		ListAdapter n = ReflectionHelpers.getField(l, "adapter");
		assertEquals(10, n.getCount());
		assertEquals("新标题", text(row(n, 0), R.id.conferenceTitle));
	}

	@Test
	public void conferenceOpensItsDetailAndGrid() throws Exception {
		Activity p = page(assist(start(ZHANG)), "ConferenceListActivity");
		row(listed(p, R.id.conferenceList), 0).performClick();
		final ConferenceDetailActivity d = open(ConferenceDetailActivity.class, next(p, ConferenceDetailActivity.class));
		// The image arrives after the screen opens, so the test waits for a drawable. Its tag
		// holds the URL built from Stand.BASE.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) d.findViewById(R.id.conferenceImg)).getDrawable() != null;
			}
		});
		View v = d.getWindow().getDecorView();
		assertEquals(Stand.BASE + "img/a.png", v.findViewById(R.id.conferenceImg).getTag());
		assertEquals("市第十五届人民代表大会第三次会议", text(v, R.id.conferenceTitle));
		// The detail shows the time without the year, unlike the list row.
		assertEquals("03-01 09:00 ~ 03-03 17:00", text(v, R.id.conferenceTime));
		assertEquals("市民之家大会堂", text(v, R.id.conferenceAddress));
		GridView g = (GridView) d.findViewById(R.id.mygridview);
		assertEquals("会议通知", text(g.getAdapter().getView(0, null, g), R.id.grid_item_name1));
		// Grid items 0 to 2 open the notice, material and document screens with dirtypes 4, 3 and
		// 2. Item 3 only toasts and starts nothing.
		Class<?>[] screens = { ConferenceNoticeActivity.class, ConferenceMeterialActivity.class, ConferenceDocListActivity.class };
		String[] types = { "4", "3", "2" };
		for (int k = 0; k < 3; k++) {
			g.performItemClick(null, k, k);
			Intent i = next(d, screens[k]);
			assertEquals(C1, i.getStringExtra("conferenceid"));
			assertEquals(types[k], i.getStringExtra("dirtype"));
		}
		g.performItemClick(null, 3, 3);
		assertEquals("功能持续开发过程中，敬请关注", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d.getApplication()).getNextStartedActivity());
	}

	/**
	 * Builds the extras a grid item passes on: C1 as the conference, with docname set to the
	 * screen's title.
	 */
	static Intent grid(String screen, String dirid, String dirtype) {
		return new Intent().putExtra("conferenceid", C1).putExtra("dirid", dirid).putExtra("dirtype", dirtype)
				.putExtra("docname", screen);
	}

	@Test
	public void noticesAndAnnouncementsOpenTheirDocument() throws Exception {
		ConferenceNoticeActivity n = open(ConferenceNoticeActivity.class,
				grid("会议通知", "00000000-0000-0000-0000-000000000003", "4"));
		ListAdapter a = listed(n, R.id.noticeList);
		assertEquals(1, a.getCount());
		View r = row(a, 0);
		assertEquals("关于大会报到的通知", text(r, R.id.noticetitle));
		assertEquals("发布时间 2024-02-25 10:00:00", text(r, R.id.noticetime));
		r.performClick();
		assertEquals("doc-0000-0001", next(n, ConferenceDocDetailActivity.class).getStringExtra("newsid"));

		ConferenceDocListActivity l = open(ConferenceDocListActivity.class,
				grid("会议公告", "00000000-0000-0000-0000-000000000000", "2"));
		a = listed(l, R.id.docList);
		assertEquals(1, a.getCount());
		assertEquals("大会公告第一号", text(row(a, 0), R.id.docTitle));
		row(a, 0).performClick();
		final ConferenceDocDetailActivity d = open(ConferenceDocDetailActivity.class, next(l, ConferenceDocDetailActivity.class));
		final WebView w = (WebView) d.findViewById(R.id.webview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(w).getJavascriptInterface("getNewsDetail") != null;
			}
		});
		// The detail loads a local HTML page and exposes getNewsDetail to it. getDetail returns
		// JSON with title, time and content, and gotodoc opens the materials of the linked
		// document.
		assertEquals("file:///android_asset/detailNews3.html", shadowOf(w).getLastLoadedUrl());
		JSONObject j = new JSONObject((String) bridge(w, "getNewsDetail", "getDetail"));
		assertEquals("大会公告第一号", j.getString("title"));
		assertEquals("2024-03-01 08:00:00", j.getString("time"));
		assertEquals("大会于3月1日开幕。", j.getString("content"));
		bridge(w, "getNewsDetail", "gotodoc");
		Intent i = next(d, MaterialActivity.class);
		assertEquals("doc-0000-0002", i.getStringExtra("docid"));
		assertEquals("大会公告第一号", i.getStringExtra("title"));
		// The linked document's material list is expected to be empty.
		assertEquals(0, listed(open(MaterialActivity.class, i), R.id.meterialList).getCount());
	}

	@Test
	public void materialsDownloadAndOpen() throws Exception {
		// Sets the public external directory to the external storage path, so the download request
		// gets a destination path the test can write to.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ConferenceMeterialActivity m = open(ConferenceMeterialActivity.class,
				grid("会议资料", "00000000-0000-0000-0000-000000000000", "3"));
		View r = row(listed(m, R.id.meterials), 0);
		assertEquals("会议指南", text(r, R.id.meterialtitle));
		ViewGroup files = (ViewGroup) r.findViewById(R.id.meteriallist);
		assertEquals(1, files.getChildCount());
		View f = files.getChildAt(0);
		f.findViewById(R.id.down).performClick();
		// The screen keeps the ids of its queued downloads in downloadIds, on its downMeterial
		// field. The first id belongs to the click just made.
		List<Long> ids = ReflectionHelpers.getField(ReflectionHelpers.getField(m, "downMeterial"), "downloadIds");
		DownloadManager dm = (DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request q = shadowOf(dm).getRequest(ids.get(0));
		assertEquals(Stand.BASE + "doc/guide.txt", shadowOf(q).getUri().toString());
		// The shadow DownloadManager only records the request, so the test fetches the URL into
		// the destination itself. It then broadcasts completion with that id, as the system would.
		File to = new File(shadowOf(q).getDestination().getPath());
		InputStream in = new URL(shadowOf(q).getUri().toString()).openStream();
		Files.copy(in, to.toPath());
		in.close();
		m.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(0)));
		// Once the file exists, clicking its row must open it with ACTION_VIEW, using text/plain
		// for the .txt file and the path just written.
		f.performClick();
		Intent i = shadowOf(m.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("text/plain", i.getType());
		assertEquals(to, new File(i.getData().getPath()));
	}

	/** Scans text with the conference screen's scan control and hands the result to it. */
	static void scanIn(ConferenceActivity c, String text) {
		c.findViewById(R.id.more).performClick();
		Intent qi = next(c, CaptureActivity.class);
		CaptureActivity q = open(CaptureActivity.class, qi);
		ViewGroup g = (ViewGroup) ((ViewGroup) q.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) g.getChildAt(0)).setText(text);
		g.getChildAt(1).performClick();
		assertTrue(q.isFinishing());
		// receiveResult needs the intent ConferenceActivity started for a result, so that intent
		// is taken from the shadow together with the capture screen's result code and data.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		assertTrue(c.isFinishing());
	}

	/** Scans text from the home screen's assist tab and hands the result back as the screens do. */
	static StartActivity scan(String user, String text) {
		StartActivity s = start(user);
		ConferenceActivity c = assist(s);
		scanIn(c, text);
		// Hands the result up one more level, from ConferenceActivity to the home screen that
		// started it for a result (see assist).
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, shadowOf(c).getResultCode(),
				shadowOf(c).getResultIntent());
		return s;
	}

	@Test
	public void scanWithTheExpectedTextOpensSignInOtherTextDoesNot() throws Exception {
		// Any scanned text other than 武汉市人大会议测试 must toast and start nothing.
		StartActivity s = scan(ZHANG, "其他会议");
		assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		s = scan(ZHANG, "武汉市人大会议测试");
		next(s, ConferenceRegistActivity.class);
	}

	/**
	 * Opened from the user centre or another tab, ConferenceActivity answers a scan by starting
	 * StartActivity, which then starts sign-in.
	 */
	@Test
	public void scanFromTheUserCentreAndAnotherTabOpensSignIn() throws Exception {
		GlobalVar.userid = ZHANG;
		Stand.embeddable();
		Activity[] from = { open(UserCenterActivity.class, (Intent) null), open(RsrmActivity.class, (Intent) null) };
		int[] ways = { R.id.mymeeting, R.id.navassist };
		for (int k = 0; k < 2; k++) {
			from[k].findViewById(ways[k]).performClick();
			ConferenceActivity c = open(ConferenceActivity.class, next(from[k], ConferenceActivity.class));
			scanIn(c, "武汉市人大会议测试");
			next(open(StartActivity.class, next(c, StartActivity.class)), ConferenceRegistActivity.class);
		}
	}

	@Test
	public void signInIsRecorded() throws Exception {
		String u = newUser();
		StartActivity s = scan(u, "武汉市人大会议测试");
		final ConferenceRegistActivity r = open(ConferenceRegistActivity.class, next(s, ConferenceRegistActivity.class));
		WebView w = (WebView) r.findViewById(R.id.webview);
		assertEquals("file:///android_asset/conferenceRegist.html", shadowOf(w).getLastLoadedUrl());
		// getRepresentInfo joins its fields with |. For a fresh id with no stored user, only the
		// id is set and the other three read null.
		assertEquals(u + "|null|null|null", bridge(w, "JavaToJs", "getRepresentInfo"));
		bridge(w, "JavaToJs", "signin");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		// Exactly one sign record must exist for this user, so the sign-in is stored once.
		int n = 0;
		for (JSONObject o : Store.list("signs"))
			n += o.getString("userid").equals(u) ? 1 : 0;
		assertEquals(1, n);
	}

	@Test
	public void oldListShowsTheCachedFirstPageAndScans() throws Exception {
		GlobalVar.userid = ZHANG;
		// The first open loads the first page from the server. With the server stopped, a second
		// open must still show the same two rows. The restart sits in finally so that a failed
		// assertion does not leave the server down for later tests.
		Conference_oldActivity o = open(Conference_oldActivity.class, (Intent) null);
		assertEquals(2, listed(o, R.id.conferenceList).getCount());
		int port = Store.stop();
		try {
			o = open(Conference_oldActivity.class, (Intent) null);
			ListAdapter a = listed(o, R.id.conferenceList);
			assertEquals(2, a.getCount());
			assertEquals("2024-02-26 14:30 至 2024-02-26 17:30", text(row(a, 1), R.id.conferenceTime));
		} finally {
			Store.restart(port);
		}
		// With a user set, the scan control starts CaptureActivity for a result. With no user, it
		// goes to login.
		o.findViewById(R.id.more).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(o).getNextStartedActivityForResult().intent.getComponent().getClassName());
		GlobalVar.userid = null;
		o.findViewById(R.id.more).performClick();
		next(o, LoginActivity.class);
	}

	/**
	 * Joins the given text of every row with commas, so a whole list compares in one assert. An
	 * empty adapter gives "".
	 */
	static String names(ListAdapter a, int id) {
		String r = "";
		for (int i = 0; i < a.getCount(); i++)
			r += (i > 0 ? "," : "") + text(row(a, i), id);
		return r;
	}

	/** Searches the contacts by name and returns the list then shown. */
	static ListAdapter search(final ConferenceContactActivity c, String name) throws Exception {
		final Object all = ReflectionHelpers.getField(c, "adapter");
		c.findViewById(R.id.search).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(c, "adapter") != all;
			}
		});
		return ReflectionHelpers.getField(c, "adapter");
	}

	@Test
	public void contactsListSearchByNameAndDial() throws Exception {
		final ConferenceContactActivity c = open(ConferenceContactActivity.class, "conferenceid", C1);
		assertEquals("张伟,李娜,王强", names(listed(c, R.id.contactList), R.id.contactname));
		ListAdapter a = search(c, "李");
		assertEquals("李娜", names(a, R.id.contactname));
		View r = row(a, 0);
		assertEquals("13800000002", text(r, R.id.contactphone));
		r.findViewById(R.id.phone).performClick();
		Intent i = shadowOf(c.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:13800000002", i.getDataString());
	}

	/** Adds conference id with eleven contacts: a new user named 甲 ten times, then one named 乙. */
	static String crowded(String id) throws Exception {
		String u = newUser(), v = newUser();
		Store.add("users", new JSONObject().put("id", u).put("name", "甲").put("phone", "1"));
		Store.add("users", new JSONObject().put("id", v).put("name", "乙").put("phone", "2"));
		// The members array is the live array inside the stored conference. It ends up with eleven
		// entries: u once from conference plus nine more, then v.
		JSONArray m = conference(id, u).getJSONArray("members");
		for (int i = 0; i < 9; i++)
			m.put(u);
		m.put(v);
		return id;
	}

	@Test
	public void refreshAfterASearchLoadsMoreOfTheWholeList() throws Exception {
		final ConferenceContactActivity c = open(ConferenceContactActivity.class, "conferenceid", crowded(newUser()));
		// Only ten of the eleven contacts fit on the first page.
		assertEquals(10, listed(c, R.id.contactList).getCount());
		final ListAdapter found = search(c, "乙");
		assertEquals("乙", names(found, R.id.contactname));
		// A refresh after a search must page through the whole list again. It gives ten rows, and
		// load more then appends the eleventh, 乙, at position 10 of that same adapter.
		c.onRefresh();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(c, "adapter") != found;
			}
		});
		ListAdapter a = ReflectionHelpers.getField(c, "adapter");
		assertEquals(10, a.getCount());
		c.onLoadMore();
		// Load more fills the existing adapter instead of replacing it, so the wait is on the
		// progress dialog closing.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !((Dialog) ReflectionHelpers.getField(c, "dialog")).isShowing();
			}
		});
		assertEquals(11, a.getCount());
		assertEquals("乙", text(row(a, 10), R.id.contactname));
	}

	@Test
	public void loadMoreBeforeAFirstPageShowsTheFirstPage() throws Exception {
		String u = newUser();
		GlobalVar.userid = u;
		Activity[] screens;
		// Each entry is the list id of the screen at the same index in screens.
		int[] lists = { R.id.conferenceList, R.id.conferenceList, R.id.conferenceList, R.id.docList, R.id.contactList };
		// Each screen opens while the server is down, so its first page fails. The five toasts,
		// one per screen, show all five loads have failed before the restart.
		int port = Store.stop();
		try {
			screens = new Activity[] { open(Conference_oldActivity.class, (Intent) null), open(ConferenceListActivity.class, (Intent) null),
					open(ConferenceList1Activity.class, (Intent) null),
					open(ConferenceDocListActivity.class, grid("会议公告", "00000000-0000-0000-0000-000000000000", "2").putExtra("conferenceid", u)),
					open(ConferenceContactActivity.class, "conferenceid", u + "-c") };
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() == 5;
				}
			});
		} finally {
			Store.restart(port);
		}
		// eleven of each: conferences of both types, announcements, contacts
		for (int i = 0; i < 11; i++) {
			conference(u + "-a" + i, u);
			// The second type is the one the ConferenceList1Activity tab lists.
			conference(u + "-b" + i, u).put("conferencetype", "5A42F207-0632-7A6E-E767-A88962CE086D");
			Store.add("docs", new JSONObject().put("id", u + "-d" + i).put("conferenceid", u).put("dirid", "x").put("dirtype", "2")
					.put("title", "公告" + i).put("newscontent", "").put("newstime", "2024-03-01 08:00:00").put("newsimg", ""));
		}
		crowded(u + "-c");
		// With no first page shown, load more must fetch the first page of ten rather than the
		// second page, which would hold one item.
		for (Activity s : screens)
			((MyListView.IXListViewListener) s).onLoadMore();
		for (int k = 0; k < screens.length; k++)
			assertEquals(10, listed(screens[k], lists[k]).getCount());
	}

	@Test
	public void groupTabsShowTheirMembers() throws Exception {
		final ConferenceGroupsActivity g = open(ConferenceGroupsActivity.class, "conferenceid", C1);
		ListAdapter a = listed(g, R.id.grouprepresents);
		assertEquals("张伟,李娜", names(a, R.id.represent));
		ViewGroup tabs = (ViewGroup) g.findViewById(R.id.groupname);
		// The tab bar holds one view per group, and the seed has two groups for C1.
		assertEquals(2, tabs.getChildCount());
		TextView second = (TextView) tabs.getChildAt(1).findViewById(R.id.groupname);
		assertEquals("第二组", second.getText().toString());
		second.performClick();
		final ListAdapter first = a;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) g.findViewById(R.id.grouprepresents)).getAdapter() != first;
			}
		});
		assertEquals("王强", names(((ListView) g.findViewById(R.id.grouprepresents)).getAdapter(), R.id.represent));
	}

	@Test
	public void aGroupAnsweredAfterAnotherIsChosenKeepsItsOwnMembers() throws Exception {
		final ConferenceGroupsActivity g = open(ConferenceGroupsActivity.class, "conferenceid", C1);
		final ListView l = (ListView) g.findViewById(R.id.grouprepresents);
		listed(l);
		ViewGroup tabs = (ViewGroup) g.findViewById(R.id.groupname);
		// Clicks tab two, then tab one, without waiting in between. jsonStrings caches one answer
		// per group and holds "" until it arrives. The wait ends when slot 1 fills or slot 0
		// changes. The list must still show group one's members, and a later click on tab two must
		// show its own.
		tabs.getChildAt(1).findViewById(R.id.groupname).performClick();
		tabs.getChildAt(0).findViewById(R.id.groupname).performClick();
		final List<String> cache = ReflectionHelpers.getField(g, "jsonStrings");
		final String groups = cache.get(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !cache.get(1).equals("") || !cache.get(0).equals(groups);
			}
		});
		final ListAdapter shown = l.getAdapter();
		assertEquals("张伟,李娜", names(shown, R.id.represent));
		tabs.getChildAt(1).findViewById(R.id.groupname).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != shown;
			}
		});
		assertEquals("王强", names(l.getAdapter(), R.id.represent));
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnPictureAndAgendaTime() throws Exception {
		Context x = RuntimeEnvironment.getApplication();
		Conference with = new Conference(), without = new Conference();
		for (Conference c : Arrays.asList(with, without)) {
			c.setStartTime("2024-03-01 09:00:00");
			c.setEndTime("2024-03-01 18:00:00");
		}
		// Only row 0 has an image. When row 0's view is reused for row 1, both the drawable and
		// the URL tag must be cleared.
		with.setImg(Stand.BASE + "img/a.png");
		ListAdapter a = new ConferenceListAdapter(x, new ArrayList<Conference>(Arrays.asList(with, without)));
		View r = a.getView(0, null, null);
		final ImageView img = (ImageView) r.findViewById(R.id.conferenceImg);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return img.getDrawable() != null;
			}
		});
		assertSame(r, a.getView(1, r, null));
		assertNull(img.getDrawable());
		assertNull(img.getTag());

		ConferenceDoc agenda = new ConferenceDoc(), plain = new ConferenceDoc();
		// 2024/03/01 09:00:00 must show as 03月01日  09:00 in both doc adapters. A recycled row for
		// a doc without an agenda time must hide the field.
		agenda.setAgendertime("2024/03/01 09:00:00");
		ArrayList<ConferenceDoc> docs = new ArrayList<ConferenceDoc>(Arrays.asList(agenda, plain));
		for (ListAdapter d : new ListAdapter[] { new ConferenceDocListAdapter(x, docs), new ConferenceDocList1Adapter(x, docs) }) {
			r = d.getView(0, null, null);
			assertEquals("议程时间:03月01日  09:00", text(r, R.id.agenderTime));
			assertEquals(View.VISIBLE, r.findViewById(R.id.agenderTime).getVisibility());
			d.getView(1, r, null);
			assertEquals(View.GONE, r.findViewById(R.id.agenderTime).getVisibility());
		}
	}

	@Test
	public void houseArrangementsOpenTheirDetail() throws Exception {
		GlobalVar.userid = ZHANG;
		HouseArrangementActivity h = open(HouseArrangementActivity.class, "conferenceid", C1);
		// Row 1 is the second seeded arrangement, and its detail shows that representative's room.
		ListAdapter a = listed(h, R.id.housearrangementList);
		assertEquals("张伟,李娜", names(a, R.id.representname));
		row(a, 1).performClick();
		Intent i = next(h, HouseArrangementDetailActivity.class);
		assertEquals("江城宾馆 302 房", text(open(HouseArrangementDetailActivity.class, i).getWindow().getDecorView(), R.id.arrange_content));
	}

	/**
	 * Checks the radio button choice, types the reason and submits. It returns the screen so
	 * callers can wait for it to finish.
	 */
	static ConferenceFeedbackActivity feedback(String user, int choice, String reason) {
		GlobalVar.userid = user;
		ConferenceFeedbackActivity f = open(ConferenceFeedbackActivity.class, "conferenceid", C1);
		((RadioButton) f.findViewById(choice)).setChecked(true);
		((EditText) f.findViewById(R.id.reason)).setText(reason);
		f.findViewById(R.id.submit).performClick();
		return f;
	}

	/**
	 * Returns the first feedback record stored for the user, or null if there is none.
	 */
	static JSONObject reply(String user) {
		for (JSONObject o : Store.list("feedback"))
			if (o.optString("userid").equals(user)) return o;
		return null;
	}

	@Test
	public void feedbackIsStoredWithAndWithoutAReason() throws Exception {
		final String u = newUser();
		// A no with an empty reason is refused before anything is stored.
		feedback(u, R.id.no, "");
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(reply(u));
		final ConferenceFeedbackActivity f = feedback(u, R.id.no, "出差 外地");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// A no is stored as isattend 2, with its reason kept whole, space included.
		assertEquals("2", reply(u).getString("isattend"));
		assertEquals("出差 外地", reply(u).getString("reason"));
		assertEquals(C1, reply(u).getString("conferenceid"));
		final ConferenceFeedbackActivity g = feedback(u, R.id.yes, "");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return g.isFinishing();
			}
		});
		// reply still returns the first record for the user, so a second answer must update that
		// record. A yes with an empty reason leaves the string null in reason.
		assertEquals("1", reply(u).getString("isattend"));
		assertEquals("null", reply(u).getString("reason"));
	}

	@Test
	public void fastNewsListAndLoadMore() throws Exception {
		// This screen takes its conference under conferenceId, with a capital I, unlike the other
		// screens.
		FastNewsListActivity f = open(FastNewsListActivity.class, "conferenceId", C1);
		final ListAdapter a = listed(f, R.id.fast_list);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.getCount() == 2;
			}
		});
		View r = row(a, 0);
		assertEquals("大会主席团第二次会议召开", text(r, R.id.title));
		assertEquals("2024-03-02 08:30", text(r, R.id.datetime));
		// The two seeded items are all there are, so load more toasts and the count stays at 2.
		f.onLoadMore();
		until(toast("已没有更多"));
		assertEquals(2, a.getCount());
	}

	@Test
	public void agendaIsSplitByDay() throws Exception {
		ConferenceAgendaActivity g = open(ConferenceAgendaActivity.class, "conferenceid", C1);
		final ViewPager p = (ViewPager) g.findViewById(R.id.viewpager);
		// Agenda items are split into one page per day, and the days label follows the current
		// page.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return p.getChildCount() == 2;
			}
		});
		assertEquals(2, p.getAdapter().getCount());
		assertEquals("2024/03/01", text(g.getWindow().getDecorView(), R.id.days));
		String[] titles = { "开幕大会", "分组审议" };
		for (int k = 0; k < 2; k++) {
			ListAdapter a = ((ListView) p.getChildAt(k).findViewById(R.id.agendaList)).getAdapter();
			assertEquals(titles[k], names(a, R.id.docTitle));
		}
		p.setCurrentItem(1);
		assertEquals("2024/03/02", text(g.getWindow().getDecorView(), R.id.days));
		// A fragment for a day with no agenda items, added under the tag none, must show noagenda
		// and hide the list.
		g.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AgenderFragment.newInstance("2024/03/03"), "none").commit();
		g.getSupportFragmentManager().executePendingTransactions();
		View v = g.getSupportFragmentManager().findFragmentByTag("none").getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.noagenda).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.agendaList).getVisibility());
	}
}
