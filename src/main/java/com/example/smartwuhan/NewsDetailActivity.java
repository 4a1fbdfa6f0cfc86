/*
 * Shows one news item. onCreate reads the extras "newsid", "push" and "statue", sets up the
 * buttons, and starts getNewsDetail, which fetches the article on a worker thread. The handler
 * receives the raw response on the UI thread, stores it in detailString and loads a bundled HTML
 * page. That page's script pulls the text back through the NewsDetail JavaScript bridge. The extra
 * "push" shapes three things: the request URL, whether the comment button is checked against the
 * response, and whether leaving opens StartActivity.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import org.json.JSONObject;

public class NewsDetailActivity extends Activity {
	private String TAG = "NewsDetailActivity_Debugs";
	private ProgressBar progressBar ;
	private WebView webView;
	private TextView mreplay;
	/**
	 * push and statue are only tested for null, except that statue is also parsed as an integer;
	 * newsid is sent as an id or as an encoded URL depending on them.
	 */
	private String newsid,push;
	/**为1时显示查看评论按钮**/
	private String statue;
	/**
	 * Raw response text, set on the UI thread before the page loads and read later by the
	 * JavaScript bridge.
	 */
	private String detailString ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail);
		SysApplication.getInstance().addActivity(this);
		webView=(WebView)this.findViewById(R.id.webview);
		mreplay=(TextView)this.findViewById(R.id.mreplay);
		progressBar=(ProgressBar)this.findViewById(R.id.progressbar);
		ImageView backImageView=(ImageView)this.findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the page was opened from a push, StartActivity is launched before finishing,
				// so the user lands in the app rather than leaving it.
				if(push!=null){
					Intent intent = new Intent(NewsDetailActivity.this,StartActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		newsid=getIntent().getStringExtra("newsid");
		push=getIntent().getStringExtra("push");
		statue=getIntent().getStringExtra("statue");
		// A statue of "1" shows the comment button at once; for pushed items showreplay may show
		// it later based on the response.
		if(statue!=null && Integer.parseInt(statue)==1){
			mreplay.setVisibility(View.VISIBLE);
		}
		mreplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user, the comment screen is replaced by the login screen.
				if(GlobalVar.userid==null){
					Intent intent = new Intent(NewsDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(NewsDetailActivity.this,MessageCommentActivity.class);
					intent.putExtra("newsid",newsid);
					startActivity(intent);
				}
			}
		});
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The chrome client only passes alerts to the default handling, but setting it lets page
		// alert() calls get that handling.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
	        public boolean onJsAlert(WebView view, String url, String message,
	                final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		getNewsDetail();
	}
	
	private void getNewsDetail(){
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				
				String url;
				
				// Either extra picks the app's own server, which takes newsid as an id; otherwise
				// newsid is a link, URL-encoded and passed to the other server.
				if( statue != null || push != null){
					url = GlobalVar.serverClient+"getNewsDetail?newsid="+newsid;
				}
				else{
					url = GlobalVar.reptileServer+"newsdetail.php?url="+Uri.encode(newsid);
				}
				Log.e(TAG,url);
				HttpServer httpServer=new HttpServer();
				// A null result means the request failed and becomes message 101; any non-null
				// text, even an error body, counts as success.
				String jsonstr=httpServer.getData(url);
				if(jsonstr!=null){
					handler.sendMessage(handler.obtainMessage(100,jsonstr));
				}
				else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Created during field setup on the UI thread, so messages from the worker thread are handled
	 * there, where views may be touched.
	 */
	private Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==100){
				detailString=(String)msg.obj;
				if(push!=null){
					showreplay();
				}
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// The bridge is registered before loadUrl so the page's script can reach
				// getNewsDetail.getDetail() as soon as it runs.
				webView.addJavascriptInterface(new NewsDetail(), "getNewsDetail");
				webView.loadUrl("file:///android_asset/detailNews.html");
			}
			else  if(msg.what==101){
				Toast.makeText(getApplicationContext(), "网速不给力", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	
	/**显示查看评论**/
	private void showreplay(){
		// Any parse failure, or a missing or non-numeric "status", is swallowed and leaves the
		// button as it was.
		try {
			JSONObject jsonObject=new JSONObject(detailString);
			if(jsonObject.has("status") && Integer.parseInt(jsonObject.optString("status"))==1){
				mreplay.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	
	}

		// 新闻详情
		private class NewsDetail {
			@JavascriptInterface
			public String getDetail() {
				Log.i("new_detail_content", detailString);
				return detailString;
			}
		}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Mirrors the on-screen back button: a pushed item reopens StartActivity before
			// finishing.
			if(push!=null){
				Intent intent = new Intent(NewsDetailActivity.this,StartActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
