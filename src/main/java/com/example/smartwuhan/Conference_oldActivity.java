/*
 * Shows a paged, pull-to-refresh list of conferences for the current user, drawing the saved first
 * page at once and then reloading it from the server. loadCache parses the response text stored
 * under "conference" in the "messages" preferences and posts it as what 100. getConferenceList
 * fetches a page on a background thread: for page 1 it overwrites that cache with the raw response
 * and posts 100, for later pages it posts 102, and it posts 101 when there is no response or it
 * does not parse. The main-thread handler replaces the list on 100, appends on 102 and stops both
 * list indicators after every message. The header icons send a logged-in user to the scanner or
 * the user center and anyone else to login, and initnav wires the bottom tabs.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ConferenceListAdapter;
import com.bean.Conference;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/*
 * old conference
 */
public class Conference_oldActivity extends Activity implements MyListView.IXListViewListener{
	private MyListView listView;
	/**
	 * Null until the first what-100 message arrives; onLoadMore checks this to choose between page
	 * 1 and pagenum.
	 */
	private ArrayList<Conference> conferencelist;		
	private ConferenceListAdapter adapter;
	/**
	 * Next page index for load-more. Page 1 comes from onCreate and onRefresh, and from load-more
	 * while no list is shown yet.
	 */
	private int pagenum = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_old);
		SysApplication.getInstance().addActivity(this);
		
		listView = (MyListView) this.findViewById(R.id.conferenceList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		ImageView signin = (ImageView) this.findViewById(R.id.more);
		signin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Logged in means a non-null, non-empty user id.
				if(GlobalVar.userid!=null&&!GlobalVar.userid.equals("")){
					Intent intent = new Intent(Conference_oldActivity.this,CaptureActivity.class);
					startActivityForResult(intent, 0);}
				else{
					Intent intent = new Intent(Conference_oldActivity.this,LoginActivity.class);
					Conference_oldActivity.this.startActivity(intent);
				}
			}
		});
		
		ImageView userImageView = (ImageView) findViewById(R.id.user);
		userImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GlobalVar.userid==null||GlobalVar.userid.equals("")){
					
					Intent intent = new Intent(Conference_oldActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(Conference_oldActivity.this,UserCenterActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		initnav();
		// The cache is drawn first so the list is not empty while the network request runs; the
		// page-1 result later replaces it through the same what-100 path.
		this.loadCache();
		this.getConferenceList(1);
	}
	
	private void loadCache(){
		SharedPreferences sharedPreferences = this.getSharedPreferences("messages",Context.MODE_APPEND);
		 String resultString = sharedPreferences.getString("conference", "");
		 if(!resultString.equals("")){
			 HttpServer httpServer = new HttpServer();
			 ArrayList<Conference> conferences = httpServer.getConferences(resultString);
			 handler.sendMessage(handler.obtainMessage(100, conferences));
		 }			
	  }
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Handles both the cached and the freshly fetched first page: a new adapter drops any
			// appended pages, and pagenum goes back to 2.
			if (msg.what == 100) {
				conferencelist = (ArrayList<Conference>) msg.obj;
				
				adapter = new ConferenceListAdapter(getApplicationContext(),
						conferencelist);
				listView.setAdapter(adapter);
				pagenum = 2;	
			} else if (msg.what == 102) {// 加载下一页
				@SuppressWarnings("unchecked")
				ArrayList<Conference> conferences = (ArrayList<Conference>) msg.obj;
				// An empty page marks the end of the list; pagenum is left unchanged so the next
				// load-more retries the same page.
				if(conferences.size()==0){
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}else{
					conferencelist.addAll(conferences);
					adapter.notifyDataSetChanged();
					pagenum++;					
				}
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what == 108){
				Toast.makeText(getApplicationContext(), "\u01e9\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
			}
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	
	private void getConferenceList(final int pagenum) {
		Runnable runnable = new Runnable() {

			public void run() {
				HttpServer httpServer = new HttpServer();
				String urlString = GlobalVar.serverConferenceClient+"getConferenceList?pagenum=" + pagenum+"&representid="+GlobalVar.userid;
				String resultString = httpServer.getData(urlString);				
				if (resultString != null) {					
					ArrayList<Conference> conferences = httpServer
							.getConferences(resultString);
					if (conferences != null){
						// Only page 1 is cached, and the whole raw response is stored so loadCache
						// can parse it again with getConferences; the write is committed before
						// the message is posted.
						if(pagenum == 1){
							SharedPreferences sharedPreferences = 
									Conference_oldActivity.this.getSharedPreferences("messages", Context.MODE_APPEND);
							 String cacheString = sharedPreferences.getString("conference", "");
							 SharedPreferences.Editor editor = sharedPreferences.edit();
							 if(!cacheString.equals(""))
								editor.remove("conference");
							 editor.putString("conference", resultString);
							 editor.commit();
							 handler.sendMessage(handler.obtainMessage(100, conferences));
						}else{
							handler.sendMessage(handler.obtainMessage(102, conferences));														
						}					
					}else
						handler.sendMessage(handler.obtainMessage(101));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onRefresh() {
		getConferenceList(1);		
	}

	@Override
	public void onLoadMore() {
		// With no list yet, load-more asks for page 1, so the result arrives as what 100 and
		// builds the adapter that later 102 pages append to.
		getConferenceList(conferencelist==null?1:pagenum);		
	}
	/**
	 * Marks the assist tab as current, and each other tab clears that mark before leaving. The
	 * news and information tabs finish this screen, while the home tab leaves it on the back
	 * stack, which is why onResume restores the mark.
	 */
	private void initnav() {

		TextView navnews = (TextView) this.findViewById(R.id.navnews);
		TextView navinformation = (TextView) this.findViewById(R.id.navinformation);
		TextView navhome = (TextView) this.findViewById(R.id.navhome);
		final TextView navassist = (TextView) this.findViewById(R.id.navassist);
		navassist.setBackgroundResource(R.color.maroon);

		navnews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navassist.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(Conference_oldActivity.this,StartActivity.class);
				startActivity(intent);
				Conference_oldActivity.this.finish();
			}
		});

		navhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navassist.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(Conference_oldActivity.this,TiebaActivity.class);
				startActivity(intent);
			}
		});

		navinformation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				navassist.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(Conference_oldActivity.this,lifaActivity.class);
				startActivity(intent);
				Conference_oldActivity.this.finish();
			}
		});

	}
	@Override
	protected void onResume() {
		TextView navassist = (TextView) this.findViewById(R.id.navassist);
		if(navassist != null)
			navassist.setBackgroundResource(R.color.maroon);
		super.onResume();
	}

}
