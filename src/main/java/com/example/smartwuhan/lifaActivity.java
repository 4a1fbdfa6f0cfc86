/*
 * Shows a paged list of messages fetched from a crawler server for the type that listType()
 * returns, with pull-to-refresh and load-more. On creation it first shows any cached first page
 * from SharedPreferences, then fetches page 1 on a background thread. Worker threads hand results
 * to the handler as message codes: 100 replaces the list, 102 appends a later page, and 101 or 108
 * shows a toast. Page 1 responses are cached as raw JSON, so the next launch can show them before
 * the network answers. The pagenum field holds the next page to request.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.MessageListAdapter;
import com.bean.RMessage;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class lifaActivity extends Activity implements MyListView.IXListViewListener{

	private MyListView listView;
	private MessageListAdapter adapter;
	/**
	 * Next page for load-more; it starts at 2 because page 1 is what the first fetch and every
	 * refresh load.
	 */
	private int pagenum = 2;
	private ArrayList<RMessage> messagelist;
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and every
	 * adapter change happens on the UI thread whichever worker sent the message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 100){
				
				messagelist = (ArrayList<RMessage>) msg.obj;
				adapter = new MessageListAdapter(lifaActivity.this.getApplicationContext(), messagelist);
				listView.setAdapter(adapter);
				// After a full replace, the next load-more asks for page 2 again.
				pagenum = 2;
			}else if(msg.what==102){
				ArrayList<RMessage> messages = (ArrayList<RMessage>) msg.obj;
				RMessage lastMessage = (RMessage) adapter.getItem(adapter.getCount()-1);
				// A page is appended only when it is non-empty and its last title differs from the
				// last title shown; if the server sends back the same final page, the titles
				// match, nothing is added and pagenum does not advance.
				if(messages.size() != 0 && !lastMessage.getMessageTitle().equals(messages.get(messages.size()-1).getMessageTitle())){
					messagelist.addAll(messages);
					adapter.notifyDataSetChanged();
					pagenum++;
				}else{
					Toast.makeText(lifaActivity.this.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==101){
				Toast.makeText(lifaActivity.this.getApplicationContext(), "", Toast.LENGTH_SHORT).show();			
			}else if(msg.what == 108){
				Toast.makeText(lifaActivity.this.getApplicationContext(), "",Toast.LENGTH_SHORT ).show();
			}
			// Runs for every message code, so the pull indicators stop whether the load succeeded
			// or failed.
			listView.stopRefresh();
			listView.stopLoadMore();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
	
		SysApplication.getInstance().addActivity(this);
		listView = (MyListView) this.findViewById(R.id.messageList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		ImageView user = (ImageView) this.findViewById(R.id.user);
		user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty user id counts as not logged in, so the login screen opens
				// instead of the user centre.
				if(GlobalVar.userid != null && !GlobalVar.userid.equals("")){
					Intent intent = new Intent(lifaActivity.this,UserCenterActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(lifaActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		initnav();
		// The cache is shown before the network call starts; the fresh page 1 later replaces it
		// through the same code 100.
		loadCache();
		getMessageList(1);
		
	}
	private void loadCache(){
		// The preferences file name joins "messages" with the list type, so a subclass that
		// overrides listType keeps a separate cache.
		SharedPreferences sp = getSharedPreferences("messages" + listType(), Context.MODE_APPEND);
		String jsonString = sp.getString("", "");
		if(!jsonString.equals("")){
			HttpServer httpServer = new HttpServer();
			// Cached JSON goes through the same parser and the same handler code as a network
			// response.
			ArrayList<RMessage> messageListTmp = httpServer.getRMessagelist(jsonString);
			handler.sendMessage(handler.obtainMessage(100, messageListTmp));
		}
	}
	
	
	
	/**
	 * Builds the URL from the list type and page and fetches it on a new thread, since Android
	 * forbids network access on the main thread; a null response or a null parse result is posted
	 * as 101.
	 */
	private void getMessageList(final int pagenum){
		Runnable runnable = new Runnable() {
			
			@Override
			public  void run() {
				HttpServer httpServer = new HttpServer();
				
				String url = GlobalVar.reptileServer + "newsreptile.php?type="+listType()+"&pagenum="+pagenum;
				String jsonString = httpServer.getData(url);
				if(jsonString != null){
					ArrayList<RMessage> messageListTmp = httpServer.getRMessagelist(jsonString);
					
					if(messageListTmp != null){
						// Only page 1 overwrites the cache, so the cache always holds the latest
						// first page.
						if(pagenum == 1){//page==1 refresh,cache it!
							SharedPreferences sp = getSharedPreferences("messages" + listType(), Context.MODE_APPEND);
							String cacheString = sp.getString("", "");
							SharedPreferences.Editor editor = sp.edit();
							if(!cacheString.equals("")){
								editor.remove("");
							}
							editor.putString("", jsonString);
							editor.commit();
							handler.sendMessage(handler.obtainMessage(100, messageListTmp));
						}else{
							handler.sendMessage(handler.obtainMessage(102, messageListTmp));
						}
						
					}else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
				
			}
		};
		new Thread(runnable).start();
	}
	
	
	/**
	 * Sent as the type query parameter and appended to the cache file name.
	 */
	protected String listType(){
		return "lfdt";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onRefresh() {
		getMessageList(1);
	}

	@Override
	public void onLoadMore() {
		// With nothing shown yet (no adapter, or an empty one), load-more asks for page 1 and so
		// acts as a refresh.
		getMessageList(adapter == null || adapter.getCount() == 0 ? 1 : pagenum);
	}	
	private void initnav(){
		TextView news = (TextView) this.findViewById(R.id.navnews);
		TextView information = (TextView) this.findViewById(R.id.navinformation);
		TextView home = (TextView) this.findViewById(R.id.navhome);
		TextView assist = (TextView) this.findViewById(R.id.navassist);
		
		information.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a new instance of this screen and finishes the current one, so the back
				// stack keeps only one.
				Intent intent = new Intent(lifaActivity.this, lifaActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(lifaActivity.this, RsrmActivity.class);
				startActivity(intent);
			}
		});
		assist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a logged-in user the login screen opens on top of this one; with a user
				// this screen is finished and replaced.
				if(GlobalVar.userid==null||GlobalVar.userid.equals("")){
					Intent intent = new Intent(lifaActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(lifaActivity.this,ConferenceActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
