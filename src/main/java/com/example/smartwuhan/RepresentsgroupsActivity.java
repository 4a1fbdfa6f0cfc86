/*
 * Lists group names fetched from the server and opens the member list for the group the user taps.
 * onCreate wires the back button and row clicks, then getGroupList fetches and parses the names on
 * a worker thread. The names are posted to the handler as message 100 and bound to the ListView
 * there, on the main thread. A null response is posted as 101 and shown as a toast. Tapping a row
 * starts RepresentslistActivity with that row's text as the "groupname" extra.
 */
package com.example.smartwuhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepresentsgroupsActivity extends Activity {
	private ListView groupListView;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==100){
				// Each name becomes a one-entry map under the key "grooupname". The key must match
				// the from array given to SimpleAdapter, which copies the value into
				// R.id.groupname in group_item.
				ArrayList<String> groups=(ArrayList<String>) msg.obj;
				
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < groups.size(); i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("grooupname", groups.get(i));
					listItems.add(listItem);
				}
				
				
				
				SimpleAdapter adapter=new SimpleAdapter(getApplicationContext(), listItems, R.layout.group_item, 
						new String[]{"grooupname"}, 
						new int[]{R.id.groupname});
				// A new adapter is set on each 100 message, so the list always shows only the
				// latest fetch.
				groupListView.setAdapter(adapter);
			}else if(msg.what==101){
				// Reached when getData returned null in getGroupList.
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
		}
		
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_represent_intro);
		
		SysApplication.getInstance().addActivity(this);
		
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		groupListView=(ListView)findViewById(R.id.grouplist);
		groupListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast works only if the root view of group_item is itself a TextView; its
				// text is the group name shown in that row.
				TextView textView=(TextView)view;
				
				Intent intent=new Intent(RepresentsgroupsActivity.this, RepresentslistActivity.class);
				
				// The name is passed unencoded; RepresentslistActivity URL-encodes it before
				// building its request.
				intent.putExtra("groupname", textView.getText().toString());
				startActivity(intent);
				
			}
		});
		
		getGroupList();
	}
	
	private void getGroupList(){
		Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				HttpServer httpServer=new HttpServer();
				// This path starts with "/", whereas the other requests in these activities append
				// their path directly to serverClient.
				String requestString=GlobalVar.serverClient+"/getRepresentGroup";
				String json=httpServer.getData(requestString);
				if(json!=null){
					ArrayList<String> groups=httpServer.getRepresentGroup(json);
					// When the JSON cannot be parsed into a list, no message is sent, so the list
					// stays empty and no toast appears.
					if(groups!=null){
						handler.sendMessage(handler.obtainMessage(100, groups));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		
		new Thread(runnable).start();
	}
	
	
}
