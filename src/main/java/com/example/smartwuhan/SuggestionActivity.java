/*
 * Shows a paged list of suggestion posts and lets the user open a screen to write a new one. Each
 * request runs getMessage on a new worker thread, which reports back through the handler on the
 * main thread with a message code. Page 1, from start-up or pull-to-refresh, replaces the list and
 * adapter. Later pages, from load-more, are appended. The pagenum field holds the next page that
 * load-more will ask for, and it only moves on after a non-empty page arrives.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.PostAdapter_old;
import com.bean.Post;
import com.myView.MyListView2;
import com.myView.MyListView2.IXListViewListener;
import com.server.GlobalVar;
import com.server.HttpServer;

import java.util.ArrayList;

public class SuggestionActivity extends Activity implements IXListViewListener{
	private ArrayList<Post> posts;
	private MyListView2 listView2;
	private ProgressDialog dialog;
	private PostAdapter_old adapter;
	private TextView add;
	/**
	 * Next page for load-more to request, since page 1 always comes from onCreate or onRefresh;
	 * for example, after page 1 it is 2, and after a non-empty page 2 arrives it becomes 3.
	 */
	private int pagenum = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion);
		posts = new ArrayList<Post>();
		add = (TextView) findViewById(R.id.add);
		listView2 = (MyListView2) findViewById(R.id.postList);
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);
		// The dialog can be dismissed with the back key but not by touching outside it; every
		// handler message dismisses it.
		dialog = ProgressDialog.show(SuggestionActivity.this, "", "", true, true);
		dialog.setCanceledOnTouchOutside(false);
		getMessage(1);
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuggestionActivity.this,WriteSuggestionActivity.class);
				startActivity(intent);
			}
		});
		initnav();
	}
	/**
	 * Created while the activity is built on the main thread, so the messages posted by worker
	 * threads are handled there. Code 100 is page 1, 101 is no response or one that cannot be
	 * read, 102 is a later page.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every reply, whether it succeeded or failed, so the dialog never
			// outlives the first request.
			dialog.dismiss();
			if (msg.what == 100) {
				posts = (ArrayList<Post>) msg.obj;
				adapter = new PostAdapter_old(posts,getApplicationContext());
				listView2.setAdapter(adapter);
				// A fresh page 1 restarts paging, so the next load-more asks for page 2 again even
				// if more pages had been loaded before the refresh.
				pagenum = 2;
			}else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网速不给力", Toast.LENGTH_SHORT).show();
			}else if (msg.what == 102) {
				ArrayList<Post> morePosts = (ArrayList<Post>) msg.obj;
				// An empty page leaves pagenum as it is, so the next load-more asks for the same
				// page again.
				if (morePosts.size() == 0) {
					Toast.makeText(getApplicationContext(), "已经最后一条", Toast.LENGTH_SHORT).show();
				}else {
					posts.addAll(morePosts);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			}
			// Both indicators are stopped for every code, so a failed request does not leave the
			// list spinning.
			listView2.stopRefresh();
			listView2.stopLoadMore();
		};
	};
	/**
	 * The parameter shadows the field and is captured by the runnable, so it alone decides whether
	 * the reply is sent as page 1 (code 100) or a later page (code 102).
	 */
	private void getMessage(final int pagenum) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				String url = GlobalVar.serverClient+"getSuggestions?companyId="+GlobalVar.companyid+"&pagenum="+pagenum;
				HttpServer httpServer = new HttpServer();
				String json = httpServer.getData(url);
				if (json != null) {
					// A null from parsing and a null response body are both reported as code 101.
					ArrayList<Post> posts = httpServer.getPosts(json);
					if (posts != null) {
						if (pagenum == 1) {
							handler.sendMessage(handler.obtainMessage(100, posts));
						}else {
							handler.sendMessage(handler.obtainMessage(102, posts));
						}
					}else {
						handler.sendMessage(handler.obtainMessage(101));
					}
				}else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable ).start();
	}
	@Override
	public void onRefresh() {
		getMessage(1);
	}
	@Override
	public void onLoadMore() {
		// Asks for the page held in the field, which the handler advances only after a non-empty
		// page.
		getMessage(pagenum);
	}
	
	private void initnav() {
		TextView navnews = (TextView) findViewById(R.id.navnews);
		TextView navinformation = (TextView) findViewById(R.id.navinformation);
		final TextView navhome = (TextView) findViewById(R.id.navhome);
		TextView navassist = (TextView) findViewById(R.id.navassist);

		// Home is highlighted on arrival; each nav button clears the highlight before it opens
		// another screen.
		navhome.setBackgroundResource(R.color.maroon);
		navnews.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navhome.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(SuggestionActivity.this,
						StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
		navinformation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navhome.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(SuggestionActivity.this,
						lifaActivity.class);
				startActivity(intent);
				finish();
			}
		});
		navassist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navhome.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(SuggestionActivity.this,
						ConferenceActivity.class);
				// Unlike the two buttons above, this one does not finish the activity, so coming
				// back resumes it and onResume restores the highlight.
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		TextView navhome = (TextView) findViewById(R.id.navhome);
		// The highlight is set again here because the nav click handlers clear it before leaving
		// this screen.
		if(navhome != null)
			navhome.setBackgroundResource(R.color.maroon);
		super.onResume();
	}
}
