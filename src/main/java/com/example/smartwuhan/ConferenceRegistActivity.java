/*
 * Loads conferenceRegist.html from the app's assets into a JavaScript-enabled WebView and exposes
 * two bridge objects to its script. JavaToJs reads user and conference data, signs in and closes
 * the screen, and a WebSocketFactory shares this handler and WebView. signin sends its request on
 * a background thread and reports to the main-thread handler with what 100 on any response or 101
 * on none. On 100 the handler dismisses the progress dialog that getRepresentInfo opens, so that
 * call has to come before a successful sign-in result.
 */
package com.example.smartwuhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;
import com.websocket.WebSocketFactory;

public class ConferenceRegistActivity extends Activity {
	private WebView webView;
	private ProgressDialog dialog;
	private String conferenceId;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_regist);
		SysApplication.getInstance().addActivity(this);

		webView = (WebView) findViewById(R.id.webview);
		ImageView backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() { // 增加对javascript的支持
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, final JsResult result) {

						return super.onJsAlert(view, url, message, result);
					}
				});
		// Read before the bridges are added and the page is loaded, so it is set by the time the
		// script calls getRepresentInfo.
		conferenceId=this.getIntent().getStringExtra("conferenceId");
		// The second argument is the global name the page's script uses to reach each object.
		webView.addJavascriptInterface(new JavaToJs(), "JavaToJs");
		webView.addJavascriptInterface(new WebSocketFactory(handler,webView),
				"WebSocketFactory");
		
		webView.loadUrl("file:///android_asset/conferenceRegist.html");
	}

	private class JavaToJs {
		@JavascriptInterface
		public String getRepresentInfo() {
			// The page's script calls this on its own thread, so the dialog is shown on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					dialog= ProgressDialog.show(ConferenceRegistActivity.this, " \ufffd\ufffd\ufffd\ufffd\u01e9\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\u053a\ufffd", true, true);
				}
			});
			// Returns at once while the dialog is posted to the main thread. The four values are
			// joined with '|', so a value containing '|' would change how the string divides into
			// fields.
			return GlobalVar.userid+"|"+GlobalVar.username+"|"+GlobalVar.userImg+"|"+conferenceId;
		}

		@JavascriptInterface
		public void signin() {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String urlString = GlobalVar.serverConferenceClient+"sign?id="
							+GlobalVar.userid+"&conferenceid="+conferenceId;
					HttpServer httpServer =new HttpServer();
					String resultString = httpServer.getData(urlString);
					// Any non-null response counts as success; its content is not checked.
					if(resultString!=null)
						handler.sendMessage(handler.obtainMessage(100));
					else handler.sendMessage(handler.obtainMessage(101));
				}};
			new Thread(runnable).start();			
		}

		@JavascriptInterface
		public void cancelActivity() {
			finish();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "\u01e9\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
				finish();
			} else if(msg.what == 101){
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
