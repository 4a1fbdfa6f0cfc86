/*
 * Shows a paged message list for one fixed folder and company, and caches the JSON of the first
 * page in the "messages" SharedPreferences. onCreate first posts any cached page through
 * loadCache, then requests page 1 from the server. Both results reach the handler as message 100,
 * so the fresh list replaces the cached one when it arrives. Later pages come as 102 and are
 * appended, and pagenum tracks the next page to ask for, as in the other list screens. Network and
 * parse work runs on worker threads, and all view changes happen in the handler.
 */
package com.example.smartwuhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.adapter.MessageListAdapter;
import com.bean.RMessage;
import com.myView.MyListView;
import com.myView.MyListView.IXListViewListener;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class RespresentFengCaiActivity extends Activity implements
		IXListViewListener {
	private MessageListAdapter adapter;
	private MyListView listView;
	private ArrayList<RMessage> messagelist;
	/**
	 * Next page for load more; reset to 2 by each message 100 and increased only when a later page
	 * brings items.
	 */
	private int pagenum = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {


		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				messagelist = (ArrayList<RMessage>) msg.obj;
				adapter = new MessageListAdapter(getApplicationContext(),
						messagelist);
				// A fresh adapter is built for every message 100, whether the data came from the
				// cache or from the network.
				listView.setAdapter(adapter);
				pagenum = 2;
			}  else if (msg.what == 102) {
				ArrayList<RMessage> list = (ArrayList<RMessage>) msg.obj;
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				} else {
					// The adapter holds this list object, so adding to it and then notifying shows
					// the new rows.
					messagelist.addAll(list);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 108) {
				Toast.makeText(getApplicationContext(), "\u01e9\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT)
						.show();
			}
			// Both indicators are stopped for every message code, including the cache load in
			// onCreate.
			listView.stopRefresh();
			listView.stopLoadMore();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_respresent_feng_cai);

		SysApplication.getInstance().addActivity(this);

		listView = (MyListView) findViewById(R.id.messageList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// loadCache runs first so that stored messages appear before the network answer; its
		// message is queued and handled only after onCreate returns.
		loadCache();
		getMessageList(1);
	}
	
	
	private void loadCache(){
		SharedPreferences sharedPreferences=this.getSharedPreferences("messages", Context.MODE_APPEND);
		// The cache key is the same folder id string used in the request. An empty default means
		// nothing has been cached yet, and the method then does nothing.
		String json=sharedPreferences.getString("11b2e60c-0b02-4c4d-81d5-8bc5e8b41cdd", "");
		if(!json.equals("")){
			HttpServer httpServer=new HttpServer();
			// The stored JSON is parsed with the same parser as a live response, because the cache
			// holds the raw response text.
			ArrayList<RMessage> messages=httpServer.getRMessagelist(json);
			handler.sendMessage(handler.obtainMessage(100, messages));
		}
	}

	private void getMessageList(final int pagenum) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				// The request is scoped by the fixed folder id and GlobalVar.companyid; this
				// endpoint names its page parameter page_num.
				String requestString = GlobalVar.serverClient
						+ "getmyList?folderId=11b2e60c-0b02-4c4d-81d5-8bc5e8b41cdd&page_num="
						+ pagenum + "&companyId=" + GlobalVar.companyid;
				String json = httpServer.getData(requestString);
				if (json != null) {
					ArrayList<RMessage> messages = httpServer
							.getRMessagelist(json);
					if (messages != null) {
						// Only the first page's raw JSON is cached, so the cache always holds the
						// most recently fetched page 1.
						if (pagenum == 1) {
							//缓存
							SharedPreferences sharedPreferences=RespresentFengCaiActivity.this.getSharedPreferences("messages", Context.MODE_APPEND);
							String cache=sharedPreferences.getString("11b2e60c-0b02-4c4d-81d5-8bc5e8b41cdd", "");
							SharedPreferences.Editor editor=sharedPreferences.edit();
							if(!cache.equals("")){
								editor.remove("11b2e60c-0b02-4c4d-81d5-8bc5e8b41cdd");
							}
							editor.putString("11b2e60c-0b02-4c4d-81d5-8bc5e8b41cdd", json);
							// commit writes synchronously on this worker thread, so the cache is
							// stored before message 100 is posted.
							editor.commit();
							
							
							handler.sendMessage(handler.obtainMessage(
									100, messages));
						} else {
							handler.sendMessage(handler.obtainMessage(
									102, messages));
						}

					}
				}else {
					// A null response leaves both the list and the cache untouched and only shows
					// the failure toast.
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};

		new Thread(runnable).start();
	}

	@Override
	public void onRefresh() {
		getMessageList(1);
	}

	@Override
	public void onLoadMore() {
		// Requests the page held in the field, which starts at 2 and is reset to 2 after each
		// page-1 load.
		getMessageList(pagenum);
	}

}
