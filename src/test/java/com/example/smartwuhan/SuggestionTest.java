/*
 * Drives suggestions, which are posts with kind "suggestion": the list, writing one with emoji and
 * a picture, the detail with comments and nested replies, load-more on both lists, and failures
 * from unreadable pages, pictures and upload answers. Posts and comments are inserted straight
 * into Store with the same fields the screens read, and expectations are worked out from Store
 * through `where` and `count`. Login, row waiting (`shown`, `rows`, `row`), emoji, picture
 * picking, `finished` and `more` come from the static import of TopicTest, and a TopicTest
 * instance's reset runs after every test.
 */
package com.example.smartwuhan;

import static com.example.smartwuhan.TopicTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.adapter.SuggestionListAdapter;
import com.bean.Comment;
import com.bean.Post;
import com.bean.Suggestion;
import com.server.GlobalVar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
public class SuggestionTest {
	/**
	 * Reading Stand.PORT runs Stand's initializer, so the backend is up before any screen.
	 */
	static final int PORT = Stand.PORT;
	/**
	 * Used only so TopicTest's reset runs after each test here.
	 */
	TopicTest t = new TopicTest();

	@After
	public void reset() {
		t.reset();
	}

	static int count() {
		// Counts all suggestion posts currently in Store.
		return where("posts", "kind", "suggestion").size();
	}

