/*
 * Shows three tabs of posts (new, hot and top), each in its own pull-to-refresh list, fetched page
 * by page from a server on background threads. Each fetcher posts its result to a main-thread
 * Handler with a code: 100, 103 or 105 replace a tab's list with page 1, 102, 104 or 106 append a
 * later page, and 101 reports a failed download or parse. The currentIndex field picks which tab a
 * refresh or load-more gesture targets. Per-tab page counters stay in step with the lists only
 * because the handler resets or advances them.
 */
package com.example.smartwuhan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.PostAdapter;
import com.bean.Post;
import com.myView.MyListView2;
import com.server.GlobalVar;
import com.server.HttpServer;

import java.util.ArrayList;

/**
 * One listener instance serves all three lists, so the callbacks cannot tell which list fired and
 * rely on currentIndex instead.
 */
public class TiebaActivity extends AbsListViewBaseActivity implements MyListView2.IXListViewListener{
	
	private ImageView back;
	private ImageView add;
	/**
	 * 1 = new, 2 = hot, 3 = top; it starts at 1 to match the new-posts list loaded in onCreate.
	 */
	private int currentIndex = 1;
	private TextView tv_new;
	private TextView tv_hot;
	private TextView line1;
	private TextView line2;
	private TextView tv_top;
	private TextView line3;
	private ArrayList<Post> posts;
	private ArrayList<Post> hotposts;
	private ArrayList<Post> topposts;
	private ProgressDialog dialog;
	private PostAdapter adapter;
	private PostAdapter hotadapter;
	private PostAdapter topadapter;
	/**
	 * Next page for load-more. Page 1 comes from the first load or a refresh, so the counter
	 * resets to 2 whenever page 1 arrives. It only grows when an appended page is non-empty. For
	 * example, after a refresh it is 2; a non-empty page 2 makes it 3, while an empty page leaves
	 * it at 2, so the next pull asks for page 2 again.
	 */
	private int pagenum = 2;
	private int hotpagenum = 2;
	private int toppagenum = 2;
	
