/*
 * Shows the detail page of one action. onCreate reads the "newsid" extra and starts getNewsDetail.
 * That method fetches the detail on a worker thread and posts message 100 with the body, or 101 on
 * failure. On the main thread, the handler stores the body, swaps the progress bar for the
 * WebView, exposes NewsDetail to JavaScript and loads a bundled HTML page. That page then reads
 * the body back through getDetail.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

public class ActionDetailActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail);
		SysApplication.getInstance().addActivity(this);
		webView = (WebView)findViewById(R.id.webview);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		newsid = intent.getStringExtra("newsid");
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on so the asset page can call the injected "getNewsDetail" object.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient(){
			   @Override
			   public boolean onJsAlert(WebView view, String url, String message,
			    JsResult result) {
			    return super.onJsAlert(view, url, message, result);
			   }
			  });
		getNewsDetail();
	}
	private WebView webView;	
	private String newsid;
	private ProgressBar progressBar;
	 /**
	  * Set on the main thread before the page loads, so getDetail returns the fetched body instead
	  * of null.
	  */
	 private String detailString;
	 // Exposed to the page's JavaScript as "getNewsDetail"
	 private class NewsDetail{
		 @JavascriptInterface 
		 public String getDetail() {
		  return detailString;
		 }
	 }
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==100){
				detailString = (String) msg.obj;
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// The interface is added before loadUrl so it exists when the page's script first
				// runs.
				webView.addJavascriptInterface(new NewsDetail(), "getNewsDetail");
				webView.loadUrl("file:///android_asset/detailNews2.html");
			}else if(msg.what==101){
				// On message 101, a short failure toast is shown and the progress bar stays
				// visible.
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
		};
	};
	private void getNewsDetail(){
		Runnable runnable = new Runnable() {
			
			public void run() {
				String url = GlobalVar.serverClient + "getActionDetail?id="+newsid;
				HttpServer http = new HttpServer();
				String result = http.getData(url);
				// Only null counts as failure here, so an empty body is still passed to the page.
				if(result!=null){
					Message msg = handler.obtainMessage(100, result);
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage(101);
					handler.sendMessage(msg);
				}
				
			}
		};
		// The request runs off the main thread; results return only through the handler.
		new Thread(runnable).start();
	}

}
