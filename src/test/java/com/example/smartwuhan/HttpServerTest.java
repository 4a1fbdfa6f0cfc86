/*
 * Checks HttpServer's JSON parsers and HTTP helpers: missing keys, non-JSON input, empty arrays,
 * image address prefixing and non-200 replies.
 */
package com.example.smartwuhan;

import static org.junit.Assert.*;

import com.server.GlobalVar;
import com.server.HttpServer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own
	 * HttpServer.
	 */
	HttpServer h = new HttpServer();

	@Test
	public void parsersGiveNullForMissingKeysOrNonJsonAndEmptyForEmptyArray() {
		// A row missing a key the parser reads, here imgurl, or text that is not JSON, gives null,
		// while an empty array gives an empty list.
		assertNull(h.getnewslist("[{\"id\":\"1\",\"title\":\"t\"}]"));
		assertNull(h.getnewslist("not json"));
		assertNull(h.getRepresentDetail("{\"phone\":\"1\"}"));
		assertEquals(0, h.getnewslist("[]").size());
		assertEquals(0, h.getPosts("[]").size());
		assertEquals("t", h.getnewslist("[{\"id\":\"1\",\"title\":\"t\",\"imgurl\":\"\"}]").get(0).getNewsTitle());
	}

	@Test
	public void imageAddressesKeptPrefixedOrLeftUnset() {
		String row = "[{\"id\":\"1\",\"title\":\"t\",\"newsimg\":";
		// Image values starting with http are kept, other non-empty values get a fixed portal
		// prefix, and an empty string or the text null gives null; the representative image gets
		// GlobalVar.serviceip instead.
		assertEquals("http://h/a.jpg", h.gettopnews(row + "\"http://h/a.jpg\"}]").get(0).getNewsimg());
		assertEquals("http://www.portal.example/up/a.jpg", h.gettopnews(row + "\"up/a.jpg\"}]").get(0).getNewsimg());
		assertNull(h.gettopnews(row + "\"\"}]").get(0).getNewsimg());
		assertNull(h.gettopnews(row + "\"null\"}]").get(0).getNewsimg());
		assertEquals(GlobalVar.serviceip + "p.png",
				h.getRepresentDetail("{\"phone\":\"1\",\"introduction\":\"i\",\"img\":\"p.png\"}").getRepresntImg());
	}

	@Test
	public void non200RepliesGiveNullForGetAndEmptyForPost() {
		// A path the server does not serve gives null from getData and an empty string from
		// httppost; a port with no server also gives null.
		assertNull(h.getData(Stand.BASE + "no/such/path"));
		assertEquals("", h.httppost(Stand.BASE + "no/such/path", new ArrayList<NameValuePair>()));
		assertNull(h.getData("http://127.0.0.1:1/"));
	}
}