	/**
	 * The Handler is built while the activity is created on the main thread, so its messages run
	 * there and may touch the views and adapters.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The dialog is dismissed for every code, including failures and load-more replies.
			dialog.dismiss();
			if(msg.what==100)
			{
				// A new adapter wraps the worker's list, and the posts field now points at that
				// list, so later appends go into it.
				posts = (ArrayList<Post>)msg.obj;
				adapter = new PostAdapter(posts, getApplicationContext(),imageLoader);
				listView2.setAdapter(adapter);
				pagenum = 2;
				listView2.stopRefresh();
				listView2.stopLoadMore();
			}
			else if(msg.what==101)
			{
				// A failure message does not say which tab it came from, so the refresh and
				// load-more indicators stop on all three lists.
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				listView2.stopRefresh();
				listView2.stopLoadMore();
				hotlistView2.stopRefresh();
				hotlistView2.stopLoadMore();
				toplistView2.stopRefresh();
				toplistView2.stopLoadMore();
			}
			else if(msg.what==102)
			{
				// This local shadows the field, which is why the append goes through
				// TiebaActivity.this.posts.
				ArrayList<Post> posts = (ArrayList<Post>)msg.obj;
				// An empty page means nothing more to load, so the counter is not advanced.
				if(posts.size()==0)
				{
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				else{
					TiebaActivity.this.posts.addAll(posts);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
				listView2.stopRefresh();
				listView2.stopLoadMore();
			}
			else if(msg.what==103)
			{
				// Code 103 is page 1 of the hot tab, handled the same way as code 100.
				hotposts = (ArrayList<Post>)msg.obj;
				hotadapter = new PostAdapter(hotposts,getApplicationContext(),imageLoader);
				hotlistView2.setAdapter(hotadapter);
				hotpagenum = 2;
				hotlistView2.stopRefresh();
				hotlistView2.stopLoadMore();
			}
			else if(msg.what==104)
			{
				ArrayList<Post> posts = (ArrayList<Post>)msg.obj;
				if(posts.size()==0)
				{
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				else{
					TiebaActivity.this.hotposts.addAll(posts);
					hotadapter.notifyDataSetChanged();
					hotpagenum++;
				}
				hotlistView2.stopRefresh();
				hotlistView2.stopLoadMore();
			}
			else if(msg.what==105)
			{
				// Code 105 is page 1 of the top tab.
				topposts = (ArrayList<Post>)msg.obj;
				topadapter = new PostAdapter(topposts,getApplicationContext(),imageLoader);
				toplistView2.setAdapter(topadapter);
				toppagenum = 2;
				toplistView2.stopRefresh();
				toplistView2.stopLoadMore();
			}
			else if(msg.what==106)
			{
				ArrayList<Post> posts = (ArrayList<Post>)msg.obj;
				if(posts.size()==0)
				{
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				else{
					TiebaActivity.this.topposts.addAll(posts);
					topadapter.notifyDataSetChanged();
					toppagenum++;
				}
				toplistView2.stopRefresh();
				toplistView2.stopLoadMore();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tieba);
		
		tv_new = (TextView)findViewById(R.id.tv_new);
		tv_hot = (TextView)findViewById(R.id.tv_hot);
		tv_top = (TextView)findViewById(R.id.tv_top);
		line1 = (TextView)findViewById(R.id.line1);
		line2 = (TextView)findViewById(R.id.line2);
		line3 = (TextView)findViewById(R.id.line3);
		// The lists start empty. The tab click handlers treat size 0 as "never loaded" and fetch
		// page 1.
		posts = new ArrayList<Post>();
		hotposts = new ArrayList<Post>();
		topposts = new ArrayList<Post>();
		listView2 = (MyListView2) findViewById(R.id.postList);
		hotlistView2 = (MyListView2) findViewById(R.id.hotpostList);
		toplistView2 = (MyListView2) findViewById(R.id.toppostList);
		// Turns on pull-up loading, which calls onLoadMore on this activity.
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);
		
		hotlistView2.setPullLoadEnable(true);
		hotlistView2.setXListViewListener(this);
		
		toplistView2.setPullLoadEnable(true);
		toplistView2.setXListViewListener(this);
		
		// The dialog can be dismissed with back (the last argument), but not by touching outside
		// it.
		dialog = ProgressDialog.show(this,"","",true,true);
		dialog.setCanceledOnTouchOutside(false);
		// Only the new-posts tab loads here; the other two load on their first selection.
		getMessage(1);
		
		add = (ImageView)findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TiebaActivity.this,WriteArticalActivity.class);
				startActivity(intent);
			}
		});
		
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_new.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing.
				if (currentIndex != 1) {
					currentIndex = 1;
					resetNav();
					tv_new.setTextColor(getResources().getColor(R.color.FE4F02));
					line1.setBackgroundColor(getResources().getColor(R.color.FE4F02));
					listView2.setVisibility(View.VISIBLE);
					hotlistView2.setVisibility(View.GONE);
					toplistView2.setVisibility(View.GONE);
					// Fetches only when this list is empty, so switching back to a loaded tab
					// keeps its posts and page counter.
					if(posts.size()==0)
					{
						getMessage(1);
					}
				}
			}
		});
		
		tv_hot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (currentIndex != 2) {
					currentIndex = 2;
					resetNav();
					tv_hot.setTextColor(getResources().getColor(R.color.FE4F02));
					line2.setBackgroundColor(getResources().getColor(R.color.FE4F02));
					listView2.setVisibility(View.GONE);
					hotlistView2.setVisibility(View.VISIBLE);
					toplistView2.setVisibility(View.GONE);
					if(hotposts.size()==0)
					{
						gethotMessage(1);
					}
				}
			}
		});
		
		tv_top.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (currentIndex != 3) {
					currentIndex = 3;
					resetNav();
					tv_top.setTextColor(getResources().getColor(R.color.FE4F02));
					line3.setBackgroundColor(getResources().getColor(R.color.FE4F02));
					listView2.setVisibility(View.GONE);
					hotlistView2.setVisibility(View.GONE);
					toplistView2.setVisibility(View.VISIBLE);
					if(topposts.size()==0)
					{
						gettopMessage(1);
					}
				}
			}
		});
	}
	
	/**
	 * Clears the highlight from all three tabs so the caller can recolor only the selected one.
	 */
	private void resetNav() {
		tv_new.setTextColor(getResources().getColor(R.color.black));
		tv_hot.setTextColor(getResources().getColor(R.color.black));
		tv_top.setTextColor(getResources().getColor(R.color.black));
		line1.setBackgroundColor(getResources().getColor(R.color.DCDCDC));
		line2.setBackgroundColor(getResources().getColor(R.color.DCDCDC));
		line3.setBackgroundColor(getResources().getColor(R.color.DCDCDC));
	}
	
