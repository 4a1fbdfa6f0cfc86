// Stand-in for the bundled com.websocket.WebSocketFactory (WebSocket for WebView pages): a plain
// java.net.Socket client, text frames only. JS: id = open(url), send(id, text), close(id); events
// reach the page as onWebSocketEvent(id, "open"|"message"|"error"|"close", data).
package com.websocket;

import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Random;
import java.util.Vector;

/**
 * open reserves a null slot so the id exists at once, then on its own thread connects, does the
 * upgrade handshake and fills the slot; text frames become message events, a close frame ends the
 * loop and other opcodes are dropped. send and close write masked frames through one synchronized
 * static method, and events are posted to the handler so loadUrl runs on its thread.
 */
public class WebSocketFactory {
	private Handler handler;
	private WebView webView;
	private Vector<Socket> sockets = new Vector<Socket>();

	public WebSocketFactory(Handler handler, WebView webView) {
		this.handler = handler;
		this.webView = webView;
	}

	@JavascriptInterface
	public int open(final String url) {
		sockets.add(null);
		final int id = sockets.size() - 1;
		new Thread() {
			public void run() {
				try {
					URI u = new URI(url);
					Socket s = new Socket(u.getHost(), u.getPort() == -1 ? 80 : u.getPort());
					String path = u.getRawPath().equals("") ? "/" : u.getRawPath();
					if (u.getRawQuery() != null) path += "?" + u.getRawQuery();
					byte[] key = new byte[16];
					new Random().nextBytes(key);
					s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: " + u.getAuthority()
							+ "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
							+ Base64.encodeToString(key, Base64.NO_WRAP) + "\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes());
					DataInputStream in = new DataInputStream(s.getInputStream());
					if (!readLine(in).contains(" 101")) throw new IOException("handshake refused");
					while (!readLine(in).equals("")) {
					}
					sockets.set(id, s);
					event(id, "open", "");
					while (true) {
						int op = in.readUnsignedByte() & 15;
						long len = in.readUnsignedByte() & 127;
						if (len == 126) len = in.readUnsignedShort();
						else if (len == 127) len = in.readLong();
						byte[] data = new byte[(int) len];
						in.readFully(data);
						if (op == 8) break;
						if (op == 1) event(id, "message", new String(data, "UTF-8"));
					}
					s.close();
				} catch (Exception e) {
					event(id, "error", e.toString());
				}
				event(id, "close", "");
			}
		}.start();
		return id;
	}

	@JavascriptInterface
	public void send(int id, String text) throws IOException {
		frame(sockets.get(id), 1, text.getBytes("UTF-8"));
	}

	@JavascriptInterface
	public void close(int id) throws IOException {
		frame(sockets.get(id), 8, new byte[0]);
	}

	private static synchronized void frame(Socket s, int op, byte[] data) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0x80 | op);
		if (data.length < 126) {
			f.write(0x80 | data.length);
		} else {
			f.write(0x80 | 126);
			f.write(data.length >> 8);
			f.write(data.length);
		}
		byte[] mask = new byte[4];
		new Random().nextBytes(mask);
		f.write(mask);
		for (int i = 0; i < data.length; i++) {
			f.write(data[i] ^ mask[i & 3]);
		}
		s.getOutputStream().write(f.toByteArray());
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.readUnsignedByte()) != '\n') {
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	private void event(int id, String type, String data) {
		final String js = "javascript:onWebSocketEvent(" + id + ",'" + type + "'," + JSONObject.quote(data) + ")";
		handler.post(new Runnable() {
			public void run() {
				webView.loadUrl(js);
			}
		});
	}
}
