/*
 * Shows a paged, pull-to-refresh list of notices for one conference directory, whose ids and title
 * come from the launching intent. getDocList fetches a page on a background thread, parses it with
 * HttpServer and posts it to the main-thread handler: what 100 for page 1, 102 for later pages,
 * and 101 when no response came. Page 1 replaces the list and adapter and resets pagenum, while
 * later pages append and advance it. onRefresh and onLoadMore from the list start the fetches, and
 * the handler stops both list indicators after each message.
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
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ConferenceNoticeListAdapter;
import com.bean.ConferenceDoc;
import com.myView.MyListView2;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

/*
 * 会议代表通告
 */
public class ConferenceNoticeActivity extends Activity implements MyListView2.IXListViewListener {
	private MyListView2 listView;
	private ArrayList<ConferenceDoc> doclist;
	private ProgressDialog dialog;
	private ConferenceNoticeListAdapter adapter;
	private String conferenceid;
	private String dirid;
	private TextView name ;
	private String docname;
	/**
	 * Next page for load-more. It starts at 2 because onCreate and onRefresh load page 1, and goes
	 * back to 2 on every page-1 result. It rises only after a non-empty page, so after an empty
	 * page the next load-more asks for the same page again.
	 */
	private int pagenum = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_notice);
		SysApplication.getInstance().addActivity(this);
		dirid = this.getIntent().getStringExtra("dirid");
		conferenceid = this.getIntent().getStringExtra("conferenceid");
		docname = this.getIntent().getStringExtra("docname");
		
		name = (TextView) this.findViewById(R.id.docname);		
		name.setText(docname);
		
		listView = (MyListView2) this.findViewById(R.id.noticeList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ConferenceNoticeActivity.this.finish();
				
			}
			
		});
		
		// Cancelable progress dialog for the first load; the handler calls dismiss on every
		// message it handles.
		dialog = ProgressDialog.show(this, "会议信息获取中 ", "", true, true);
		getDocList(1);

	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 100) {
				// A new adapter over the new list drops any pages appended before, which is how
				// pull-to-refresh starts over.
				doclist = (ArrayList<ConferenceDoc>) msg.obj;

				adapter = new ConferenceNoticeListAdapter(getApplicationContext(),
						doclist);
				listView.setAdapter(adapter);
				pagenum = 2;				
				if(doclist.size()==0){
					Toast.makeText(getApplicationContext(), "已没有更多", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 102) {// 加载下一页
				@SuppressWarnings("unchecked")
				ArrayList<ConferenceDoc> messagelist = (ArrayList<ConferenceDoc>) msg.obj;
				if(messagelist.size()==0){
					Toast.makeText(getApplicationContext(), "已没有更多", Toast.LENGTH_SHORT).show();
				}else{
					doclist.addAll(messagelist);
					adapter.notifyDataSetChanged();
					pagenum++;					
				}
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT)
						.show();
			}
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	/**
	 * The parameter shadows the field and is captured by the runnable, so the page requested is
	 * fixed when the call is made, even if the field changes before the thread runs.
	 */
	private void getDocList(final int pagenum) {
		Runnable runnable = new Runnable() {
			public void run() {
				HttpServer httpServer = new HttpServer();
				String urlString = 
						GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceNoticeList.php?conferenceId=")+conferenceid+"&dirid="+dirid+"&pagenum="+pagenum;
				Log.i("get_notice_url", urlString);
				String resultString = httpServer.getData(urlString);				
				if (resultString != null) {					
					ArrayList<ConferenceDoc> doclist = httpServer
							.getConferenceNotices(resultString);																	
					if (doclist != null)
						if(pagenum == 1)
							handler.sendMessage(handler.obtainMessage(100, doclist));
						else
							handler.sendMessage(handler.obtainMessage(102, doclist));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onRefresh() {
		this.getDocList(1);
		
	}

	@Override
	public void onLoadMore() {
		this.getDocList(pagenum);
		
	}
}
