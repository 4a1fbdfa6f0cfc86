/*
 * Drives the home screen, StartActivity: the first page of news under the top-news images,
 * load-more, refresh, rows and images opening details, external links and tabs, the update offer,
 * startup statistics, leaving on back, and behaviour with the backend stopped. Before each test
 * the seeded update version is set to "1.0" and a screen is opened and awaited with 10 rows. The
 * adapter and other private fields are read by reflection each time they are needed, because loads
 * finish in the background and refresh installs a new adapter. Server-down cases stop Store and
 * restart it on the returned port, mostly in finally.
 */
package com.example.smartwuhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import backend.Store;

import com.adapter.NewsListAdapter;
import com.bean.News;
import com.bean.TopNews;
import com.calsario.StatisticsConstants;
import com.myView.MyListView;
import com.server.GlobalVar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Reading Stand.PORT runs Stand's initializer, which starts the backend and sets the server
	 * address the app reads.
	 */
	static final int PORT = Stand.PORT;
	StartActivity a;

	@Before
	public void open() throws Exception {
		// With version "1.0" the screen offers no update; this undoes the "2.0" that
		// updateOfferedOnlyForAnotherVersion puts into the seed.
		Store.seed().getJSONObject("update").put("version", "1.0");
		a = Robolectric.buildActivity(StartActivity.class).setup().get();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// The first page is 10 rows.
				return adapter() != null && adapter().getCount() == 10;
			}
		});
	}

	/**
	 * Read afresh on each call, because refresh replaces the adapter object.
	 */
	NewsListAdapter adapter() {
		return ReflectionHelpers.getField(a, "adapter");
	}

	String title(int i) {
		return ((News) adapter().getItem(i)).getNewsTitle();
	}

	@Test
	public void firstPageIsListedUnderTheTopNews() throws Exception {
		// The app's server address carries the backend's port, so it was taken from the property
		// Stand set.
		assertTrue(GlobalVar.reptileServer.contains(":" + PORT));
		assertEquals(Store.list("news").get(0).getString("title"), title(0));
		ArrayList<TopNews> top = ReflectionHelpers.getField(a, "topnewsList");
		assertEquals("news-1", top.get(0).getId());
		// Every top-news entry in Store gets an image slot.
		assertEquals(Store.list("topnews").size(), top.size());
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		a.onLoadMore();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// 12 rows means the second page added two, and row 11 then matches Store entry 11.
				return adapter().getCount() == 12;
			}
		});
		assertEquals(Store.list("news").get(11).getString("title"), title(11));
	}

	@Test
	public void refreshReloadsTheFirstPage() throws Exception {
		final NewsListAdapter before = adapter();
		// Changes the backend data in place, so only a real reload can show the new title.
		Store.list("news").get(0).put("title", "刷新后的标题");
		a.onRefresh();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// Refresh is over once a different adapter object is installed.
				return adapter() != before;
			}
		});
		assertEquals("刷新后的标题", title(0));
	}

	@Test
	public void rowOpensItsDetail() throws Exception {
		View row = adapter().getView(1, null, null);
		row.performClick();
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		// Row 1 carries the id news-2.
		assertEquals("news-2", i.getStringExtra("newsid"));
		Robolectric.buildActivity(NewsDetailActivity.class, i).setup();
	}

	@Test
	public void topImageOpensItsTopNews() throws Exception {
		ArrayList<ImageView> images = ReflectionHelpers.getField(a, "imageViews");
		// The top image at index 1 opens news-3.
		images.get(1).performClick();
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("news-3", i.getStringExtra("newsid"));
		final NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return d.findViewById(R.id.webview).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void newsLinkWithItsOwnQueryOpensItsDetail() throws Exception {
		// The news id is a full URL with its own query string and fragment, and the detail must
		// still load it; it is removed from Store in finally.
		JSONObject o = Store.add("news", new JSONObject().put("id", "http://news.example/a.php?id=7&p=2#top").put("title", "t").put("content", "c"));
		try {
			final NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class,
					new Intent().putExtra("newsid", o.getString("id"))).setup().get();
			Stand.until(new Callable<Boolean>() {
				public Boolean call() {
					return d.findViewById(R.id.webview).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			Store.list("news").remove(o);
		}
	}

	@Test
	public void firstStartWithTheServerDownListsTheNewsByLoadMoreAndTheTopNewsByRefresh() throws Exception {
		// Clearing the "messages" preferences leaves no stored news, so the restart begins with
		// nothing to show.
		a.getSharedPreferences("messages", 0).edit().clear().commit();
		int port = Store.stop();
		try {
			a = Robolectric.buildActivity(StartActivity.class).setup().get();
			// the news list is asked for even though the top news failed
			Stand.until(new Callable<Boolean>() {
				public Boolean call() {
					return ReflectionHelpers.getField(a, "globlenewslist") != null;
				}
			});
		} finally {
			Store.restart(port);
		}
		// With top news failed and the server down, no adapter is set.
		assertNull(adapter());
		// Load-more with no page listed fetches the first page, giving 10 rows.
		a.onLoadMore();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return adapter() != null && adapter().getCount() == 10;
			}
		});
		assertEquals(Store.list("news").get(0).getString("title"), title(0));
		// Refresh also rebuilds the top images: one per Store entry, each with a click listener.
		a.onRefresh();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				ArrayList<ImageView> images = ReflectionHelpers.getField(a, "imageViews");
				return images != null && images.size() == Store.list("topnews").size() && images.get(0).hasOnClickListeners();
			}
		});
	}

	@Test
	public void linksOpenTheBrowserAndTheTabsTheirScreens() throws Exception {
		// Each id opens a browser VIEW intent whose data starts with the matching address.
		String[] web = { "http://www.portal.example", "http://weibo.com/example_account", "http://weibo.com/u/1000000000" };
		int[] ids = { R.id.whrd, R.id.lfwb, R.id.whfb };
		for (int k = 0; k < 3; k++) {
			a.findViewById(ids[k]).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertTrue(i.getDataString().startsWith(web[k]));
		}
		// RepresentWorkActivity hosts other screens, so the sandbox flag must be off before it is
		// built.
		Stand.embeddable();
		ids = new int[] { R.id.navinformation, R.id.navhome, R.id.navassist, R.id.user };
		Class<?>[] screens = { com.evvanor.RepresentWorkActivity.class, RsrmActivity.class, LoginActivity.class, LoginActivity.class };
		for (int k = 0; k < 4; k++) {
			a.findViewById(ids[k]).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			// Each target is also built, to check it starts from the intent it got.
			Robolectric.buildActivity(screens[k].asSubclass(android.app.Activity.class), i).setup();
		}
	}

	@Test
	public void updateOfferedOnlyForAnotherVersion() throws Exception {
		// With version "1.0", opening the screen showed no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		Store.seed().getJSONObject("update").put("version", "2.0");
		a = Robolectric.buildActivity(StartActivity.class).setup().get();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Marks external storage as mounted, so the download has somewhere to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the placeholder package downloads whole; the app's signature check then refuses it
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return "下载新版本失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		File apk = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		// The saved file must match the package on the backend byte for byte, so the download
		// itself worked even though the install fails.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	/**
	 * Holds when Store's "stats" list has exactly n records.
	 */
	static Callable<Boolean> stats(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Store.list("stats").size() == n;
			}
		};
	}

	@Test
	public void startSendsItsRecordAndKeepsAFailedOneForTheNextStart() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN);
		int n = Store.list("stats").size();
		Robolectric.buildActivity(StartActivity.class, main).setup();
		Stand.until(stats(n + 1));
		// The first start's record is marked isFirst "1".
		assertEquals("1", Store.list("stats").get(n).getString("isFirst"));
		int port = Store.stop();
		Robolectric.buildActivity(StartActivity.class, main).setup();
		// "fail" is the default used when STARTUP_FAIL is unset, so a different value means the
		// failed start was stored for later.
		final SharedPreferences sp = a.getSharedPreferences(StatisticsConstants.SP_NAME, 0);
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return !sp.getString(StatisticsConstants.STARTUP_FAIL, "fail").equals("fail");
			}
		});
		Store.restart(port);
		Robolectric.buildActivity(StartActivity.class, main).setup();
		// With the server back, the next start is expected to bring the stats list to two records.
		Stand.until(stats(2));
	}

	@Test
	public void backAsksThenExits() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(a.isFinishing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's effect runs through the main looper, so it is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void noReplyKeepsTheListAndStopsTheIndicators() throws Exception {
		int port = Store.stop();
		try {
			final MyListView list = ReflectionHelpers.getField(a, "listView");
			// startLoadMore is private on MyListView and is called by reflection; it sets
			// mPullLoading at once.
			ReflectionHelpers.callInstanceMethod(list, "startLoadMore");
			assertTrue((Boolean) ReflectionHelpers.getField(list, "mPullLoading"));
			Stand.until(new Callable<Boolean>() {
				public Boolean call() {
					// The failed request has to clear mPullLoading, or the footer indicator keeps
					// spinning.
					return !(Boolean) ReflectionHelpers.getField(list, "mPullLoading");
				}
			});
			// The failure leaves the 10 rows already listed.
			assertEquals(10, adapter().getCount());
		} finally {
			Store.restart(port);
		}
	}
}
