/*
 * Shows a paged conference list for one fixed conference type and the current user, with
 * pull-to-refresh and load-more from MyListView. A plain ProgressDialog is shown in onCreate
 * before the first request, and every branch of the handler dismisses it. getConferenceList runs
 * each request on its own thread; page 1 is posted as 100 and replaces the list, while higher
 * pages are posted as 102 and appended.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.adapter.ConferenceListAdapter;
import com.bean.Conference;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class ConferenceListActivity extends Activity implements MyListView.IXListViewListener{
	private MyListView listView;
	private ArrayList<Conference> conferencelist;
	private ConferenceListAdapter adapter;
	/**
	 * Next page for load-more: it goes back to 2 whenever page 1 replaces the list, and it
	 * advances only after a non-empty page is appended. For example, after pages 1 and 2 have
	 * loaded it is 3.
	 */
	private int pagenum = 2;
	private String conferencetype;
	private ProgressDialog pd;
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Each branch dismisses pd itself, so a message code outside these branches would
			// leave the dialog showing.
			if(msg.what==100)
			{
				conferencelist = (ArrayList<Conference>) msg.obj;
				pd.dismiss();
				adapter = new ConferenceListAdapter(getApplicationContext(), conferencelist);
				listView.setAdapter(adapter);
				pagenum = 2;
			}
			else if(msg.what==102)
			{
				pd.dismiss();
				ArrayList<Conference> list = (ArrayList<Conference>) msg.obj;
				// An empty page only shows a toast and keeps pagenum, so a later load-more retries
				// the same page number.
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
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网速不给力", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==108)
			{
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
			}
			// Runs after every message, so whichever pull gesture started the request has its
			// indicator reset.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_list);
		SysApplication.getInstance().addActivity(this);
		pd = new ProgressDialog(this);
		pd.show();
		listView = (MyListView) findViewById(R.id.conferenceList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		conferencetype = "caa78620-eaa1-b365-8511-5475dfcf955c";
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
				// The final parameter pagenum, not the field, goes into the query, so a refresh
				// always asks for page 1 even while the field holds a later page.
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceList.php?pagenum=")+pagenum+"&representid="+GlobalVar.userid+"&conferencetype="+conferencetype;
				Log.i("11111111111", url);
				String jsonString = httpServer.getData(url);
				if(jsonString!=null)
				{
					ArrayList<Conference> conferences = httpServer.getConferences(jsonString);
					// A null result from getConferences is reported with the same 101 message as a
					// failed download.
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
		// The null check makes a load-more that comes before the first list arrives fetch page 1,
		// which the 100 branch can handle without an existing list.
		getConferenceList(conferencelist==null?1:pagenum);
	}
}
