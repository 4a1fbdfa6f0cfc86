/*
 * Shows a paged list of records for one group, with pull-to-refresh and load-more on a
 * MyListView2. listView2 and imageLoader come from AbsListViewBaseActivity. Every fetch runs on a
 * worker thread and reports to the handler. Message 100 (page 1) replaces the list and adapter,
 * and 102 (later pages) appends to them. The pagenum field holds the next page for onLoadMore and
 * is kept in step by the handler.
 */
package com.example.smartwuhan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.adapter.RepresentListAdapter;
import com.bean.Represent;
import com.myView.MyListView2;
import com.myView.MyListView2.IXListViewListener;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.net.URLEncoder;
import java.util.ArrayList;

public class RepresentslistActivity extends	AbsListViewBaseActivity implements
IXListViewListener{
	private RepresentListAdapter adapter;
	private ArrayList<Represent> representlist;
	private String groupname;
	/**
	 * Next page to request on load more. It starts at 2 because onCreate loads page 1. Example:
	 * after page 1 it is 2; if page 2 returns 5 items they are appended and it becomes 3; if page
	 * 2 is empty it stays 2 and a toast is shown.
	 */
	private int pagenum=2;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){


		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==100){
				
				// The adapter holds this same list object, so the addAll in the 102 branch shows
				// up after notifyDataSetChanged.
				representlist=(ArrayList<Represent>) msg.obj;
				adapter=new RepresentListAdapter(representlist, getApplicationContext(), imageLoader);
				listView2.setAdapter(adapter);
				// A refresh restarts paging, so the next load-more asks for page 2 again.
				pagenum=2;
			}else if(msg.what==102){
				ArrayList<Represent> list=(ArrayList<Represent>)msg.obj;
				if(list.size()==0){
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}else{
					representlist.addAll(list);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			}else if(msg.what==101){
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			// Both indicators are stopped whatever the message code, since either gesture could
			// have started the request.
			listView2.stopRefresh();
			listView2.stopLoadMore();
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_represent_intro_old);
		
		SysApplication.getInstance().addActivity(this);
		
		listView2 = (MyListView2) findViewById(R.id.representList);
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);
		
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// The group name is URL-encoded once here, because it is appended directly into the
			// query string. If the extra is missing, encode throws on the null value and an empty
			// group name is used instead.
			groupname=URLEncoder.encode(this.getIntent().getStringExtra("groupname"), "UTF-8");
		} catch (Exception e) {
			groupname="";
		}
		
		// This first load has no fields to reset, because pagenum already starts at 2.
		getRepresnetList(1);
	}
	
	
	/**
	 * The parameter shadows the pagenum field, so the request uses the page asked for, not the
	 * field's current value.
	 */
	private void getRepresnetList(final int pagenum){
		Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				HttpServer httpServer=new HttpServer();
				String requestString=GlobalVar.serverClient+"getRepresents?pagenum="+pagenum+"&groupname="+groupname;
				String json=httpServer.getData(requestString);
				if(json!=null){
					ArrayList<Represent> represents=httpServer.getRepresentList(json);
					if(represents!=null){
						// The page number picks the message code: 1 replaces the list (100), and
						// any other page appends (102).
						if(pagenum==1){
							handler.sendMessage(handler.obtainMessage(100, represents));
						}else{
							handler.sendMessage(handler.obtainMessage(102, represents));
						}
						
					}
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		
		new Thread(runnable).start();
	}


	@Override
	public void onRefresh() {
		getRepresnetList(1);
	}


	/**
	 * Uses the field, which the handler advances only after a non-empty page.
	 */
	@Override
	public void onLoadMore() {
		getRepresnetList(pagenum);
	}
	

}
