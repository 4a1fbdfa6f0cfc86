/*
 * Groups are the distinct group values of users in first-seen order; message lists read the
 * messages store by folderId with 1-based page_num. An evaluation is stored only if that user has
 * none for that message.
 */
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Representatives, their groups, activities, profiles, documents and materials, public messages and their evaluations. */
class Represent {
	static Object get(String p, Map<String, String> q) throws Exception {
		switch (p) {
		case "/newclient/getRepresentGroup":
			ArrayList<String> g = new ArrayList<String>();
			for (JSONObject u : L("users"))
				if (u.has("group") && !g.contains(u.getString("group")))
					g.add(u.getString("group"));
			return new JSONArray(g);
		case "/newclient/getRepresents":
			JSONArray a = new JSONArray();
			for (JSONObject u : pg(where("users", "group", q.get("groupname")), q.get("pagenum")))
				a.put(pick(u, "id", "name", "introduction", "carno", "img"));
			return a;
		case "/newclient/getRepresentDetail":
			JSONObject u = find("users", "id", q.get("id"));
			return u == null ? null : pick(u, "name", "phone", "introduction").put("img", Account.photo(u));
		case "/newclient/getAction":
			return page(L("actions"), q.get("pagenum"));
		case "/newclient/getMyAction":
			return page(where("actions", "userid", q.get("id")), q.get("pagenum"));
		case "/newclient/getActionDetail":
			return find("actions", "id", q.get("id"));
		case "/newclient/getmyList":
		case "/whrd_client/forum2/represent_comment/getCommentList.php":
			return page(where("messages", "folder", q.get("folderId")), q.get("page_num"));
		case "/whrd_client/forum2/represent_comment/isUserCommented.php":
			return evaluated(q) ? "1" : "0";
		case "/whrd_client/forum2/represent_comment/insertComment.php":
			if (evaluated(q)) return "0";
			L("evaluations").add(obj("userid", q.get("userid"), "messageid", q.get("messageid"), "mcontent",
					q.get("mcontent"), "time", now()));
			return "1";
		case "/whrd_client/forum2/represent_materials/getRepresentMaterialList.php":
		case "/ConferenceClient/getRepresentMeterialList":
			return page(where("docs", "companyid", q.get("companyId")), q.get("pagenum"));
		case "/getMeterials":
			JSONObject d = find("docs", "id", q.get("docid"));
			JSONArray m = new JSONArray(d == null ? "[]" : d.optString("meterials", "[]"));
			for (int i = 0; i < m.length(); i++)
				m.getJSONObject(i).put("downloadpath", m.getJSONObject(i).getString("downloadpath").substring(1));
			return m;
		}
		return null;
	}

	static boolean evaluated(Map<String, String> q) {
		return !where(where("evaluations", "userid", q.get("userid")), "messageid", q.get("messageid")).isEmpty();
	}
}
