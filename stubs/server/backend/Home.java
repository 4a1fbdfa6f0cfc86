/*
 * Unmatched paths fall to the update check, which answers XML with a download URL on the requested
 * host when the seed's update path matches; news details try news, then messages.
 */
package backend;

import static backend.Backend.*;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Home: crawled news (Reptile), top news, news details and comments, the update check, start-up statistics. */
class Home {
	static Object get(String p, Map<String, String> q) throws Exception {
		switch (p) {
		case "/Reptile/tupian.php":
			return abs(pg(where("news", "type", q.get("type")), q.get("pagenum")), "imgurl");
		case "/Reptile/topnewsreptile.php":
		case "/reptile/topnewsreptile.php":
			return abs(L("topnews"), "newsimg");
		case "/Reptile/newsreptile.php":
			return page(where("messages", "folder", q.get("type")), q.get("pagenum"));
		case "/Reptile/newsdetail.php":
			return news(q.get("url"));
		case "/newclient/getNewsDetail":
			return news(q.get("newsid"));
		case "/newclient/getNewsComments":
			return new JSONArray(where("newscomments", "newsid", q.get("newsid")));
		case "/newclient/addNewsComment":
			String id = uuid();
			L("newscomments").add(obj("commentid", id, "newsid", q.get("newsid"), "userid", q.get("userid"),
					"commentusername", name(q.get("userid")), "commentcontent", q.get("commentcontent"), "commenttime",
					now(), "commentimglist", "", "commentimgheightlist", "", "commentimgwidthlist", "", "subcommentlist",
					new JSONArray()));
			return id;
		case "/statistics/index.php":
			L("stats").addAll(list(new JSONObject(q.get("record")).optJSONArray("data")));
			return "1";
		}
		JSONObject u = seed.optJSONObject("update");
		return u != null && p.equals("/" + u.getString("path")) ? "<info><version>" + u.getString("version") + "</version><url>http://"
				+ host + "/" + u.getString("url") + "</url><description>" + u.getString("description") + "</description></info>" : null;
	}

	static JSONObject news(String id) {
		JSONObject o = find("news", "id", id);
		return o != null ? o : find("messages", "id", id);
	}
}
