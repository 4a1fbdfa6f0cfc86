/*
 * Lists one conference's materials page by page, with pull-to-refresh and load-more from
 * MyListView2. onCreate reads the conference id from the intent, shows a progress dialog and
 * requests page 1 on a background thread. The handler creates the adapter for page 1 (message 100)
 * and appends later pages (102). The same DownMeterial instance is handed to the adapter,
 * registered in onResume and unregistered in onPause.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.adapter.ConferenceMeterialListAdapter;
import com.bean.ConferenceDoc;
import com.myView.MyListView2;
import com.server.DownMeterial;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class ConferenceMeterialActivity extends Activity implements MyListView2.IXListViewListener{
	private MyListView2 listView;
	private ArrayList<ConferenceDoc> doclist;
	private ConferenceMeterialListAdapter adapter;
	/**
	 * Next page for load-more. It is reset to 2 after page 1 loads and advances only when a
	 * non-empty page is appended.
	 */
	private int pagenum = 2;
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The dialog is created in onCreate before getDocList runs, so it exists whenever a
			// message arrives here.
			dialog.dismiss();
			if(msg.what==100)
			{
				
				doclist = (ArrayList<ConferenceDoc>) msg.obj;
				// The adapter receives the activity's DownMeterial, the same object whose
				// registration follows onResume and onPause.
				adapter = new ConferenceMeterialListAdapter(getApplicationContext(), doclist, downMeterial);
				listView.setAdapter(adapter);
				pagenum = 2;
				// An empty first page also shows the no-more toast, here with an empty list
				// already set on the view.
				if(doclist.size()==0)
				{
					Toast.makeText(getApplicationContext(), "已没有更多", Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what==102)
			{
				ArrayList<ConferenceDoc> list = (ArrayList<ConferenceDoc>) msg.obj;
				// An empty later page shows the toast and keeps pagenum, so the next load-more
				// asks for the same page.
				if(list.size()==0)
				{
					Toast.makeText(getApplicationContext(), "已没有更多", Toast.LENGTH_SHORT).show();
				}
				else
				{
					doclist.addAll(list);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			}
			else if(msg.what==101)
			{
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}
			// Both indicators are stopped on every message, since either a refresh or a load-more
			// may have started the request.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	private String conferenceid;
	private ProgressDialog dialog;
	private DownMeterial downMeterial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_meterial);
		SysApplication.getInstance().addActivity(this);
		downMeterial = new DownMeterial(getApplicationContext());
		conferenceid = getIntent().getStringExtra("conferenceid");
		listView = (MyListView2) findViewById(R.id.meterials);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		ImageView back =(ImageView) findViewById(R.id.more);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog = ProgressDialog.show(this, "会议信息获取中 ", "", true, true);
		getDocList(1);
	}
	/**
	 * 获取文件列表
	 * @param pagenum
	 */
	private void getDocList(final int pagenum)
	{
		Runnable run = new Runnable()
		{
			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				// The final parameter pagenum goes into the query, not the field, so onRefresh
				// always requests page 1.
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceMaterialList.php?conferenceId=")+conferenceid+"&pagenum="+pagenum;
				Log.i("get_material_url", url);
				String jsonString = httpServer.getData(url);
				if(jsonString!=null){
					ArrayList<ConferenceDoc> doclist = httpServer.getConferenceMeterials(jsonString);
					if(doclist!=null)
					{
						if(pagenum==1)
						{
							// Page 1 replaces the whole list through message 100; any other page
							// number is appended through 102.
							handler.sendMessage(handler.obtainMessage(100, doclist));
						}
						else
						{
							handler.sendMessage(handler.obtainMessage(102, doclist));
						}	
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
		getDocList(1);
	}
	@Override
	public void onLoadMore() {
		getDocList(pagenum);
	}
	
	@Override
	protected void onPause() {
		// Unregistering here and registering in onResume keeps the calls paired, so each
		// registration made on resume is undone on the next pause.
		downMeterial.unregist();
		super.onPause();
	}
	@Override
	protected void onResume() {
		downMeterial.regist();
		super.onResume();
	}
}
