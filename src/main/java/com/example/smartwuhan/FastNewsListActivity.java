/*
 * Shows a pageable list of fast-news items for the conference named by the conferenceId intent
 * extra. refreshList and getMore each fetch on a worker thread using the shared start offset, then
 * post the raw response to handler. On the main thread, handler parses the response and either
 * replaces mData (refresh) or extends it (load more) behind mAdpter. The list view's pull gestures
 * call back into onRefresh and onLoadMore. The progress dialog shown in onCreate is dismissed by
 * the first reply of either kind.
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
import android.widget.Toast;

import com.adapter.FastNewsAdapter;
import com.bean.FastNews;
import com.myView.MyListView2;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class FastNewsListActivity extends Activity implements MyListView2.IXListViewListener {

	
	private FastNewsAdapter mAdpter;
	private ArrayList<FastNews> mData;
	private ProgressDialog pd;
	private String conferenceId;
	private MyListView2 mListView;
	private HttpServer httpServer;
	
	private final int GET_FAST_NEWS_RFESH = 100;
	private final int GET_FAST_NEWS_MORE = 200;
	private String NO_MORE = "已没有更多";
	private String NET_ERROR = "网络故障";
	/**
	 * Offset of the next item to request, raised by the size of each non-empty batch. After a
	 * refresh of 10 items and one load-more of 10 it is 20, so the next request carries &start=20.
	 */
	private int start = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fast_news_list);
		SysApplication.getInstance().addActivity(this);
		
		httpServer = new HttpServer();
		mData = new ArrayList<FastNews>();
		mAdpter = new FastNewsAdapter(mData, this);
		pd = new ProgressDialog(this);
		
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FastNewsListActivity.this.finish();
			}
		});
		
		conferenceId = this.getIntent().getStringExtra("conferenceId");
		mListView = (MyListView2) findViewById(R.id.fast_list);
		
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdpter);
		
		pd.show();
		refreshList();
	}

	private void refreshList(){
		// Reset before the thread starts so the refresh asks for the first batch; the handler then
		// adds the returned count.
		start = 0;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String getUrl = url + GlobalVar.userid +"&conferenceId="+conferenceId
						+"&start="+start;
				
				Log.i("get_fast_news_url", getUrl);
				String result = httpServer.getData(getUrl);
				handler.sendMessage(handler.obtainMessage(GET_FAST_NEWS_RFESH, result));
				
			}
		}).start();
	}
	/**
	 * Field initializers run when the activity is constructed, so url is already set when onCreate
	 * starts the first request, even though it is declared below refreshList.
	 */
	private String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getLatestNewsByConference.php?representid=");
	
	private void getMore(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String getUrl = url + GlobalVar.userid +"&conferenceId="+conferenceId
						+"&start="+start;
				String result = httpServer.getData(getUrl);
				handler.sendMessage(handler.obtainMessage(GET_FAST_NEWS_MORE, result));
				
			}
		}).start();
	}

	
	/**
	 * Created on the main thread along with the activity, so replies posted from the worker
	 * threads run there and may touch the views and adapter.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			if(pd.isShowing()){
				pd.dismiss();
			}
			if(msg.what == GET_FAST_NEWS_RFESH){
				mListView.stopRefresh();
				String result = (String) msg.obj;
				ArrayList<FastNews> tmp = httpServer.getFastNews(result);
				
				if(tmp != null){
					if(tmp.size() != 0){
						// A refresh replaces the whole list only when the batch is non-empty; an
						// empty or failed refresh leaves the items already shown in place.
						mData.clear();
						mData.addAll(tmp);
						mAdpter.notifyDataSetChanged();
						start += tmp.size();
					}else{
						Toast.makeText(FastNewsListActivity.this.getApplicationContext(), NO_MORE, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(FastNewsListActivity.this.getApplicationContext(), NET_ERROR, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if(msg.what == GET_FAST_NEWS_MORE){
				mListView.stopLoadMore();
				String result = (String) msg.obj;
				ArrayList<FastNews> tmp = httpServer.getFastNews(result);
				
				if(tmp != null){
					if(tmp.size() != 0){
						mData.addAll(tmp);
						mAdpter.notifyDataSetChanged();
						start += tmp.size();
					}else{
						Toast.makeText(FastNewsListActivity.this.getApplicationContext(), NO_MORE, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(FastNewsListActivity.this.getApplicationContext(), NET_ERROR, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			
		};
	};

	@Override
	public void onRefresh() {
		refreshList();
		
	}

	@Override
	public void onLoadMore() {
		getMore();
		
	}
}
