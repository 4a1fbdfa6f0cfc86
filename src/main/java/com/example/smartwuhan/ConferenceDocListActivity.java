/*
 * Shows a paged, pull-to-refresh list of documents for one conference directory; the directory id,
 * type, heading and conference id come from the launching intent. getDocList fetches one page on a
 * worker thread and posts it to handler: 100 for page 1, 102 for later pages and 101 on failure.
 * The handler replaces or extends doclist and tracks the next page in pagenum. MyListView's
 * refresh and load-more callbacks call getDocList again.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ConferenceDocListAdapter;
import com.bean.ConferenceDoc;
import com.myView.MyListView;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class ConferenceDocListActivity extends Activity implements MyListView.IXListViewListener{
	private String dirid;
	private String docname;
	private String dirtype;
	private String conferenceid;
	private ProgressDialog dialog;
	private ArrayList<ConferenceDoc> doclist;
	private ConferenceDocListAdapter adapter;
	private MyListView listView;
	/**
	 * Next page for load-more: reset to 2 on each first page, and raised only when a later page
	 * brings rows.
	 */
	private int pagenum=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_doc_list);
		SysApplication.getInstance().addActivity(this);
		dirid=getIntent().getStringExtra("dirid");
		dirtype=getIntent().getStringExtra("dirtype");
		conferenceid=getIntent().getStringExtra("conferenceid");
		docname=getIntent().getStringExtra("docname");
		listView=(MyListView)findViewById(R.id.docList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		ImageView back=(ImageView)findViewById(R.id.more);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView des=(TextView)findViewById(R.id.des);
		des.setText(docname);
		// The progress dialog is shown once here rather than inside getDocList, so refresh and
		// load-more run without it. The handler calls dismiss on this same dialog for every
		// message.
		dialog=ProgressDialog.show(ConferenceDocListActivity.this, "会议信息获取中", "", true, true);
		getDocList(1);
	}
	
	
	/**
	 * The parameter shadows the field, so the worker thread uses the page number given at call
	 * time.
	 */
	private void getDocList(final int pagenum){
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				HttpServer httpServer=new HttpServer();
				// The conference id, directory id and directory type from the intent scope the
				// query to one folder of that conference.
				String url=GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getconferenceDocList.php?conferenceId=")+conferenceid+"&dirid="+dirid+"&dirtype="+dirtype+"&pagenum="+pagenum;
				Log.i("getconferencedoc_url", url);
				String jsonStr=httpServer.getData(url);
				if(jsonStr!=null){
					ArrayList<ConferenceDoc> list=httpServer.getConferenceDocs(jsonStr);
					if(list!=null){
						// Page 1 replaces the list and later pages are appended; a null body or a
						// null parsed list becomes 101.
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
	
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if(msg.what==100){
				doclist=(ArrayList<ConferenceDoc>)msg.obj;
				adapter=new ConferenceDocListAdapter(ConferenceDocListActivity.this.getApplicationContext(), doclist);
				listView.setAdapter(adapter);
				// Qualified to make clear this resets the activity's field, so the next load-more
				// asks for page 2.
				ConferenceDocListActivity.this.pagenum=2;
				if(doclist.size()==0){
					Toast.makeText(ConferenceDocListActivity.this.getApplicationContext(), "已没有更多", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what==102){
				ArrayList<ConferenceDoc> list=(ArrayList<ConferenceDoc>)msg.obj;
				// An empty later page leaves pagenum unchanged, so the next load-more requests the
				// same page again.
				if(list.size()==0){
					Toast.makeText(getApplicationContext(), "已没有更多", Toast.LENGTH_SHORT).show();
				}else{
					doclist.addAll(list);
					adapter.notifyDataSetChanged();
					ConferenceDocListActivity.this.pagenum++;
				}
			}else if(msg.what==101){
				Toast.makeText(ConferenceDocListActivity.this.getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}
			// Both stops run for every outcome, so the pull header and footer always stop after a
			// reply.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};


	@Override
	public void onRefresh() {
		getDocList(1);
	}


	@Override
	public void onLoadMore() {
		// Before any first page arrives, doclist is null, so page 1 is requested; that also
		// creates the adapter the append path needs.
		getDocList(doclist==null?1:pagenum);
	}
}