	/**
	 * Keeps entries whose string field k equals v; a missing field reads as "", so it matches only
	 * when v is "".
	 */
	static List<JSONObject> where(String list, String k, String v) {
		ArrayList<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : Store.list(list))
			if (o.optString(k).equals(v)) r.add(o);
		return r;
	}

	/**
	 * Appends a suggestion with every field the list reads; the time decides where it lands, and
	 * the load-more test expects the earliest one in the last row.
	 */
	static JSONObject suggestion(String id, String time) throws Exception {
		JSONObject o = new JSONObject().put("id", id).put("kind", "suggestion").put("companyid", "1cd3a9bf-99c8-337c-583e-afd8e8d2edf9")
				.put("userid", "a1000000-0000-0000-0000-000000000003").put("username", "王强").put("postTitle", id).put("postContent", "c")
				.put("time", time).put("clicknum", 0).put("imglsit", "").put("imgheightlist", "").put("imgwidthlist", "");
		Store.list("posts").add(o);
		return o;
	}

	SuggestionActivity list() {
		login();
		return Robolectric.buildActivity(SuggestionActivity.class).setup().get();
	}

	@Test
	public void suggestionWrittenWithPictureIsListed() throws Exception {
		SuggestionActivity a = list();
		ListView l = a.findViewById(R.id.postList);
		int n = count();
		// Waits until n rows are shown, reading row 0.
		shown(l, n, 0);
		a.findViewById(R.id.add).performClick();
		Stand.embeddable();
		WriteSuggestionActivity w = Robolectric.buildActivity(WriteSuggestionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) w.findViewById(R.id.title)).setText("增设公交站台的建议");
		EditText e = w.findViewById(R.id.articalcontent);
		e.append("站台太远");
		// The face button shows the emoji grid; the emoji helper then inserts the code for entry 5
		// into the content.
		w.findViewById(R.id.face).performClick();
		GridView g = w.findViewById(R.id.emoji);
		assertEquals(View.VISIBLE, g.getVisibility());
		emoji(g, 5);
		pick(w, R.id.ig_add0);
		w.findViewById(R.id.send).performClick();
		finished(w);
		// The new suggestion is the last post in Store.
		JSONObject s = Store.list("posts").get(Store.list("posts").size() - 1);
		assertEquals("suggestion", s.getString("kind"));
		assertEquals("增设公交站台的建议", s.getString("postTitle"));
		assertEquals("站台太远[emoji_005]", s.getString("postContent"));
		assertTrue(s.getString("imglsit").matches("upload/.+\\.jpg"));
		assertEquals("10", s.getString("imgheightlist"));
		assertEquals("20", s.getString("imgwidthlist"));
		a.onRefresh();
		// After refresh the new suggestion is the first of n + 1 rows.
		Post p = (Post) shown(l, n + 1, 0);
		assertEquals(s.getString("id"), p.getId());
		assertEquals(s.getString("imglsit"), p.getImglist());
		row(l, 0).performClick();
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(SuggesstionDetailActivity.class.getName(), i.getComponent().getClassName());
		// The detail gets the post id in the "postid" extra.
		assertEquals(p.getId(), i.getStringExtra("postid"));
	}

	/** Waits until the screen's progress dialog is gone. */
	static void dismissed(final Activity a) throws Exception {
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// The screen keeps its ProgressDialog in the private "dialog" field; the load or
				// send is over once it stops showing.
				return !((ProgressDialog) ReflectionHelpers.getField(a, "dialog")).isShowing();
			}
		});
	}

	@Test
	public void unreadablePageEndsTheLoad() throws Exception {
		// The 2099 time puts this post on the first page, and without postTitle the page cannot be
		// parsed.
		JSONObject o = suggestion("sugg-unreadable", "2099-01-01 00:00:00");
		o.remove("postTitle");
		try {
			dismissed(list());
			// The failed parse ends the load with the network-error toast and the dialog
			// dismissed.
			assertEquals("网速不给力", ShadowToast.getTextOfLatestToast());
		} finally {
			Store.list("posts").remove(o);
		}
	}

	@Test
	public void suggestionRowOpensItsDetail() {
		Suggestion s = new Suggestion();
		s.setId("sugg-row");
		ArrayList<Suggestion> l = new ArrayList<Suggestion>();
		l.add(s);
		// The adapter is built on the application context, and tapping a row passes the id in the
		// "newsid" extra.
		new SuggestionListAdapter(RuntimeEnvironment.getApplication(), l).getView(0, null, null).performClick();
		assertEquals("sugg-row", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("newsid"));
	}

	@Test
	public void unreadablePictureTakesNoSlotAndUnreadableUploadAnswerFailsTheSend() throws Exception {
		login();
		Stand.embeddable();
		WriteSuggestionActivity w = Robolectric.buildActivity(WriteSuggestionActivity.class).setup().get();
		w.findViewById(R.id.ig_add0).performClick();
		// Item 1 of the picker dialog starts the picture pick.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// the picked picture cannot be read (it is not there)
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(w.getCacheDir(), "gone.png"))));
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		// The unreadable picture fills no slot, so the second slot stays hidden.
		assertEquals(View.INVISIBLE, w.findViewById(R.id.ig_add1).getVisibility());
		pick(w, R.id.ig_add0);
		((EditText) w.findViewById(R.id.title)).setText("t");
		// GlobalVar.serverTiebaClient is static, so its value is kept here and put back in finally
		// for later tests.
		String tieba = GlobalVar.serverTiebaClient;
		// a text file stands in for an error page answering the upload
		GlobalVar.serverTiebaClient = Stand.BASE + "doc/guide.txt?";
		try {
			w.findViewById(R.id.send).performClick();
			dismissed(w);
			// The failed send dismisses the dialog but keeps the screen open.
			assertFalse(w.isFinishing());
		} finally {
			GlobalVar.serverTiebaClient = tieba;
		}
	}

	@Test
	public void writeNeedsATitle() throws Exception {
		login();
		Stand.embeddable();
		WriteSuggestionActivity w = Robolectric.buildActivity(WriteSuggestionActivity.class).setup().get();
		int n = count();
		((EditText) w.findViewById(R.id.articalcontent)).setText("x");
		w.findViewById(R.id.send).performClick();
		// Without a title, sending only shows a toast: the screen stays and no post is added.
		assertNotNull(ShadowToast.getLatestToast());
		assertFalse(w.isFinishing());
		assertEquals(n, count());
	}

	@Test
	public void commentWithPictureAndRepliesOnASuggestion() throws Exception {
		suggestion("sugg-comment", "2001-01-01 00:00:00");
		login();
		SuggesstionDetailActivity d = Robolectric.buildActivity(SuggesstionDetailActivity.class, new Intent().putExtra("postid", "sugg-comment")).setup().get();
		final ListView l = d.findViewById(R.id.commentlist);
		// The post itself is shown as the first row, with its content "c".
		assertEquals("c", ((Comment) shown(l, 1, 0)).getCommentcontent());
		assertEquals("sugg-comment", ((TextView) d.findViewById(R.id.posttitle)).getText().toString());
		EditText e = d.findViewById(R.id.commentEdittext);
		e.append("附议");
		d.findViewById(R.id.faceimg).performClick();
		emoji((GridView) d.findViewById(R.id.emoji), 7);
		pick(d, R.id.picimg);
		d.findViewById(R.id.sendTextView).performClick();
		// The sent comment is row 1 of 2.
		Comment c = (Comment) shown(l, 2, 1);
		JSONObject s = where("comments", "postid", "sugg-comment").get(0);
		assertEquals("附议[emoji_007]", s.getString("commentcontent"));
		assertEquals(s.getString("commentid"), c.getCommentid());
		assertTrue(s.getString("commentimglist").matches("upload/.+\\.jpg"));
		assertEquals(s.getString("commentimglist"), c.getCommentimglist());
		// A comment with a picture fills its container with two children.
		assertEquals(2, ((ViewGroup) row(l, 1).findViewById(R.id.commentcontain)).getChildCount());
		assertEquals("", e.getText().toString());
		// Tapping reply on the comment makes the next send a reply to it, not a new comment.
		row(l, 1).findViewById(R.id.replay).performClick();
		e.setText("谢谢");
		d.findViewById(R.id.sendTextView).performClick();
		// A one-element array lets the anonymous Callable hand back the view it found; the row is
		// looked up on each poll because the list can rebuild its rows.
		final ViewGroup[] subs = new ViewGroup[1];
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				subs[0] = row(l, 1).findViewById(R.id.subcomments);
				return subs[0].getChildCount() == 1;
			}
		});
		// Tapping a reply targets its author, so the next reply shows as "name :text".
		subs[0].getChildAt(0).performClick();
		e.setText("不客气");
		d.findViewById(R.id.sendTextView).performClick();
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				subs[0] = row(l, 1).findViewById(R.id.subcomments);
				return subs[0].getChildCount() == 2;
			}
		});
		assertEquals("张伟 :不客气", ((TextView) subs[0].getChildAt(1).findViewById(R.id.subcommentcontent)).getText().toString());
		org.json.JSONArray a = s.getJSONArray("subcommentlist");
		// A reply to the comment itself has an empty replayname; a reply to a reply records that
		// reply's author.
		assertEquals("", a.getJSONObject(0).getString("replayname"));
		assertEquals("谢谢", a.getJSONObject(0).getString("subcommentcontent"));
		assertEquals("张伟", a.getJSONObject(1).getString("replayname"));
		// Replies go into the comment's subcommentlist and add no new comment records.
		assertEquals(1, where("comments", "postid", "sugg-comment").size());
	}

	@Test
	public void suggestionsAndCommentsLoadMore() throws Exception {
		suggestion("sugg-more", "2001-01-02 00:00:00");
		// 11 comments, so the detail's first page (the post plus 10 comments) leaves one for
		// load-more.
		for (int k = 0; k < 11; k++)
			Store.list("comments").add(new JSONObject().put("commentid", "cmt-more-" + k).put("postid", "sugg-more").put("commentusername", "李娜")
					.put("commentcontent", "m" + k).put("commenttime", "t").put("subcommentlist", new org.json.JSONArray()));
		for (int k = 0; k < 10; k++)
			suggestion("sugg-old-" + k, "2000-01-01 00:00:" + (10 + k));
		// A view of the 10 posts just appended; clearing it in finally removes them from Store's
		// list.
		List<JSONObject> added = Store.list("posts").subList(Store.list("posts").size() - 10, Store.list("posts").size());
		try {
			int n = count();
			SuggestionActivity a = list();
			ListView l = a.findViewById(R.id.postList);
			shown(l, 10, 0);
			more(l);
			// After load-more all n suggestions are shown, and the oldest, sugg-old-0, is last.
			assertEquals("sugg-old-0", ((Post) shown(l, n, n - 1)).getId());
		} finally {
			added.clear();
		}
		SuggesstionDetailActivity d = Robolectric.buildActivity(SuggesstionDetailActivity.class, new Intent().putExtra("postid", "sugg-more")).setup().get();
		final ListView l = d.findViewById(R.id.commentlist);
		shown(l, 11, 0);
		more(l);
		// The 11th comment, m10, arrives with the second page as row 11.
		assertEquals("m10", ((Comment) shown(l, 12, 11)).getCommentcontent());
		more(l);
		Stand.until(new Callable<Boolean>() {
			public Boolean call() {
				// With nothing left, the footer content is hidden.
				return l.getAdapter().getView(l.getCount() - 1, null, l).findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE;
			}
		});
		// The empty load adds no rows.
		assertEquals(12, rows(l));
	}
}
