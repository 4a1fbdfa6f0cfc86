/*
 * Shows a paged list of actions with pull-to-refresh and load-more. Either gesture calls
 * getActionlist, which fetches one page on a worker thread and posts the parsed list to the
 * handler. Message 100 (page 1) replaces the adapter, 102 appends, and 101 reports failure. The
 * field pagenum holds the next page to request and is only changed on the UI thread. When the "id"
 * extra is present, the user's own actions are listed instead of all actions.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.adapter.ActionListAdapter;
import com.bean.RAction;
import com.myView.MyListView;
import com.myView.MyListView.IXListViewListener;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class RActionActivity extends Activity implements IXListViewListener {
	/**
	 * Only its presence matters; the id sent is GlobalVar.userid.
	 */
	private String idString;
	private MyListView listView;
	private ArrayList<RAction> actionlist;
	private ActionListAdapter adapter;
	/**
	 * Next page for load-more; starts at 2 because onCreate loads page 1.
	 */
	private int pagenum =2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_raction);
		SysApplication.getInstance().addActivity(this);
		listView=(MyListView)this.findViewById(R.id.actionList);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(RActionActivity.this);
		idString=this.getIntent().getStringExtra("id");
		getActionlist(1);
		ImageView backImageView=(ImageView)this.findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RActionActivity.this.finish();
			}
		});
	}
	
	/**
	 * The parameter shadows the field, so the page asked for is fixed when the thread starts.
	 */
	private void getActionlist(final int pagenum){
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				HttpServer httpServer=new HttpServer();
				String urlString;
				if(idString!=null){
					urlString=GlobalVar.serverClient+"getMyAction?id="+GlobalVar.userid+"&pagenum="+pagenum;
				}
				else{
					urlString=GlobalVar.serverClient+"getAction?pagenum="+pagenum;
				}
				String jsonString=httpServer.getData(urlString);
				if(jsonString!=null){
					ArrayList<RAction> actions=httpServer.getRActionList(jsonString);
					if(actions!=null){
						// Page 1 and later pages use different message codes so the handler knows
						// whether to replace or append.
						if(pagenum==1){
							handler.sendMessage(handler.obtainMessage(100,actions));
						}
						else{
							handler.sendMessage(handler.obtainMessage(102,actions));
						}
					}
					else{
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
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.what==100){
				actionlist=(ArrayList<RAction>)msg.obj;
				adapter = new ActionListAdapter(
						getApplicationContext(), actionlist);
				listView.setAdapter(adapter);
				// A refresh resets paging so the next load-more asks for page 2 again.
				pagenum = 2;
			}
			else if(msg.what==102){
				ArrayList<RAction> list=(ArrayList<RAction>)msg.obj;
				// An empty page leaves pagenum unchanged, so a later load-more asks for the same
				// page again.
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(),"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				} else {
					actionlist.addAll(list);
					adapter.notifyDataSetChanged();
					// For example, after page 2 returns items, pagenum becomes 3 for the next
					// load-more.
					pagenum++;
				}
			}
			else if(msg.what==101){
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			// Runs for every message, so the list's refresh and load-more indicators stop on
			// success, empty page or failure alike.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	@Override
	public void onRefresh() {
		getActionlist(1);
	}

	@Override
	public void onLoadMore() {
		// If page 1 never arrived there is no list to append to, so page 1 is fetched instead.
		getActionlist(actionlist == null ? 1 : pagenum);
	}
}
