/*
 * Finds the user by phone, else by username, then branches on the path; a new SMS code replaces
 * any earlier one for that phone, and the checks compare stored strings exactly.
 */
package backend;

import static backend.Backend.*;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/** Account: SMS code (written to the log: stand-in for the SMS gateway), code check, login, password change and recovery. */
class Account {
	static Object get(String p, Map<String, String> q) throws Exception {
		String ph = q.get("phone");
		JSONObject u = find("users", "phone", ph != null ? ph : q.get("username"));
		switch (p) {
		case "/GetRandCode/getRandCode":
			String code = String.format("%06d", new Random().nextInt(1000000));
			L("codes").removeAll(where("codes", "phone", ph));
			L("codes").add(obj("phone", ph, "code", code));
			log("SMS code for " + ph + ": " + code);
			return obj("result", 1);
		case "/GetRandCode/testRandCode":
			JSONObject c = find("codes", "phone", ph);
			return obj("result", c != null && c.getString("code").equals(q.get("code")) ? 1 : 0);
		case "/GetRandCode/login":
			if (u == null || !u.getString("password").equals(q.get("password"))) return obj("result", 0);
			return obj("result", 1, "userid", u.getString("id"), "username", u.getString("name"), "userImg", photo(u),
					"identifiy", u.getString("identifiy"), "companyid", u.getString("companyid"));
		case "/newclient/changepassword":
			if (u == null || !u.getString("password").equals(q.get("oldpassword"))) return "-1";
			u.put("password", q.get("password"));
			return "1";
		case "/newclient/getpassword":
			return u == null ? "用户不存在" : u.getString("password");
		}
		return null;
	}

	/** The user's photo as a path on serviceip, "" for none. */
	static String photo(JSONObject u) {
		return u.optString("img").isEmpty() ? "" : "NpcImg/" + u.optString("img");
	}
}
