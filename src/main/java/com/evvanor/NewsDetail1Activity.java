/*
 * Shows one notice as HTML passed in the launching intent and lets a signed-in user send one of
 * the radio options as a single reply. onCreate reads the intent extras, starts getCount to ask
 * the server whether this user has already replied, and sets up the WebView. getCount and
 * sendComment each run on a worker thread and report through the handler: 102 and 103 set count to
 * 1 or 0, while 100 and 101 report the result of a send. Going back, by the back image or the
 * hardware key, opens the start screen first when the push extra is present.
 */
package com.evvanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartwuhan.LoginActivity;
import com.example.smartwuhan.R;
import com.example.smartwuhan.StartActivity;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsDetail1Activity extends Activity {

	private WebView webView;
	private TextView mreplay;
	private RadioGroup evaluation;
	/**
	 * 1 when the server says this user already replied, 0 otherwise. It stays 0 until getCount
	 * answers, so a tap before then is treated as not replied.
	 */
	private int count;
	private String newsid;
	private String push; // 通知标识
	private String statue; // 状态
	private String detailString;
	private String content;
	/**
	 * Holds the chosen option's text, already URL-encoded; null until an option is picked.
	 */
	private String contentString;// 回复内容
	private RadioButton checkRadioButton;
	private ProgressBar progressBar;// 进度
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Toast.makeText(getApplicationContext(), "回复成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "回复失败",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 102) {
				count = 1;
			} else if (msg.what == 103) {
				count = 0;
			}
		}

	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail1);
		SysApplication.getInstance().addActivity(this);

		webView = (WebView) findViewById(R.id.webview);
		mreplay = (TextView) findViewById(R.id.mreplay);
		evaluation = (RadioGroup) findViewById(R.id.evaluation);
		evaluation.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Looks up the checked id inside the group to read that option's label.
				checkRadioButton = (RadioButton) evaluation
						.findViewById(checkedId);
				contentString = checkRadioButton.getText().toString();
				try {
					// Encoded once here, so sendComment can put it into the query unchanged.
					contentString = URLEncoder.encode(contentString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		ImageView backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断如果是从推送过来的
				if (push != null) {
					Intent intent = new Intent(NewsDetail1Activity.this,
							StartActivity.class);
					startActivity(intent);

				}
				finish();
			}

		});
		newsid = getIntent().getStringExtra("newsid");
		push = getIntent().getStringExtra("push");
		statue = getIntent().getStringExtra("statue");
		content = getIntent().getStringExtra("content");
		// 判断是否回复过该期公示
		getCount(GlobalVar.userid, newsid);
		mreplay.setOnClickListener(new OnClickListener() {// 点击提交

			@Override
			public void onClick(View v) {
							
				// With no signed-in user the login screen opens and nothing is sent.
				if(GlobalVar.userid==null){
					Intent intent=new Intent(NewsDetail1Activity.this,LoginActivity.class);
					NewsDetail1Activity.this.startActivity(intent);
				}else if (contentString != null && !contentString.equals(" ")) {
					if (count == 1) {// 1:回复过,0:没有
						Toast.makeText(getApplicationContext(), "已经回复,请不要重复评论",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						sendComment(GlobalVar.userid, contentString, newsid);
					}
				} else {
					Toast.makeText(getApplicationContext(), "回复内容不能问空",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		//WebView 设置
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//H5  CSS屏幕适配
		webSettings.setJavaScriptEnabled(true);//JS交互
		webSettings.setBuiltInZoomControls(true);//支持缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//JS window.open
		webSettings.setSupportZoom(true);//支持缩放
		webView.setHapticFeedbackEnabled(false);
		webView.setWebViewClient(new FileLinkClient());  //设置WebViewClient
		//设置下载监听器
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setVisibility(View.VISIBLE);	
		// The page body comes from the content extra rather than from a URL, with no base URL for
		// relative links.
		webView.loadDataWithBaseURL(null,content,"text/html", "utf-8", "");

	}

	/*
	 * 判断是否已经评论过
	 */
	private void getCount(final String userid, final String newsid) {

		Runnable run = new Runnable() {

			@Override
			public void run() {// 子线程
				HttpServer hs = new HttpServer();
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum2/represent_comment/isUserCommented.php?userid=")
						+ userid + "&messageid=" + newsid;
				String data = hs.getData(url);
				// Appending an empty string turns a null response into the text null, so the
				// equals check cannot throw and a failed request counts as not replied.
				data = data + "";
				if (data.equals("1")) {
					handler.sendMessage(handler.obtainMessage(102));
				} else {
					handler.sendMessage(handler.obtainMessage(103));
				}
			}
		};
		new Thread(run).start();

	}

	private void sendComment(final String userid,
			final String contentString, final String newsid) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpServer hs = new HttpServer();
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum2/represent_comment/insertComment.php?")
						+ "userid="
						+ userid
						+ "&mcontent="
						+ contentString
						+ "&messageid=" + newsid;
				// Any non-null body counts as a successful send; its content is not inspected.
				String jsonString = hs.getData(url);

				if (jsonString != null) {
					handler.sendMessage(handler.obtainMessage(100));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}

			}
		};
		new Thread(runnable).start();

	}

	// 把屏幕返回键重写
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, not to the repeats sent while the
		// key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 如果是从通知里面跳转过来的都需要跳转到主页
			if (push != null) {
				Intent intent = new Intent(NewsDetail1Activity.this,
						StartActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 实现webViewClient内部类
	 */
	private class FileLinkClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links containing UserFiles/File are rewritten onto a fixed file host and opened
			// outside the WebView; returning false lets every other link load in place.
			if (url.contains("UserFiles/File")) {
				String fileUrl = "http://www.files.example/"
						+ url.substring(url.indexOf("://") + 3, url.length());
				Uri uri = Uri.parse(fileUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			} else {
				return false;
			}

		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Passes each download to whatever app handles the URL, through a view intent, instead
			// of fetching it in the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
