/*
 * Fetches one document's detail JSON on a worker thread, then shows it through a local HTML page
 * that reads the text back via a JavaScript bridge. The title from that JSON is passed on when the
 * doc button or the page opens MaterialActivity. Back, by button or key, opens StartActivity first
 * when a "push" extra was given.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import org.json.JSONObject;

public class ConferenceDocDetailActivity extends Activity {
	private String newsid, push;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * The raw JSON text; the bridge returns it to the page as is.
	 */
	private String detailString;
	private String title = "";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				detailString = (String) msg.obj;
				try {
					// optString gives "" for a missing title, and a parse failure also leaves "",
					// so gotoMaterial never passes null.
					title = new JSONObject(detailString).optString("title");
				} catch (Exception e) {
					title = "";
				}
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// Registered before loadUrl so the page's script can call getNewsDetail as soon as
				// it runs.
				webView.addJavascriptInterface(new NewsDetail(), "getNewsDetail");
				webView.loadUrl("file:///android_asset/detailNews3.html");
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络故障", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_doc_detail);
		SysApplication.getInstance().addActivity(this);
		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		newsid = getIntent().getStringExtra("newsid");
		push = getIntent().getStringExtra("push");

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		findViewById(R.id.doc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMaterial();
			}
		});
		// Without JavaScript the page could not call the bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		getNewsDetail();
	}

	private void getNewsDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = new HttpServer().getData(GlobalVar.serverConferenceClient + "getDocDetail?docid=" + newsid);
				if (text != null) {
					handler.sendMessage(handler.obtainMessage(100, text));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		}).start();
	}

	private void gotoMaterial() {
		Intent intent = new Intent(ConferenceDocDetailActivity.this, MaterialActivity.class);
		// newsid is the docid the detail was fetched with.
		intent.putExtra("docid", newsid);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void goBack() {
		if (push != null) {
			startActivity(new Intent(ConferenceDocDetailActivity.this, StartActivity.class));
		}
		finish();
	}

	private class NewsDetail {
		/**
		 * Only methods marked this way can be called from the page.
		 */
		@JavascriptInterface
		public String getDetail() {
			return detailString;
		}

		@JavascriptInterface
		public void gotodoc() {
			gotoMaterial();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 stops a held key from calling goBack again on each repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
