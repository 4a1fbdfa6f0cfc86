/*
 * Each call resolves the conference from conferenceId or conferenceid, and its docs, before
 * branching on the path; for an unknown conference some paths give null and others empty lists.
 * Conference lists keep only those whose members include representid, and groups and contacts map
 * member ids to users. Sign-in is stored once per user and conference, while feedback replaces
 * that user's earlier entry.
 */
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Conferences: lists, details, documents, notices, materials, agenda, groups, contacts, rooms, flash news, sign-in, attendance feedback. */
class Conference {
	static final String F4 = "/whrd_client/forum4/", CC = "/ConferenceClient/";

	static Object get(String p, Map<String, String> q) throws Exception {
		String cid = q.containsKey("conferenceId") ? q.get("conferenceId") : q.get("conferenceid");
		JSONObject c = find("conferences", "id", cid);
		ArrayList<JSONObject> docs = where("docs", "conferenceid", cid);
		switch (p) {
		case F4 + "getConferenceList.php":
			return confs(where("conferences", "conferencetype", q.get("conferencetype")), q);
		case CC + "getConferenceList":
			return confs(L("conferences"), q);
		case F4 + "getConferenceDetail.php":
			return c == null ? null : pick(c, "id", "title", "address", "starttime", "endtime", "organize",
					"assistOrganize", "img", "conferenceDocTypeList");
		case F4 + "getconferenceDocList.php":
			if (!q.get("dirid").equals("00000000-0000-0000-0000-000000000000"))
				docs = where(docs, "dirid", q.get("dirid"));
			return page(where(docs, "dirtype", q.get("dirtype")), q.get("pagenum"));
		case F4 + "getConferenceNoticeList.php":
			return page(where(docs, "dirid", q.get("dirid")), q.get("pagenum"));
		case F4 + "getConferenceMaterialList.php":
			return page(where(docs, "dirtype", "3"), q.get("pagenum"));
		case CC + "getConferenceAgender":
			ArrayList<JSONObject> ag = new ArrayList<JSONObject>();
			for (JSONObject d : docs)
				if (d.has("doctime")) ag.add(d);
			return new JSONArray(ag);
		case CC + "getDocDetail":
			JSONObject d = find("docs", "id", q.get("docid"));
			return d == null ? null : obj("id", d.opt("id"), "title", d.opt("title"), "time", d.opt("newstime"), "content", d.opt("newscontent"));
		case F4 + "getConferenceGroups.php":
			JSONArray gs = c == null ? null : c.getJSONArray("groups"), names = new JSONArray();
			if (gs == null) return null;
			for (int i = 0; i < gs.length(); i++)
				names.put(gs.getJSONObject(i).getString("name"));
			return obj("groupnames", names, "firstgroup", gs.length() == 0 ? names : people(gs.getJSONObject(0), "id", "name"));
		case CC + "getRepresentByGroupname":
			for (JSONObject g : list(c == null ? null : c.getJSONArray("groups")))
				if (g.getString("name").equals(q.get("groupname"))) return people(g, "id", "name");
			return new JSONArray();
		case F4 + "getConferenceContacts.php":
		case F4 + "getConferenceContactsByName.php":
			ArrayList<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : list(people(c, "id", "name", "phone")))
				if (!q.containsKey("name") || u.getString("name").contains(q.get("name"))) l.add(u);
			return page(l, q.get("pagenum"));
		case F4 + "getLatestNewsByConference.php":
			return new JSONArray(sub(list(c == null ? null : c.getJSONArray("fastnews")), Integer.parseInt(q.get("start"))));
		case CC + "getConferenceArrange":
			JSONArray r = new JSONArray();
			for (JSONObject a : list(c == null ? null : c.getJSONArray("rooms")))
				r.put(obj("id", a.getString("id"), "username", name(a.getString("userid")), "arrange", a.getString("arrange")));
			return r;
		case CC + "sign":
			if (where(where("signs", "userid", q.get("id")), "conferenceid", cid).isEmpty())
				L("signs").add(obj("userid", q.get("id"), "conferenceid", cid, "time", now()));
			return "1";
		case F4 + "insertFeedBack.php":
			L("feedback").removeAll(where(where("feedback", "userid", q.get("userid")), "conferenceid", cid));
			L("feedback").add(obj("userid", q.get("userid"), "conferenceid", cid, "isattend", q.get("isattend"),
					"reason", q.get("reason"), "time", now()));
			return "1";
		}
		return null;
	}

	/** The page asked of those conferences that representid takes part in. */
	static JSONArray confs(ArrayList<JSONObject> cs, Map<String, String> q) throws Exception {
		JSONArray r = new JSONArray();
		ArrayList<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : cs)
			if (ids(c).contains(q.get("representid"))) mine.add(c);
		for (JSONObject c : pg(mine, q.get("pagenum")))
			r.put(pick(c, "id", "title", "address", "starttime", "endtime", "img"));
		return r;
	}

	static ArrayList<String> ids(JSONObject o) throws Exception {
		ArrayList<String> r = new ArrayList<String>();
		JSONArray a = o == null ? null : o.getJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++)
			r.add(a.getString(i));
		return r;
	}

	/** The users listed in o's members, with the keys given. */
	static JSONArray people(JSONObject o, String... keys) throws Exception {
		JSONArray r = new JSONArray();
		for (String id : ids(o))
			r.put(pick(find("users", "id", id), keys));
		return r;
	}
}
