/*
 * Shows a paged, pull-to-refresh list of messages, with page 1 cached in shared preferences under
 * a fixed key. onCreate first shows any cached page through the handler and then fetches page 1.
 * Refresh fetches page 1 again, and load-more fetches pagenum. getMessageList runs on a worker
 * thread and posts 100 for page 1, which also rewrites the cache, 102 for later pages, and 101 on
 * any failure. The handler rebuilds or extends the adapter and moves pagenum forward.
 */
package com.evvanor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.adapter.MessageList1Adapter;
import com.bean.RMessage;
import com.example.smartwuhan.R;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class Message1Activity extends Activity implements
		com.myView.MyListView.IXListViewListener {

	private MyListView listView;
	private ArrayList<RMessage> messagelist;
	private MessageList1Adapter adapter;
	/**
	 * Next page for load-more: reset to 2 whenever page 1 is shown and increased after each
	 * non-empty later page. Example: after page 1, load-more asks for page 2; if page 2 has rows,
	 * pagenum becomes 3.
	 */
	private int pagenum = 2;

	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==100){
				messagelist = (ArrayList<RMessage>)msg.obj;
				adapter =  new MessageList1Adapter(getApplicationContext(), messagelist);
				listView.setAdapter(adapter);
				pagenum = 2;
			}else if(msg.what==102){
				ArrayList<RMessage> morearraylist= (ArrayList<RMessage>)msg.obj;
				// An empty later page marks the end of the list, and pagenum is left as it is, so
				// the next load-more asks for the same page again.
				if(morearraylist.size()==0){
					Toast.makeText(getApplicationContext(),"已是最后一条",Toast.LENGTH_SHORT).show();
				}else{
					messagelist.addAll(morearraylist);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			}else if(msg.what==101){
				Toast.makeText(getApplicationContext(),"网速不给力",Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==108){
				Toast.makeText(getApplicationContext(),"签到成功",Toast.LENGTH_SHORT).show();
			}
			//进行更新时，加载更多的复位
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message1);
		SysApplication.getInstance().addActivity(this);

		listView = (MyListView) findViewById(R.id.messageList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		loadCache();
		getMessageList(1);
	}

	private void loadCache(){
		// Reads on the main thread. When nothing is cached the method does nothing, and the list
		// waits for the network.
		SharedPreferences sp=getSharedPreferences("messages",MODE_APPEND);
		String jsonString=sp.getString("4C88A127-7B46-4C6E-BA2A-B1DCC7177AA9","");
		if(!jsonString.equals(""))	{
			HttpServer hs=new HttpServer();
			ArrayList<RMessage> arraylist=hs.getRMessagelist(jsonString);
			//设置数据adapter
			handler.sendMessage(handler.obtainMessage(100,arraylist));
		}
	}

	/**
	 * The parameter shadows the field, so each call sends the page it was given and not the
	 * field's current value.
	 */
	private void getMessageList(final int pagenum) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HttpServer hs = new HttpServer();
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum2/represent_comment/getCommentList.php?")
						+ "folderId=7D81A5E6-C923-60E5-71DA-B49E619C7277" + "&page_num=" + pagenum+"&companyId=1CD3A9BF-99C8-337C-583E-AFD8E8D2EDF9";
				String jsonString = hs.getData(url);
				Log.i("getMessage_url", url);
				if(jsonString != null){
					ArrayList<RMessage> arraylist = hs.getRMessagelist(jsonString);
					if(arraylist!=null){
						//第一页写入缓存
						if (pagenum==1){
							SharedPreferences sp=getSharedPreferences("messages",MODE_APPEND);
							String cacheString=sp.getString("4C88A127-7B46-4C6E-BA2A-B1DCC7177AA9","");
							Editor edit=sp.edit();
							if(!cacheString.equals("")){
								//如果值不为空，移除原来的数据
								edit.remove("4C88A127-7B46-4C6E-BA2A-B1DCC7177AA9");
							}
							edit.putString("4C88A127-7B46-4C6E-BA2A-B1DCC7177AA9",jsonString);
							edit.commit();
							handler.sendMessage(handler.obtainMessage(100, arraylist));
						}else{
							handler.sendMessage(handler.obtainMessage(102, arraylist));
						}
						
					}else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				else{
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
		// Before any adapter exists there is nothing to append to, so load-more falls back to page
		// 1, which builds the list.
		getMessageList(adapter == null ? 1 : pagenum);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
