/*
 * Shows a pull-to-refresh, paged list of conferences of one fixed type for the current user.
 * getConferenceList downloads and parses a page on a new thread and posts the result to the
 * handler. Page 1 arrives as message 100, which replaces the list and the adapter; later pages
 * arrive as 102 and are appended. MyListView calls onRefresh and onLoadMore, and the handler stops
 * both of its indicators after every message.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.adapter.ConferenceListAdapter;
import com.bean.Conference;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class ConferenceList1Activity extends Activity implements MyListView.IXListViewListener{
	private MyListView listView;
	private ArrayList<Conference> conferencelist;
	private ConferenceListAdapter adapter;
	/**
	 * Next page for load-more. Page 1 comes from refresh (and from load-more while no list is
	 * shown yet), so this is reset to 2 after every first-page load. It advances only when a
	 * non-empty page is appended.
	 */
	private int pagenum = 2;
	private Handler handler = new Handler()
	{
		// Message 101 covers two cases: a request that returned null, and a response that
		// getConferences parsed to null.
		public void handleMessage(Message msg)
		{
			if(msg.what==100)
			{
				
				conferencelist = (ArrayList<Conference>) msg.obj;
				adapter = new ConferenceListAdapter(getApplicationContext(), conferencelist);
				listView.setAdapter(adapter);
				pagenum = 2;
			}
			else if(msg.what==102)
			{
				ArrayList<Conference> list = (ArrayList<Conference>) msg.obj;
				// An empty page leaves pagenum unchanged, so the next load-more asks for the same
				// page again.
				if(list.size()==0)
				{
					Toast.makeText(getApplicationContext(), "已是最后一条", Toast.LENGTH_SHORT).show();
				}
				else
				{
					conferencelist.addAll(list);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			}
			else if(msg.what==101)
			{
				Toast.makeText(getApplicationContext(), "网速不给力", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==108)
			{
				Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
			}
			// Both indicators are stopped on every message because the code cannot tell which
			// request finished; stopping one that is not running should have no effect.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	private String conferencetype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_list);
		SysApplication.getInstance().addActivity(this);
		listView = (MyListView) findViewById(R.id.conferenceList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		conferencetype = "5A42F207-0632-7A6E-E767-A88962CE086D";
		getConferenceList(1);
	}
	/**
	 * 获取会议列表
	 * @param pagenum
	 */
	private void getConferenceList(final int pagenum)
	{
		Runnable run = new Runnable()
		{
			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				// Here pagenum is the final parameter, not the field, so the thread uses the page
				// number as it was when the call was made.
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceList.php?pagenum=")+pagenum+"&representid="+GlobalVar.userid+"&conferencetype="+conferencetype;
				String jsonString = httpServer.getData(url);
				if(jsonString!=null)
				{
					ArrayList<Conference> conferences = httpServer.getConferences(jsonString);
					if(conferences!=null)
					{
						if(pagenum==1)
						{
							handler.sendMessage(handler.obtainMessage(100, conferences));
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(102, conferences));
						}	
					}
					else
					{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
			
		};
		new Thread(run).start();
	}
	@Override
	public void onRefresh() {
		getConferenceList(1);
	}
	@Override
	public void onLoadMore() {
		// Until the first page arrives, conferencelist is null. Load-more then asks for page 1, so
		// the 100 branch creates the list rather than 102 appending to null.
		getConferenceList(conferencelist==null?1:pagenum);
	}
}
