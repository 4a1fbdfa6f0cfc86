/*
 * Robolectric tests that drive the forum screens end to end against a local backend. Posts and
 * comments are seeded straight into Store, the activities are built, and Stand.until idles until
 * their private list fields fill. Results are checked in those fields, read by reflection, and in
 * Store's records. The @Before method sets the global user and a fresh company id, and the @After
 * method clears them and restores the device size, since GlobalVar is static and shared across
 * tests. Picture flows go through pick, which fakes the camera or gallery result and the preview
 * confirmation, and through served, which fetches uploaded images back over HTTP to check their
 * size.
 */
package com.example.smartwuhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.bean.Comment;
import com.bean.Post;
import com.bean.Subcomment;
import com.server.GlobalVar;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	static final int PORT = Stand.PORT;
	/**
	 * Two fixed user ids: ZHAO is the signed-in user set before each test, and LI is the author of
	 * every seeded post and comment.
	 */
	static final String ZHAO = "a1000000-0000-0000-0000-000000000004", LI = "a1000000-0000-0000-0000-000000000002";
	/**
	 * Both detail screen classes; tests index this array with their loop counter so each behaviour
	 * is checked on each screen.
	 */
	static final Class<?>[] DETAILS = { PostDetailActivity.class, PostDetail2Activity.class };
	/** A company of this test's own, so the lists hold only the posts it makes. */
	final String co = "co-" + UUID.randomUUID();
	/**
	 * Device size saved before each test and written back afterwards, so a test that changes
	 * GlobalVar.deviceWidth or deviceHeight cannot affect the next one.
	 */
	int width, height;

	@Before
	public void user() {
		GlobalVar.userid = ZHAO;
		GlobalVar.username = "赵敏";
		GlobalVar.companyid = co;
		width = GlobalVar.deviceWidth;
		height = GlobalVar.deviceHeight;
	}

	@After
	public void reset() {
		// Without clearing these static fields, the next test would start signed in and scoped to
		// this test's company.
		GlobalVar.userid = GlobalVar.username = GlobalVar.companyid = null;
		GlobalVar.editText = null;
		GlobalVar.deviceWidth = width;
		GlobalVar.deviceHeight = height;
	}

	/**
	 * Seeds a post directly in Store with a random id, author LI, zero clicks and empty picture
	 * lists; the content is the title followed by a full stop. Tests later change the returned
	 * object (adding pictures, removing username) and expect the screens to see it, so they count
	 * on it being the record Store serves.
	 */
	static JSONObject post(String co, String title, String time, boolean top) throws Exception {
		return Store.add("posts", new JSONObject().put("id", "p-" + UUID.randomUUID()).put("kind", "post").put("companyid", co)
				.put("userid", LI).put("username", "李娜").put("postTitle", title).put("postContent", title + "。")
				.put("time", time).put("clicknum", 0).put("top", top).put("imglsit", "").put("imgheightlist", "")
				.put("imgwidthlist", ""));
	}

	/**
	 * Seeds a comment under the post's id with a fixed time and an empty subcommentlist array; the
	 * reply tests read new replies back out of this returned object's array.
	 */
	static JSONObject comment(JSONObject post, String text) throws Exception {
		return Store.add("comments", new JSONObject().put("commentid", "c-" + UUID.randomUUID())
				.put("postid", post.getString("id")).put("userid", LI).put("commentusername", "李娜")
				.put("commentcontent", text).put("commenttime", "2024-03-01 10:00:00").put("commentimglist", "")
				.put("commentimgheightlist", "").put("commentimgwidthlist", "").put("subcommentlist", new JSONArray()));
	}

	/**
	 * Reads a private field by reflection; the result takes whatever type the caller assigns, so a
	 * wrong type fails only where it is used.
	 */
	static <T> T get(Object o, String field) {
		return ReflectionHelpers.getField(o, field);
	}

	/** Idles until the list in the activity's field holds n items. */
	static void size(final Object a, final String field, final int n) throws Exception {
		// Condition holds only when the field is non-null and exactly n long, so a list that
		// overshoots n never matches.
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				List<?> l = get(a, field);
				return l != null && l.size() == n;
			}
		});
	}

	/**
	 * Compares the string form of c's result (null becomes "null") with what, for waits on values
	 * that are not booleans, such as a title or a reflected flag.
	 */
	static void until(final String what, final Callable<Object> c) throws Exception {
		Stand.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return what.equals(String.valueOf(c.call()));
			}
		});
	}

	static Intent next(Class<?> c) {
		// Pops the oldest recorded activity start, so calls must follow the order the starts
		// happened; with no start recorded, i is null and the next line throws.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup runs create, start and resume with the given intent before the activity is
		// returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the forum as the app's start-up left it, waiting for n posts in the newest tab. */
	TiebaActivity tieba(int n) throws Exception {
		// initGlobalvar runs after setup; the waits then come in order, first for the adapter
		// field and then for exactly n items in posts.
		TiebaActivity t = Robolectric.buildActivity(TiebaActivity.class).setup().get();
		TestActivity.initGlobalvar(t);
		Stand.until(adapter(t));
		size(t, "posts", n);
		return t;
	}

	static Callable<Boolean> adapter(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return get(a, "adapter") != null;
			}
		};
	}

	static Callable<Boolean> closed(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Casts the dialog field and calls isShowing, so this is only used after a request
				// has created the dialog; a null field would throw.
				return !((Dialog) get(a, "dialog")).isShowing();
			}
		};
	}

	/** Taps the list's "load more" footer and idles until the list stops loading. */
	static void more(final ListView l) throws Exception {
		// The footer is the adapter's last item; getView builds a copy of it, and clicking its
		// content view starts loading the next page. The wait that follows ends only when the
		// list's mPullLoading flag is false again.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content).performClick();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) get(l, "mPullLoading");
			}
		});
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The write screen finishes itself after a successful send, which is what the send
				// tests wait for.
				return a.isFinishing();
			}
		};
	}

	/**
	 * Ids of the Post objects in list order, for comparing with the JSONObject overload.
	 */
	static ArrayList<String> ids(Activity t, String field) {
		ArrayList<String> r = new ArrayList<String>();
		for (Post p : posts(t, field))
			r.add(p.getId());
		return r;
	}

	static ArrayList<Post> posts(Activity t, String field) {
		return get(t, field);
	}

	/**
	 * Ids of seeded records in argument order, which the tests pass in the order they expect the
	 * list to show.
	 */
	static ArrayList<String> ids(JSONObject... posts) throws Exception {
		ArrayList<String> r = new ArrayList<String>();
		for (JSONObject p : posts)
			r.add(p.getString("id"));
		return r;
	}

	/** A post's detail screen of the given class, waiting for the post body and n floors. */
	static Activity detail(Class<?> c, JSONObject post, int n) throws Exception {
		// The detail list holds the post itself as item 0 followed by its comments, so n floors
		// means n + 1 items.
		Activity d = open(c.asSubclass(Activity.class), new Intent().putExtra("postid", post.getString("id")));
		size(d, "comments", n + 1);
		return d;
	}

	static View row(Activity d, int i) {
		// Builds a fresh row view for item i, with the comment list as parent; it does not track
		// later changes, so tests call it again after each send.
		return ((BaseAdapter) get(d, "adapter")).getView(i, null, (ViewGroup) d.findViewById(R.id.commentlist));
	}

	static Comment floor(Activity d, int i) {
		// Item 0 is the post body and item i is comment floor i.
		return ((ArrayList<Comment>) get(d, "comments")).get(i);
	}

	static JSONObject stored(String key, String field, String value) {
		// First record under key whose field, read as a string, equals value, or null; because the
		// company id is unique per test, a lookup by companyid finds the single post that test
		// wrote.
		for (JSONObject o : Store.list(key))
			if (o.optString(field).equals(value)) return o;
		return null;
	}

	/** Taps slot, takes (item 0) or picks (item 1) a w x h picture (w 0: a file that cannot be opened) and confirms its preview. */
	static Uri pick(Activity a, View slot, int item, int w, int h) throws Exception {
		// The slot click opens a chooser dialog: item 0 starts a camera intent whose EXTRA_OUTPUT
		// names the file to write, and item 1 starts a gallery pick, for which the test makes its
		// own cache file.
		slot.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent req = shadowOf(a).getNextStartedActivity();
		Uri u = item == 0 ? (Uri) req.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(a.getCacheDir(), UUID.randomUUID() + ".png"));
		File f = new File(u.getPath());
		f.getParentFile().mkdirs();
		// With w of 0 nothing is written, so the uri names a file that does not exist.
		if (w > 0) {
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// A camera result carries no data because the picture is already at EXTRA_OUTPUT, while a
		// gallery result carries the uri as its data.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(u));
		// The activity must answer by opening PreImageActivity with the same uri; confirming there
		// and feeding its result back is what puts the picture into the slot.
		Intent pre = next(PreImageActivity.class);
		assertEquals(u, pre.getParcelableExtra("uri"));
		PreImageActivity p = open(PreImageActivity.class, pre);
		p.findViewById(R.id.btn_sure).performClick();
		shadowOf(a).receiveResult(pre, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return u;
	}

	static String served(String path) throws Exception {
		// Fetches the uploaded image at the server address plus the stored path and returns its
		// size as width x height, for example 40x30 for a 40 by 30 bitmap. ImageIO.read returns
		// null for data it cannot decode, which makes this throw.
		BufferedImage b = ImageIO.read(new URL(GlobalVar.serviceip + path));
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void eachTabListsItsPostsAndARowOpensThePost() throws Exception {
		// Three posts with rising times, and only the middle one commented: the newest tab orders
		// by time (fresh, hot, top), the hot tab puts the commented post first, and the top tab
		// holds only the pinned one.
		JSONObject top = post(co, "置顶", "2024-03-01 09:00:00", true), hot = post(co, "热门", "2024-03-02 09:00:00", false),
				fresh = post(co, "最新", "2024-03-03 09:00:00", false);
		comment(hot, "顶");
		TiebaActivity t = tieba(3);
		assertEquals(ids(fresh, hot, top), ids(t, "posts"));
		t.findViewById(R.id.tv_hot).performClick();
		size(t, "hotposts", 3);
		assertEquals(ids(hot, fresh, top), ids(t, "hotposts"));
		// The hot list counts the one seeded comment.
		assertEquals("1", posts(t, "hotposts").get(0).getCommentnum());
		t.findViewById(R.id.tv_top).performClick();
		size(t, "topposts", 1);
		assertEquals(ids(top), ids(t, "topposts"));
		// Showing the top tab hides the newest list view.
		assertEquals(View.GONE, t.findViewById(R.id.postList).getVisibility());
		View r = ((BaseAdapter) get(t, "topadapter")).getView(0, null, (ViewGroup) t.findViewById(R.id.toppostList));
		assertEquals("置顶", text(r, R.id.posttitle));
		// Tapping the pinned row starts PostDetailActivity, whose item 0 is the post body.
		r.performClick();
		Activity d = open(PostDetailActivity.class, next(PostDetailActivity.class));
		size(d, "comments", 1);
		assertEquals("置顶。", floor(d, 0).getCommentcontent());
	}

	@Test
	public void eachTabRefreshesAndLoadsMore() throws Exception {
		// Eleven pinned posts whose seconds run 10 to 20, so a page of 10 leaves the oldest,
		// titled with index 0, for page two.
		for (int i = 0; i < 11; i++)
			post(co, "帖" + i, "2024-03-01 09:00:" + (10 + i), true);
		TiebaActivity t = tieba(10);
		int[] tabs = { R.id.tv_new, R.id.tv_hot, R.id.tv_top };
		String[] lists = { "posts", "hotposts", "topposts" }, pages = { "pagenum", "hotpagenum", "toppagenum" };
		// Each round adds one newer post in its refresh step, so in round k the second page brings
		// 1 + k posts (11 + k in all), and the oldest post sits at index 10 + k.
		for (int k = 0; k < 3; k++) {
			t.findViewById(tabs[k]).performClick();
			size(t, lists[k], 10);
			t.onLoadMore();
			size(t, lists[k], 11 + k);
			assertEquals("帖0", posts(t, lists[k]).get(10 + k).getPostTitle());
			// The toast count is taken here so the wait below ends when the empty-page toast
			// appears.
			final int toasts = ShadowToast.shownToastCount();
			t.onLoadMore();
			Stand.until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
			assertEquals(11 + k, posts(t, lists[k]).size());
			// Two pages loaded leave the counter at the next page, 3; the empty third page did not
			// advance it.
			assertEquals(3, (int) (Integer) get(t, pages[k]));
			// A newer pinned post with one comment, so it comes first in every tab: newest by
			// time, hot by comments, top as pinned.
			comment(post(co, "刷新" + k, "2024-03-02 09:00:0" + k, true), "顶");
			t.onRefresh();
			final String list = lists[k];
			final Activity a = t;
			until("刷新" + k, new Callable<Object>() {
				public Object call() {
					return posts(a, list).get(0).getPostTitle();
				}
			});
			// Refresh replaces the list with page one and sets the counter back to 2.
			assertEquals(10, posts(t, lists[k]).size());
			assertEquals(2, (int) (Integer) get(t, pages[k]));
		}
	}

	@Test
	public void postWrittenWithAPictureIsListed() throws Exception {
		TiebaActivity t = tieba(0);
		t.findViewById(R.id.add).performClick();
		WriteArticalActivity w = open(WriteArticalActivity.class, next(WriteArticalActivity.class));
		type(w, R.id.title, "新帖标题");
		type(w, R.id.articalcontent, "新帖内容");
		// Picks a 40 by 30 gallery picture into the first slot.
		pick(w, w.findViewById(R.id.ig_add0), 1, 40, 30);
		w.findViewById(R.id.send).performClick();
		Stand.until(finishing(w));
		JSONObject p = stored("posts", "companyid", co);
		assertEquals("新帖内容", p.getString("postContent"));
		assertEquals("赵敏", p.getString("username"));
		// Height and width are stored as strings beside the uploaded path, and served checks that
		// the file really is 40 by 30.
		assertEquals("30", p.getString("imgheightlist"));
		assertEquals("40", p.getString("imgwidthlist"));
		assertEquals("40x30", served(p.getString("imglsit")));
		t.onRefresh();
		size(t, "posts", 1);
		Post listed = posts(t, "posts").get(0);
		assertEquals("新帖标题", listed.getPostTitle());
		assertEquals(p.getString("imglsit"), listed.getImglist());
	}

	@Test
	public void upToThreePicturesTakenOrPickedAndOneDeleted() throws Exception {
		tieba(0).findViewById(R.id.add).performClick();
		WriteArticalActivity w = open(WriteArticalActivity.class, next(WriteArticalActivity.class));
		type(w, R.id.title, "三张图");
		// Slot 0 gets a camera picture and slots 1 and 2 get gallery pictures.
		pick(w, w.findViewById(R.id.ig_add0), 0, 40, 30);
		Uri second = pick(w, w.findViewById(R.id.ig_add1), 1, 20, 20);
		pick(w, w.findViewById(R.id.ig_add2), 1, 30, 30);
		assertEquals(3, ((List<?>) get(w, "imageStrList")).size());
		// Tapping a filled slot opens DelImageActivity with that slot's index in the positon
		// extra.
		w.findViewById(R.id.ig_add0).performClick();
		Intent del = next(DelImageActivity.class);
		assertEquals(0, del.getIntExtra("positon", -1));
		DelImageActivity d = open(DelImageActivity.class, del);
		d.findViewById(R.id.btn_del_sure).performClick();
		// Feeding the delete result back removes picture 0 and shifts the rest down, so the second
		// pick becomes store_uri[0].
		shadowOf(w).receiveResult(del, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(2, ((List<?>) get(w, "imageStrList")).size());
		assertEquals(second, ((Uri[]) get(w, "store_uri"))[0]);
		w.findViewById(R.id.send).performClick();
		Stand.until(finishing(w));
		JSONObject p = stored("posts", "companyid", co);
		// The three stored lists are comma-joined and parallel; each path is fetched to check that
		// it matches its stored width and height. The order of the two remaining pictures is not
		// asserted, so a set is used.
		String[] paths = p.getString("imglsit").split(","), hs = p.getString("imgheightlist").split(","),
				ws = p.getString("imgwidthlist").split(",");
		HashSet<String> sizes = new HashSet<String>();
		for (int i = 0; i < paths.length; i++) {
			assertEquals(ws[i] + "x" + hs[i], served(paths[i]));
			sizes.add(ws[i] + "x" + hs[i]);
		}
		assertEquals(2, paths.length);
		assertTrue(sizes.contains("20x20") && sizes.contains("30x30"));
	}

	@Test
	public void emptyTitleOrEmptyPostIsRefused() throws Exception {
		// One send without a title and one without content must each only show a toast: no
		// progress dialog created, no finish and no new post in Store.
		int posts = Store.list("posts").size(), toasts = ShadowToast.shownToastCount();
		WriteArticalActivity w = Robolectric.buildActivity(WriteArticalActivity.class).setup().get();
		type(w, R.id.articalcontent, "只有内容");
		w.findViewById(R.id.send).performClick();
		type(w, R.id.title, "只有标题");
		type(w, R.id.articalcontent, "");
		w.findViewById(R.id.send).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertNull(get(w, "dialog"));
		assertFalse(w.isFinishing());
		assertEquals(posts, Store.list("posts").size());
	}

	@Test
	public void noReplyKeepsWhatWasWritten() throws Exception {
		final Activity d = detail(PostDetailActivity.class, post(co, "断网", "2024-03-01 09:00:00", false), 0);
		final WriteArticalActivity w = Robolectric.buildActivity(WriteArticalActivity.class).setup().get();
		type(w, R.id.title, "断网标题");
		type(w, R.id.articalcontent, "断网内容");
		type(d, R.id.commentEdittext, "断网评论");
		// Stopping Store makes both the post send and the comment send fail; the wait is for both
		// progress dialogs to close.
		int port = Store.stop();
		try {
			w.findViewById(R.id.send).performClick();
			d.findViewById(R.id.sendTextView).performClick();
			Stand.until(new Callable<Boolean>() {
				public Boolean call() {
					return !((Dialog) get(w, "dialog")).isShowing() && !((Dialog) get(d, "dialog")).isShowing();
				}
			});
		} finally {
			// Restarting in finally brings the server back for later tests even if the wait
			// throws.
			Store.restart(port);
		}
		// After the failure, the write screen stays open, the typed comment is kept and no floor
		// is added.
		assertFalse(w.isFinishing());
		assertEquals("断网评论", text(d.getWindow().getDecorView(), R.id.commentEdittext));
		assertEquals(1, ((List<?>) get(d, "comments")).size());
	}

	@Test
	public void commentWithAPictureShowsAfterSending() throws Exception {
		JSONObject p = post(co, "评论帖", "2024-03-01 09:00:00", false);
		comment(p, "一楼");
		TiebaActivity t = tieba(1);
		((BaseAdapter) get(t, "adapter")).getView(0, null, (ViewGroup) t.findViewById(R.id.postList)).performClick();
		Intent i = next(PostDetailActivity.class);
		for (int k = 0; k < 2; k++) {
			// The first pass opens the detail from the list row and sees the post plus one floor.
			// The second opens PostDetail2Activity and also sees the floor added in the first
			// pass, hence 2 + k.
			Activity d = k == 0 ? open(PostDetailActivity.class, i) : detail(PostDetail2Activity.class, p, 2);
			size(d, "comments", 2 + k);
			type(d, R.id.commentEdittext, "带图评论" + k);
			pick(d, d.findViewById(R.id.picimg), 1, 40, 30);
			d.findViewById(R.id.sendTextView).performClick();
			size(d, "comments", 3 + k);
			Comment c = floor(d, 2 + k);
			assertEquals("带图评论" + k, c.getCommentcontent());
			assertEquals("赵敏", c.getCommentusername());
			assertEquals("30", c.getCommentimgheightlist());
			assertEquals("40x30", served(c.getCommentimglist()));
			JSONObject s = stored("comments", "commentid", c.getCommentid());
			assertEquals(p.getString("id"), s.getString("postid"));
			assertEquals(c.getCommentimglist(), s.getString("commentimglist"));
			// The sent comment's row has two children in its content container.
			assertEquals(2, ((ViewGroup) row(d, 2 + k).findViewById(R.id.commentcontain)).getChildCount());
			// After sending, the picked picture field is cleared and the edit box emptied, so the
			// next comment starts fresh.
			assertNull(get(d, "imgString"));
			assertEquals("", text(d.getWindow().getDecorView(), R.id.commentEdittext));
		}
	}

	@Test
	public void replyToAFloorShowsUnderIt() throws Exception {
		JSONObject p = post(co, "回复帖", "2024-03-01 09:00:00", false), c = comment(p, "一楼");
		for (int k = 0; k < 2; k++) {
			Activity d = detail(DETAILS[k], p, 1);
			// Tapping replay on floor 1 and sending adds a reply with an empty replayname; the
			// second pass also sees the first pass's reply, so floor 1 holds k + 1 replies.
			row(d, 1).findViewById(R.id.replay).performClick();
			type(d, R.id.commentEdittext, "回复楼层" + k);
			d.findViewById(R.id.sendTextView).performClick();
			size(floor(d, 1), "subcomments", k + 1);
			Subcomment s = floor(d, 1).getSubcomments().get(k);
			assertEquals("", s.getReplayname());
			assertEquals("回复楼层" + k, s.getSubcommentcontent());
			assertFalse(s.getReplaytime().isEmpty());
			// The seeded comment object shows the same reply, sent by the signed-in user.
			JSONObject st = c.getJSONArray("subcommentlist").getJSONObject(k);
			assertEquals("", st.getString("replayname"));
			assertEquals(ZHAO, st.getString("sendid"));
			assertEquals("回复楼层" + k, st.getString("subcommentcontent"));
			assertEquals(k + 1, ((ViewGroup) row(d, 1).findViewById(R.id.subcomments)).getChildCount());
			// Replies add no floors: the list is still the post plus one comment.
			assertEquals(2, ((List<?>) get(d, "comments")).size());
		}
	}

	@Test
	public void replyToAReplyNamesItsSender() throws Exception {
		JSONObject p = post(co, "楼中楼", "2024-03-01 09:00:00", false), c = comment(p, "一楼");
		// Seeds a reply by LI straight into the stored comment's array; tapping that reply and
		// sending makes the new reply's replayname that reply's username.
		c.getJSONArray("subcommentlist").put(new JSONObject().put("username", "李娜").put("replayname", "")
				.put("sendid", LI).put("subcommentcontent", "楼中回复").put("replaytime", "2024-03-01 11:00:00"));
		for (int k = 0; k < 2; k++) {
			Activity d = detail(DETAILS[k], p, 1);
			((ViewGroup) row(d, 1).findViewById(R.id.subcomments)).getChildAt(0).performClick();
			type(d, R.id.commentEdittext, "回复李娜" + k);
			d.findViewById(R.id.sendTextView).performClick();
			size(floor(d, 1), "subcomments", k + 2);
			assertEquals("李娜", floor(d, 1).getSubcomments().get(k + 1).getReplayname());
			JSONObject st = c.getJSONArray("subcommentlist").getJSONObject(k + 1);
			assertEquals("李娜", st.getString("replayname"));
			assertEquals("赵敏", st.getString("username"));
			View sub = ((ViewGroup) row(d, 1).findViewById(R.id.subcomments)).getChildAt(k + 1);
			// The row renders a reply to a reply as the replied name, a space and a colon, then
			// the content.
			assertEquals("李娜 :回复李娜" + k, text(sub, R.id.subcommentcontent));
		}
	}

	@Test
	public void loadMoreFloorsUntilTheLast() throws Exception {
		JSONObject p = post(co, "长帖", "2024-03-01 09:00:00", false);
		// Thirteen comments: the first page shows 10, one load brings the other 3 (14 items with
		// the post), and floor numbers count the post as 1, so item 13 shows 14.
		for (int i = 1; i <= 13; i++)
			comment(p, i + "楼");
		for (int k = 0; k < 2; k++) {
			final Activity d = detail(DETAILS[k], p, 10);
			((com.myView.MyListView.IXListViewListener) d).onLoadMore();
			size(d, "comments", 14);
			assertEquals("13楼", floor(d, 13).getCommentcontent());
			assertEquals("14", text(row(d, 13), R.id.floornum));
			((com.myView.MyListView.IXListViewListener) d).onLoadMore();
			until("false", new Callable<Object>() {
				public Object call() {
					return get(d.findViewById(R.id.commentlist), "mEnablePullLoad");
				}
			});
			assertEquals(14, ((List<?>) get(d, "comments")).size());
		}
	}

	@Test
	public void emojiPickedGoesIntoTheTextBeingWritten() throws Exception {
		WriteArticalActivity w = Robolectric.buildActivity(WriteArticalActivity.class).setup().get();
		w.findViewById(R.id.face).performClick();
		GridView g = (GridView) w.findViewById(R.id.emoji);
		assertEquals(View.VISIBLE, g.getVisibility());
		// Clicking emoji cell 7 in the write screen inserts its text token into the content box.
		g.getAdapter().getView(7, null, g).performClick();
		assertEquals("[emoji_007]", text(w.getWindow().getDecorView(), R.id.articalcontent));
		// Opens a post id that no test here seeds, which is expected to have two floors and a
		// reply.
		Activity d = detail(PostDetailActivity.class, new JSONObject().put("id", "post-0000-0001"), 2);
		assertEquals(2, ((ViewGroup) row(d, 1).findViewById(R.id.commentcontain)).getChildCount());
		assertEquals("谢谢支持。", floor(d, 1).getSubcomments().get(0).getSubcommentcontent());
		d.findViewById(R.id.faceimg).performClick();
		g = (GridView) d.findViewById(R.id.emoji);
		assertEquals(View.VISIBLE, g.getVisibility());
		g.getAdapter().getView(12, null, g).performClick();
		// An emoji clicked in a separately built EmojiGalleryActivity is appended to the detail's
		// comment box, after cell 12's token.
		EmojiGalleryActivity e = Robolectric.buildActivity(EmojiGalleryActivity.class).setup().get();
		g = (GridView) e.findViewById(R.id.emoji);
		g.getAdapter().getView(51, null, g).performClick();
		assertEquals("[emoji_012][emoji_051]", text(d.getWindow().getDecorView(), R.id.commentEdittext));
		assertNotNull(Robolectric.buildActivity(EmojActivity.class).setup().get().findViewById(R.id.emoji));
		assertNotNull(Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.emoji));
	}

	@Test
	public void aFailedPageStopsTheListLoading() throws Exception {
		TiebaActivity t = tieba(0);
		int port = Store.stop();
		try {
			// more returns only once mPullLoading is false, so this passes when a failed page
			// still ends the loading state; the restart in finally keeps the server up for later
			// tests.
			more((ListView) t.findViewById(R.id.postList));
		} finally {
			Store.restart(port);
		}
	}

	@Test
	public void recycledRowShowsOnlyItsOwnPictures() throws Exception {
		// The first post gets two pictures and the second four, set on the stored records after
		// seeding.
		post(co, "两图", "2024-03-02 09:00:00", false).put("imglsit", "img/a.png,img/a.png");
		post(co, "四图", "2024-03-01 09:00:00", false).put("imglsit", "img/b.png,img/b.png,img/b.png,img/b.png");
		TiebaActivity t = tieba(2);
		BaseAdapter a = get(t, "adapter");
		ViewGroup list = t.findViewById(R.id.postList);
		View r = a.getView(0, null, list);
		ImageView third = r.findViewById(R.id.postimg3);
		assertNull(third.getDrawable());
		// Binding the four-picture post into the same recycled row fills the third image slot, and
		// binding the two-picture post again must empty it.
		a.getView(1, r, list);
		assertNotNull(third.getDrawable());
		a.getView(0, r, list);
		assertNull(third.getDrawable());
	}

	@Test
	public void unreadablePictureFillsNoSlot() throws Exception {
		tieba(0).findViewById(R.id.add).performClick();
		WriteArticalActivity w = open(WriteArticalActivity.class, next(WriteArticalActivity.class));
		type(w, R.id.title, "坏图");
		// A gallery pick of a file that was never written must leave the second slot invisible; a
		// readable 40 by 30 pick into the same slot then shows it.
		pick(w, w.findViewById(R.id.ig_add0), 1, 0, 0);
		assertEquals(View.INVISIBLE, w.findViewById(R.id.ig_add1).getVisibility());
		pick(w, w.findViewById(R.id.ig_add0), 1, 40, 30);
		assertEquals(View.VISIBLE, w.findViewById(R.id.ig_add1).getVisibility());
		w.findViewById(R.id.send).performClick();
		Stand.until(finishing(w));
		assertEquals("40x30", served(stored("posts", "companyid", co).getString("imglsit")));
	}

	@Test
	public void refusedCommentOrUnreadableReplyEndsTheWait() throws Exception {
		// For each detail class, the post is removed from Store after the screen has opened, so
		// the comment send is refused; the dialog must close and the typed text remain.
		for (Class<?> c : DETAILS) {
			JSONObject p = post(co, "已删除", "2024-03-01 09:00:00", false);
			Activity d = detail(c, p, 0);
			Store.list("posts").remove(p);
			type(d, R.id.commentEdittext, "迟到的评论");
			d.findViewById(R.id.sendTextView).performClick();
			Stand.until(closed(d));
			assertEquals("迟到的评论", text(d.getWindow().getDecorView(), R.id.commentEdittext));
		}
		JSONObject p = post(co, "无名", "2024-03-01 09:00:00", false);
		// A post without username must still close the opening dialog.
		p.remove("username");
		Stand.until(closed(open(PostDetailActivity.class, new Intent().putExtra("postid", p.getString("id")))));
		p.put("username", "李娜");
		for (int i = 1; i <= 10; i++)
			comment(p, i + "楼");
		// The 11th comment lacks subcommentlist: loading its page must end without adding it,
		// leaving the post plus ten floors, 11 items.
		comment(p, "11楼").remove("subcommentlist");
		Activity d = detail(PostDetailActivity.class, p, 10);
		more((ListView) d.findViewById(R.id.commentlist));
		assertEquals(11, ((List<?>) get(d, "comments")).size());
	}

	@Test
	public void commentBeingWrittenSurvivesRecreation() throws Exception {
		JSONObject p = post(co, "重建", "2024-03-01 09:00:00", false);
		ActivityController<PostDetailActivity> c = Robolectric.buildActivity(PostDetailActivity.class,
				new Intent().putExtra("postid", p.getString("id"))).setup();
		size(c.get(), "comments", 1);
		type(c.get(), R.id.commentEdittext, "未发送");
		// Text typed but not sent must still be in the box after recreate, and the rebuilt
		// activity reloads the post.
		c.recreate();
		size(c.get(), "comments", 1);
		assertEquals("未发送", text(c.get().getWindow().getDecorView(), R.id.commentEdittext));
	}
}
