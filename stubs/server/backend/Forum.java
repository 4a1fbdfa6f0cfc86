/*
 * Posts and suggestions share the posts store, told apart by kind and filtered by companyId;
 * listing them rewrites each commentnum from the comment store before sorting, and detail views
 * add one to clicknum. Topic lists count replies from the interactives store into replayNum. New
 * posts, comments and topic replies return their UUID; image calls answer "0" when the target or
 * image is missing, appending to comma lists or filling the first [image] marker.
 */
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Forum posts, suggestions (same id space and comment store), comments, topics (articals) and their replies, QR sign-in. */
class Forum {
	static final String T = "/TiebaClient/", N = "/newclient/", C = "/client/";

	static Object get(String p, Map<String, String> q) throws Exception {
		String pid = q.get("postid");
		switch (p) {
		case T + "getPosts":
			return page(desc(posts("post", q), "time"), q.get("pagenum"));
		case T + "getHotPosts":
			return page(desc(posts("post", q), "commentnum", "clicknum", "time"), q.get("pagenum"));
		case T + "getTopPosts":
			return page(desc(where(posts("post", q), "top", "true"), "time"), q.get("pagenum"));
		case N + "getSuggestions":
			return page(desc(posts("suggestion", q), "time"), q.get("pagenum"));
		case T + "getPostDetail":
		case N + "getSuggestionDetail":
			JSONObject o = find("posts", "id", pid);
			if (o == null) return null;
			o.put("clicknum", o.optInt("clicknum") + 1);
			return new JSONObject(o.toString()).put("commentnum", where("comments", "postid", pid).size())
					.put("comments", page(where("comments", "postid", pid), "1"));
		case T + "getComments":
		case N + "getSuggesstiomComments":
			return page(where("comments", "postid", pid), q.get("pagenum"));
		case T + "addpost":
		case N + "addsuggestion":
			String id = uuid();
			L("posts").add(obj("id", id, "kind", p.equals(T + "addpost") ? "post" : "suggestion", "companyid",
					q.get("companyid"), "userid", q.get("userid"), "username", name(q.get("userid")), "postTitle",
					q.get("posttitle"), "postContent", q.get("postcontent"), "time", now(), "clicknum", 0,
					"commentnum", 0, "imglsit", "", "imgheightlist", "", "imgwidthlist", ""));
			return id;
		case T + "addPostImg":
			return addImg(find("posts", "id", q.get("id")), q, "imglsit", "imgheightlist", "imgwidthlist") ? "1" : "0";
		case T + "addComment":
			if (find("posts", "id", pid) == null) return "0";
			id = uuid();
			L("comments").add(obj("commentid", id, "postid", pid, "userid", q.get("userid"), "commentusername",
					name(q.get("userid")), "commentcontent", q.get("commentcontent"), "commenttime", now(),
					"commentimglist", "", "commentimgheightlist", "", "commentimgwidthlist", "", "subcommentlist",
					new JSONArray()));
			return id;
		case T + "addsubComment":
			o = find("comments", "commentid", q.get("parentcommentid"));
			if (o == null) return "0";
			String r = q.get("replayid");
			JSONObject s = obj("username", name(q.get("userid")), "replayname", r == null || r.isEmpty() ? "" : name(r),
					"sendid", q.get("userid"), "subcommentcontent", q.get("commentcontent"), "replaytime", now());
			o.getJSONArray("subcommentlist").put(s);
			return s;
		case T + "addCommentImg":
			o = find("comments", "commentid", q.get(""));
			return addImg(o, q, "commentimglist", "commentimgheightlist", "commentimgwidthlist") ? pick(o,
					"commentimglist", "commentimgheightlist", "commentimgwidthlist", "commenttime") : "0";
		case C + "getNewArtical":
			return page(desc(arts(), "time"), q.get("pagenum"));
		case C + "getHotArtical":
			return page(desc(arts(), "replayNum", "clicknum"), q.get("pagenum"));
		case C + "getArticalDetail":
			o = find("articals", "id", q.get("id"));
			if (o == null) return null;
			o.put("clicknum", o.optInt("clicknum") + 1);
			arts();
			return obj("articalMessage", o, "comments", page(where("interactives", "articalid", q.get("id")), "1"));
		case C + "getArticalComment":
			return page(where("interactives", "articalid", q.get("id")), q.get("pagenum"));
		case C + "sendInteractive":
			if (find("articals", "id", q.get("articalid")) == null) return "0";
			id = uuid();
			L("interactives").add(obj("id", id, "articalid", q.get("articalid"), "parentid", q.get("parentid"), "sender",
					q.get("sender"), "receiver", "articals".equals(q.get("receiver")) ? "" : q.get("receiver"),
					"content", q.get("content"), "imglist", q.get("content"), "time", now()));
			return id;
		case C + "sendInteractiveImgs":
			o = find("interactives", "id", q.get("id"));
			String[] v = o == null ? null : upload(q.get("imgstring"), q.get("type"));
			if (v == null) return "0";
			String t = o.getString("imglist"), w = "[" + v[0] + "]";
			o.put("imglist", t.contains("[image]") ? t.replaceFirst("\\[image]", w) : t + w);
			return "1";
		case C + "signin":
			L("signs").add(obj("userid", q.get("id"), "conferenceid", "", "time", now()));
			return "1";
		}
		return null;
	}

	/** The company's posts of one kind, with their comment counts. */
	static ArrayList<JSONObject> posts(String kind, Map<String, String> q) throws Exception {
		ArrayList<JSONObject> l = where(where("posts", "kind", kind), "companyid", q.get("companyId"));
		for (JSONObject o : l)
			o.put("commentnum", where("comments", "postid", o.getString("id")).size());
		return l;
	}

	/** All topics with their reply counts. */
	static ArrayList<JSONObject> arts() throws Exception {
		ArrayList<JSONObject> l = new ArrayList<JSONObject>(L("articals"));
		for (JSONObject o : l)
			o.put("replayNum", where("interactives", "articalid", o.getString("id")).size());
		return l;
	}
}
