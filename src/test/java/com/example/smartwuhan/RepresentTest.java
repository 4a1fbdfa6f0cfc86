/*
 * Drives the deputies hub, RepresentActivity, and the screens it opens: groups, the member list
 * with paging, member detail, activities, profiles and the navigation links. `open` taps a view
 * and `next` takes the intent the app started, checks its target class and builds that screen from
 * the real intent, so extras reach it. `until` polls a ListAdapter field read by reflection until
 * it holds an exact count, because the screens fill or replace their adapters after loading in the
 * background. Server-down tests stop Store and restart it on the same port in finally. The @After
 * hook clears the logged-in user that some tests set.
 */
package com.example.smartwuhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.bean.RAction;
import com.bean.RMessage;
import com.server.GlobalVar;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RepresentTest {
	/**
	 * Reading Stand.PORT runs Stand's static initializer, which starts the backend before the
	 * first screen is built.
	 */
	static final int PORT = Stand.PORT;
	static final String U1 = "a1000000-0000-0000-0000-000000000001";

	@After
	public void reset() {
		GlobalVar.userid = null;
	}

	/** Taps view id on a and opens the screen it starts, which must be of class c. */
	<T extends Activity> T open(Activity a, int id, Class<T> c) {
		a.findViewById(id).performClick();
		// Clicks start activities through the application, so `next` reads the started intent from
		// the application's shadow.
		return next(a, c);
	}

	<T extends Activity> T next(Activity a, Class<T> c) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next
		// started screen.
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Building from the captured intent hands the screen the extras the app put there.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	RepresentActivity hub() {
		return Robolectric.buildActivity(RepresentActivity.class).setup().get();
	}

	/**
	 * The field is read again on each poll because the screen can set or replace its adapter after
	 * loading; a null adapter counts as not ready, and the count must equal n exactly.
	 */
	static void until(final Activity a, final String field, final int n) throws Exception {
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter l = ReflectionHelpers.getField(a, field);
				return l != null && l.getCount() == n;
			}
		});
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	RepresentslistActivity members() throws Exception {
		// R.id.a on the hub opens the groups screen.
		RepresentsgroupsActivity g = open(hub(), R.id.a, RepresentsgroupsActivity.class);
		final ListView l = (ListView) g.findViewById(R.id.grouplist);
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null;
			}
		});
		// The row comes from the adapter, not from the ListView's laid-out children, and
		// performItemClick with position 0 runs the list's item listener for the first group.
		View row = l.getAdapter().getView(0, null, l);
		l.performItemClick(row, 0, 0);
		RepresentslistActivity m = next(g, RepresentslistActivity.class);
		// The first group's first page has 10 members.
		until(m, "adapter", 10);
		return m;
	}

	@Test
	public void groupsAreListed() throws Exception {
		RepresentsgroupsActivity g = open(hub(), R.id.a, RepresentsgroupsActivity.class);
		final ListView l = (ListView) g.findViewById(R.id.grouplist);
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null;
			}
		});
		// The seed has two groups, and the names check their order.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("第一代表团", text(l.getAdapter().getView(0, null, l), R.id.groupname));
		assertEquals("第二代表团", text(l.getAdapter().getView(1, null, l), R.id.groupname));
	}

	@Test
	public void aGroupListsItsMembersAndLoadsMore() throws Exception {
		final RepresentslistActivity m = members();
		View row = ((ListAdapter) ReflectionHelpers.getField(m, "adapter")).getView(0, null, null);
		assertEquals("张伟", text(row, R.id.representname));
		assertEquals("市人大代表，江岸区教师", text(row, R.id.representposition));
		// The member number shown ends in " 101".
		assertTrue(text(row, R.id.representno).endsWith(" 101"));
		// Member 0 has a photo, so its image view is visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.representImg).getVisibility());
		m.onLoadMore();
		until(m, "adapter", 11);
		row = ((ListAdapter) ReflectionHelpers.getField(m, "adapter")).getView(10, null, null);
		assertEquals("马超", text(row, R.id.representname));
		// The 11th member has no photo, so its image view is gone.
		assertEquals(View.GONE, row.findViewById(R.id.representImg).getVisibility());
		// Snapshot of the toast count; a third load that finds nothing shows a new toast.
		final int toasts = ShadowToast.shownToastCount();
		m.onLoadMore();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		// The empty page adds no rows, and pagenum reads 3 after the two extra loads.
		assertEquals(11, ((ListAdapter) ReflectionHelpers.getField(m, "adapter")).getCount());
		assertEquals(3, (int) (Integer) ReflectionHelpers.getField(m, "pagenum"));
	}

	@Test
	public void aMemberShowsPhotoIntroductionAndPhone() throws Exception {
		RepresentslistActivity m = members();
		((ListAdapter) ReflectionHelpers.getField(m, "adapter")).getView(0, null, null).performClick();
		RepresentDetailActivity d = next(m, RepresentDetailActivity.class);
		final ImageView img = (ImageView) d.findViewById(R.id.img);
		// The photo loads in the background; it counts as loaded once a drawable is set.
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return img.getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, img.getVisibility());
		// The image view's tag holds the photo URL under NpcImg on the backend.
		assertEquals(Stand.BASE + "NpcImg/r1.png", img.getTag());
		assertEquals("张伟", text(d.getWindow().getDecorView(), R.id.representname));
		assertTrue(text(d.getWindow().getDecorView(), R.id.brief).endsWith("市人大代表，江岸区教师"));
		d.findViewById(R.id.telephone).performClick();
		// The dial intent is started by the detail activity itself, so it is read from that
		// activity's shadow.
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:13800000001", i.getDataString());
	}

	@Test
	public void aMemberWithoutPhoneOrPhotoHidesThem() throws Exception {
		// The detail is opened straight by id for a member whose phone and img are empty strings.
		Store.list("users").add(new org.json.JSONObject("{id: 'rep-bare', name: '无号代表', phone: '', img: ''}"));
		Intent i = new Intent().putExtra("id", "rep-bare");
		RepresentDetailActivity d = Robolectric.buildActivity(RepresentDetailActivity.class, i).setup().get();
		final TextView name = (TextView) d.findViewById(R.id.representname);
		// The name appears only after loading, so the visibility checks wait for it.
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().toString().equals("无号代表");
			}
		});
		assertEquals(View.GONE, d.findViewById(R.id.telephone).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.img).getVisibility());
	}

	@Test
	public void activitiesAndTheUsersOwnAreListed() throws Exception {
		// R.id.b on the hub opens all activities; the expected count is Store's "actions" size.
		RActionActivity r = open(hub(), R.id.b, RActionActivity.class);
		until(r, "adapter", Store.list("actions").size());
		RAction first = (RAction) ((ListAdapter) ReflectionHelpers.getField(r, "adapter")).getItem(0);
		assertEquals("act-1", first.getActionid());
		assertEquals(Stand.BASE + "img/a.png", first.getActionimg());
		// Logged in, the "my activities" entry of UserCenterActivity lists just one activity, the
		// user's own.
		GlobalVar.userid = "a1000000-0000-0000-0000-000000000002";
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		r = open(u, R.id.myaction, RActionActivity.class);
		until(r, "adapter", 1);
		ListAdapter a = ReflectionHelpers.getField(r, "adapter");
		assertEquals("参加专题调研", ((RAction) a.getItem(0)).getActiontitle());
		// That activity has no image, so its row hides the image view.
		assertEquals(View.GONE, a.getView(0, null, null).findViewById(R.id.actionImg).getVisibility());
	}

	@Test
	public void activitiesLoadMoreWithNoFirstPageShowsTheFirst() throws Exception {
		int port = Store.stop();
		RActionActivity r;
		try {
			r = Robolectric.buildActivity(RActionActivity.class).setup().get();
			// Waits for the failure toast before restarting, so the first load has failed.
			Stand.until(TopicTest.toast());
		} finally {
			Store.restart(port);
		}
		// Load-more with nothing listed has to fetch the first page, giving every action.
		r.onLoadMore();
		until(r, "adapter", Store.list("actions").size());
	}

	@Test
	public void anActivityOpensItsDetail() throws Exception {
		RActionActivity r = open(hub(), R.id.b, RActionActivity.class);
		until(r, "adapter", Store.list("actions").size());
		((ListAdapter) ReflectionHelpers.getField(r, "adapter")).getView(0, null, null).performClick();
		final ActionDetailActivity d = next(r, ActionDetailActivity.class);
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// detailString is set once the detail has loaded; it holds the activity as JSON
				// text.
				return ReflectionHelpers.getField(d, "detailString") != null;
			}
		});
		org.json.JSONObject o = new org.json.JSONObject((String) ReflectionHelpers.getField(d, "detailString"));
		assertEquals("走访社区听取民意", o.getString("title"));
		assertEquals("代表走访了三个社区。", o.getString("content"));
		// The detail text goes into a page from the app's assets rather than a remote URL.
		assertEquals("file:///android_asset/detailNews2.html",
				shadowOf((android.webkit.WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void profilesAreListedCachedAndOpen() throws Exception {
		// R.id.c opens the profiles screen, which lists one profile message.
		RespresentFengCaiActivity f = open(hub(), R.id.c, RespresentFengCaiActivity.class);
		until(f, "adapter", 1);
		ListAdapter a = ReflectionHelpers.getField(f, "adapter");
		assertEquals("代表风采：张伟", ((RMessage) a.getItem(0)).getMessageTitle());
		a.getView(0, null, null).performClick();
		Intent i = shadowOf(f.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("msg-6", i.getStringExtra("newsid"));
		// Profiles open in the shared news detail with statue "0"; in NewsListTest the message
		// whose detail offers comments has status 1.
		assertEquals("0", i.getStringExtra("statue"));
		int port = Store.stop();
		try {
			// Reopened with the server stopped, the screen still lists the profile, so it must
			// have kept it from the earlier load.
			f = Robolectric.buildActivity(RespresentFengCaiActivity.class).setup().get();
			until(f, "adapter", 1);
			a = ReflectionHelpers.getField(f, "adapter");
			assertEquals("代表风采：张伟", ((RMessage) a.getItem(0)).getMessageTitle());
		} finally {
			Store.restart(port);
		}
	}

	@Test
	public void hubLinksAndOldBarOpenTheirScreens() throws Exception {
		RepresentActivity h = hub();
		// Logged out: ids[k] must open to[k]; both user and navassist lead to login.
		int[] ids = { R.id.user, R.id.d, R.id.navhome, R.id.navassist, R.id.navnews };
		Class<?>[] to = { LoginActivity.class, TiebaActivity.class, SuggestionActivity.class, LoginActivity.class,
				StartActivity.class };
		for (int k = 0; k < ids.length; k++) {
			h.findViewById(ids[k]).performClick();
			assertEquals(to[k].getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		}
		// At least one of these taps finishes the hub.
		assertTrue(h.isFinishing());
		GlobalVar.userid = U1;
		// A new hub is built after login, since the screen reads the login state when it is
		// created.
		h = hub();
		ids = new int[] { R.id.user, R.id.navinformation };
		to = new Class<?>[] { UserCenterActivity.class, lifaActivity.class };
		for (int k = 0; k < ids.length; k++) {
			h.findViewById(ids[k]).performClick();
			assertEquals(to[k].getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		}
		// Another new hub: logged in, navassist opens ConferenceActivity and finishes the hub.
		h = hub();
		h.findViewById(R.id.navassist).performClick();
		assertEquals(ConferenceActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		assertTrue(h.isFinishing());
	}
}
