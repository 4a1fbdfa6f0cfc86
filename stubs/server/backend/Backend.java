/*
 * start loads every top-level array of the seed into the store under its key and opens a loopback
 * server whose handler, serve, merges query and form-body parameters (the body wins on a duplicate
 * name) and asks Home, Account, Represent, Conference and Forum in that order under LOCK, taking
 * the first non-null answer. When all of them give null, serve looks for an uploaded image, then a
 * file under files beside the seed, else answers 404; strings go out as text/plain, other answers
 * as JSON, and exceptions give 500. The helpers page results ten at a time and keep the current
 * request's Host for absolute URLs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for all of the app's servers (serviceip with client/ and images, newclient/, ConferenceClient/,
 * TiebaClient/, GetRandCode/, Reptile/, the whrd_client and statistics paths, meterialip): one loopback
 * HTTP server routing by path over an in-memory store loaded from a seed JSON file; SMS codes go to its log.
 */
public class Backend {
	static final Object LOCK = new Object();
	static Map<String, ArrayList<JSONObject>> db;
	static JSONObject seed;
	static Map<String, byte[]> uploads;
	static File files;
	static String host;
	static HttpServer server;
	static ExecutorService pool;

	public static void main(String[] args) throws Exception {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}

	public static int start(File seedFile, int port) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
		db = new HashMap<String, ArrayList<JSONObject>>();
		uploads = new HashMap<String, byte[]>();
		files = new File(seedFile.getAbsoluteFile().getParentFile(), "files");
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray a = seed.optJSONArray(k);
			if (a != null)
				for (int i = 0; i < a.length(); i++)
					L(k).add(a.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) {
				serve(x);
			}
		});
		server.setExecutor(pool = Executors.newCachedThreadPool());
		server.start();
		log("backend on 127.0.0.1:" + server.getAddress().getPort());
		return server.getAddress().getPort();
	}

	public static void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}

	static void serve(HttpExchange x) {
		int code = 200;
		try {
			String path = x.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> q = parse(x.getRequestURI().getRawQuery(), new HashMap<String, String>());
			parse(new String(x.getRequestBody().readAllBytes(), "UTF-8"), q);
			Object r;
			synchronized (LOCK) {
				host = x.getRequestHeaders().getFirst("Host");
				r = Home.get(path, q);
				if (r == null) r = Account.get(path, q);
				if (r == null) r = Represent.get(path, q);
				if (r == null) r = Conference.get(path, q);
				if (r == null) r = Forum.get(path, q);
			}
			byte[] out = r == null ? file(path) : r.toString().getBytes("UTF-8");
			String type = r == null ? URLConnection.guessContentTypeFromName(path)
					: (r instanceof String ? "text/plain" : "application/json") + "; charset=utf-8";
			if (out == null) code = 404;
			else if (type != null) x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, out == null || out.length == 0 ? -1 : out.length);
			if (out != null && out.length > 0) x.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(code = 500, -1);
			} catch (Exception e2) {
			}
		}
		log(x.getRequestMethod() + " " + x.getRequestURI() + " " + code);
		x.close();
	}

	static Map<String, String> parse(String s, Map<String, String> m) throws Exception {
		if (s != null && s.length() > 0)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] file(String path) throws Exception {
		byte[] b = uploads.get(path.substring(1));
		File f = new File(files, path);
		return b != null ? b : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---- store helpers ----

	static ArrayList<JSONObject> L(String k) {
		ArrayList<JSONObject> l = db.get(k);
		if (l == null) db.put(k, l = new ArrayList<JSONObject>());
		return l;
	}

	static JSONObject find(String k, String f, String v) {
		for (JSONObject o : L(k))
			if (o.optString(f).equals(v)) return o;
		return null;
	}

	static ArrayList<JSONObject> where(List<JSONObject> l, String f, String v) {
		ArrayList<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			if (o.optString(f).equalsIgnoreCase(v)) r.add(o);
		return r;
	}

	static ArrayList<JSONObject> where(String k, String f, String v) {
		return where(L(k), f, v);
	}

	static ArrayList<JSONObject> list(JSONArray a) throws Exception {
		ArrayList<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
			r.add(a.getJSONObject(i));
		return r;
	}

	/** Items from offset start, 10 at most. */
	static List<JSONObject> sub(List<JSONObject> l, int start) {
		int n = l.size();
		return l.subList(Math.min(start, n), Math.min(start + 10, n));
	}

	/** Page n (1-based, 10 a page). */
	static List<JSONObject> pg(List<JSONObject> l, String n) {
		return sub(l, (n == null ? 0 : Integer.parseInt(n) - 1) * 10);
	}

	static JSONArray page(List<JSONObject> l, String n) {
		return new JSONArray(pg(l, n));
	}

	/** Sorts descending by the keys in turn; numbers and same-format times compare right-aligned. */
	static <T extends List<JSONObject>> T desc(T l, final String... keys) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				for (String k : keys) {
					int c = String.format("%24s", b.optString(k)).compareTo(String.format("%24s", a.optString(k)));
					if (c != 0) return c;
				}
				return 0;
			}
		});
		return l;
	}

	static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys)
			r.put(k, o.opt(k) == null ? "" : o.opt(k));
		return r;
	}

	/** Copies of the items with field f turned into an absolute URL on the host asked. */
	static JSONArray abs(List<JSONObject> l, String f) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject o : l) {
			String v = o.optString(f);
			r.put(new JSONObject(o.toString()).put(f, v.isEmpty() || v.startsWith("http") ? v : "http://" + host + "/" + v));
		}
		return r;
	}

	static String name(String userid) {
		JSONObject u = find("users", "id", userid);
		return u == null ? "" : u.optString("name");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String uuid() {
		return UUID.randomUUID().toString();
	}

	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	/** Stores a Base64 image as upload/UUID.type; returns {path, height, width}, or null if it is no image. */
	static String[] upload(String b64, String type) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(b64);
			BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
			String p = "upload/" + uuid() + "." + type;
			uploads.put(p, b);
			return new String[] { p, "" + i.getHeight(), "" + i.getWidth() };
		} catch (Exception e) {
			return null;
		}
	}

	/** Uploads the image and appends path, height, width to o's comma lists named by keys. */
	static boolean addImg(JSONObject o, Map<String, String> q, String... keys) throws Exception {
		String[] v = o == null ? null : upload(q.get("imgstring"), q.get("type"));
		if (v == null) return false;
		for (int i = 0; i < 3; i++) {
			String s = o.optString(keys[i]);
			o.put(keys[i], s.isEmpty() ? v[i] : s + "," + v[i]);
		}
		return true;
	}
}