	/**
	 * Unlike the hot and top fetchers, this does not call dialog.show() itself; the first load
	 * uses the dialog opened in onCreate. It sends code 100 for page 1, 102 for any other page,
	 * and 101 when getData or getPosts returns null.
	 */
	private void getMessage(final int pagenum)
	{
		Runnable search = new Runnable(){
			@Override
			public void run() {
				// The final parameter shadows the pagenum field, and the Runnable captures the
				// value passed in.
				String url = GlobalVar.serverTiebaClient+"/getPosts?companyId="+GlobalVar.companyid+"&pagenum="+pagenum;
				HttpServer httpServer = new HttpServer();
				String data = httpServer.getData(url);
				if(data!=null)
				{
					ArrayList<Post> posts = httpServer.getPosts(data);
					if(posts!=null)
					{
						if(pagenum==1)
						{
							handler.sendMessage(handler.obtainMessage(100, posts));
						}
						else{
							handler.sendMessage(handler.obtainMessage(102, posts));
						}
					}
					else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		// Each request runs on its own new thread; the network call must stay off the main thread.
		new Thread(search).start();
	}
	
	private void gethotMessage(final int pagenum)
	{
		// The dialog appears only when the hot list is empty, i.e. on its first load. A refresh of
		// a filled list relies on the list's own indicator.
		if(hotposts.size()==0)
		{
			dialog.show();
		}
		Runnable search = new Runnable(){
			@Override
			public void run() {
				String url = GlobalVar.serverTiebaClient+"/getHotPosts?companyId="+GlobalVar.companyid+"&pagenum="+pagenum;
				HttpServer httpServer = new HttpServer();
				String data = httpServer.getData(url);
				if(data!=null)
				{
					ArrayList<Post> posts = httpServer.getPosts(data);
					if(posts!=null)
					{
						// Page 1 sends 103 (replace) and any other page sends 104 (append),
						// matching the hot cases in the handler.
						if(pagenum==1)
						{
							handler.sendMessage(handler.obtainMessage(103, posts));
						}
						else{
							handler.sendMessage(handler.obtainMessage(104, posts));
						}
					}
					else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(search).start();
	}
	
	private void gettopMessage(final int pagenum)
	{
		// Same first-load-only dialog rule as the hot fetcher.
		if(topposts.size()==0)
		{
			dialog.show();
		}
		Runnable search = new Runnable(){
			@Override
			public void run() {
				String url = GlobalVar.serverTiebaClient+"/getTopPosts?companyId="+GlobalVar.companyid+"&pagenum="+pagenum;
				HttpServer httpServer = new HttpServer();
				String data = httpServer.getData(url);
				if(data!=null)
				{
					ArrayList<Post> posts = httpServer.getPosts(data);
					if(posts!=null)
					{
						// Page 1 sends 105 and later pages send 106.
						if(pagenum==1)
						{
							handler.sendMessage(handler.obtainMessage(105, posts));
						}
						else{
							handler.sendMessage(handler.obtainMessage(106, posts));
						}
					}
					else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(search).start();
	}

	@Override
	public void onRefresh() {
		if(currentIndex==1)
		{
			getMessage(1);
		}
		else if(currentIndex==2)
		{
			gethotMessage(1);
		}
		else if(currentIndex==3)
		{
			gettopMessage(1);
		}
	}

	@Override
	public void onLoadMore() {
		if(currentIndex==1)
		{
			getMessage(pagenum);
		}
		else if(currentIndex==2)
		{
			gethotMessage(hotpagenum);
		}
		else if(currentIndex==3)
		{
			gettopMessage(toppagenum);
		}
	}
}
