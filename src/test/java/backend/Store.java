package backend;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/** Test access to the stand-in server's store. */
public class Store {
	public static JSONObject seed() {
		return Backend.seed;
	}

	public static List<JSONObject> list(String key) {
		return Backend.L(key);
	}

	/** Adds o to the store's list key, as the server would. */
	public static JSONObject add(String key, JSONObject o) {
		synchronized (Backend.LOCK) {
			Backend.L(key).add(o);
		}
		return o;
	}

	/** The SMS code the server keeps for a phone, null if none. */
	public static String code(String phone) {
		synchronized (Backend.LOCK) {
			JSONObject c = Backend.find("codes", "phone", phone);
			return c == null ? null : c.optString("code");
		}
	}

	/** Stops the server; restart() brings it back on the same port with the seed reloaded. */
	public static int stop() {
		int port = Backend.server.getAddress().getPort();
		Backend.stop();
		return port;
	}

	public static void restart(int port) throws Exception {
		Backend.start(new File("stubs/server/seed.json"), port);
	}
}
