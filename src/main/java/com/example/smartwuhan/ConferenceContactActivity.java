/*
 * Shows a paged, pull-to-refresh list of one conference's contacts, optionally filtered by a name
 * typed into a search dialog. Every load goes through getContactList, which fetches JSON on a
 * worker thread and posts the parsed list to handler: 100 for page 1, 102 for later pages and 101
 * on failure. The handler either replaces or extends representlist and keeps pagenum pointing at
 * the next page. MyListView's refresh and load-more callbacks feed back into getContactList, and
 * loading more reuses the search text kept in input.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.adapter.ContactListAdapter;
import com.bean.Represent;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ConferenceContactActivity extends Activity implements MyListView.IXListViewListener{

	private String conferenceid;
	private ProgressDialog dialog;
	private MyListView listView;
	private ArrayList<Represent> representlist;
	private ContactListAdapter adapter;
	/**
	 * Next page for load-more. It starts at 2 because onCreate loads page 1, is reset to 2 on
	 * every first page, and rises only when a later page brings rows, so an empty page 3 leaves it
	 * at 3.
	 */
	private int pagenum=2;
	/**
	 * Current name filter, where empty means unfiltered. It is set only from non-empty dialog
	 * text, so load-more keeps the same filter.
	 */
	private String input="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_contact);
		SysApplication.getInstance().addActivity(this);
		listView=(MyListView)findViewById(R.id.contactList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		conferenceid=getIntent().getStringExtra("conferenceid");
		//返回处理
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView search=(ImageView)findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText editText=new EditText(ConferenceContactActivity.this);
				new AlertDialog.Builder(ConferenceContactActivity.this).setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")
				.setView(editText).setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty text is ignored, which leaves both the list and the filter as they
						// were.
						if(!editText.getText().toString().equals("")){
							input=editText.getText().toString();
							getContactList(1, input);
						}
					}
				}).setNegativeButton("\u0221\ufffd\ufffd", null).show();
			}
		});
		getContactList(1, input);
	}
	
	
	/**
	 * The parameters shadow the fields of the same name, so the worker thread uses the values
	 * captured at call time. Each call shows its own progress dialog, and the handler dismisses it
	 * whatever code arrives.
	 */
	private void getContactList(final int pagenum,final String input){
		dialog=ProgressDialog.show(ConferenceContactActivity.this, " ", "", true, true);
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				HttpServer httpServer=new HttpServer();
				String url=null;
				// Empty input picks the unfiltered query. Otherwise the name is URL-encoded so
				// spaces and non-ASCII characters survive in the query string.
				if(input.equals(""))
					url=GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceContacts.php?conferenceId=")+conferenceid+"&pagenum="+pagenum;
				else
					url=GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceContactsByName.php?conferenceId=")+conferenceid+"&pagenum="+pagenum+"&name="+URLEncoder.encode(input);
				String jsonStr=httpServer.getData(url);
				if(jsonStr!=null){
					ArrayList<Represent> list=httpServer.getContacts(jsonStr);
					if(list!=null){
						// Page 1 replaces the list and any later page is appended; a null body and
						// a null parsed list both become 101.
						if(pagenum==1)
							handler.sendMessage(handler.obtainMessage(100, list));
						else
							handler.sendMessage(handler.obtainMessage(102, list));
					}else
						handler.sendMessage(handler.obtainMessage(101));
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Runs on the main thread, so the list and adapter are only touched there, never by the worker
	 * thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if(msg.what==100){
				representlist=(ArrayList<Represent>)msg.obj;
				adapter=new ContactListAdapter(getApplicationContext(), representlist);
				listView.setAdapter(adapter);
				// After a fresh first page, the next load-more asks for page 2.
				pagenum=2;
				if(representlist.size()==0){
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2", Toast.LENGTH_LONG).show();
				}
			}else if(msg.what==102){
				ArrayList<Represent> list=(ArrayList<Represent>)msg.obj;
				if(list.size()==0){
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}else{
					representlist.addAll(list);
					adapter.notifyDataSetChanged();
					// Only a non-empty page advances the counter; for example, rows from page 2
					// move pagenum to 3.
					pagenum++;
				}
			}else if(msg.what==101){
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			// Both stops run for every message code, so a failed load still ends the refresh or
			// load-more animation.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	
	
	@Override
	public void onRefresh() {
		// Refresh drops the search filter and reloads page 1 of all contacts.
		input="";
		getContactList(1, "");
	}

	@Override
	public void onLoadMore() {
		// While no first page has arrived, representlist is null, so page 1 is requested instead;
		// that also creates the adapter that appending relies on.
		getContactList(representlist==null?1:pagenum, input);
	}


	
}
