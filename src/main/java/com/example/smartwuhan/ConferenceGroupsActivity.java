/*
 * Shows a conference's groups as a row of tabs and, under the selected tab, a list of
 * representatives. onCreate reads the conference id from the intent, shows a progress dialog and
 * fetches the group list on a background thread. The handler parses that list, builds one tab per
 * group and loads the first group's members. jsonStrings caches one JSON response per tab index:
 * index 0 holds the group-list response itself, and every other index starts as "" until its own
 * request returns. currentIndex and currentTextView track the selected tab and change only in
 * GroupClick, on the main thread.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.GroupRepresentListAdapter2;
import com.bean.Represent;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ConferenceGroupsActivity extends Activity{
	private LinearLayout groupname;
	private ListView grouprepresents;
	private HttpServer httpServer;
	private TextView currentTextView;
	private ProgressDialog dialog;
	private ArrayList<String> groupnames;
	private GroupRepresentListAdapter2 adapter;
	private ImageView back;
	private ArrayList<String> jsonStrings = new ArrayList<String>();
	private int currentIndex=0;
	private String conferenceId;
	/**
	 * Runs on the main thread. 100 brings the group list, 102 and 103 show a cached group, 104
	 * stores a fetched group and shows it if still selected, and 101 reports a failed request.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every message dismisses the dialog, including the 102 and 103 messages that
			// loadRepresent posts for a cached group while no dialog is showing.
			dialog.dismiss();
			if(msg.what == 100)
			{
				String jsonString = (String) msg.obj;
				jsonStrings.add(jsonString);
				groupnames = httpServer.getGroups(jsonString);
				loadGroupname(groupnames);
				loadRepresent();
			}
			else if(msg.what == 101)
			{
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==102)
			{
				ArrayList<Represent> grouprepresent = httpServer.getRepresents(jsonStrings.get(currentIndex));
				adapter = new GroupRepresentListAdapter2(getApplicationContext(), grouprepresent);
				grouprepresents.setAdapter(adapter);
			}
			else if(msg.what==103)
			{
				ArrayList<Represent> grouprepresent = httpServer.getRepresents2(jsonStrings.get(currentIndex));
				adapter = new GroupRepresentListAdapter2(getApplicationContext(), grouprepresent);
				grouprepresents.setAdapter(adapter);
			}
			else if(msg.what==104)
			{
				String jsonString = (String) msg.obj;
				// Replaces the "" placeholder at the index the request was made for (arg1); the
				// group is shown only if it is still the selected one.
				jsonStrings.set(msg.arg1, jsonString);
				if(msg.arg1!=currentIndex) return;
				ArrayList<Represent> grouprepresent = httpServer.getRepresents2(jsonStrings.get(currentIndex));
				adapter = new GroupRepresentListAdapter2(getApplicationContext(), grouprepresent);
				grouprepresents.setAdapter(adapter);
			}
		}
	};
	/**
	 * Shows the members of the selected group. A non-empty cache entry becomes message 102 for tab
	 * 0, parsed with getRepresents from the group-list JSON, or 103 for any other tab. An empty
	 * entry starts a fetch. Either way the adapter is built in handleMessage.
	 */
	private void loadRepresent()
	{
		String jsonStr = jsonStrings.get(currentIndex);
		if(!jsonStr.equals(""))
		{
			if(currentIndex==0)
			{
				handler.sendMessage(handler.obtainMessage(102));
			}
			else
			{
				handler.sendMessage(handler.obtainMessage(103));
			}
		}
		else
		{
			dialog.show();
			// The tab index is copied here so that a reply arriving after the user switches tabs
			// is stored under the tab it was requested for, not under the one now selected.
			final int index = currentIndex;
			Runnable run = new Runnable()
			{

				@Override
				public void run() {
					// groupnames.get(index) needs loadGroupname to have run already; encoding the
					// name escapes spaces and non-ASCII characters in the query string.
					String urlstr = GlobalVar.serverConferenceClient+"getRepresentByGroupname?groupname="+URLEncoder.encode(groupnames.get(index))+"&conferenceid="+conferenceId;
					String jsonString = httpServer.getData(urlstr);
					if(jsonString!= null)
					{
						// arg1 carries the requested tab index, which the 104 branch compares with
						// currentIndex.
						handler.sendMessage(handler.obtainMessage(104, index, 0, jsonString));
					}
					else
					{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				
			};
			new Thread(run).start();
		}
		
	}
	/**
	 * Inflates one tab per name into the groupname layout and highlights tab 0. It appends "" to
	 * jsonStrings for each tab after the first, so index i of jsonStrings always belongs to tab i.
	 * For example, three groups give [groupListJson, "", ""].
	 */
	private void loadGroupname(ArrayList<String> groupnames)
	{
		for(int i=0;i<groupnames.size();i++)
		{
			View groupnameItem = getLayoutInflater().inflate(R.layout.groupname_item, null);
			TextView tView = (TextView) groupnameItem.findViewById(R.id.groupname);
			if(i==0)
			{
				tView.setBackgroundResource(R.drawable.menuselected);
				currentTextView = tView;
			}
			tView.setText(groupnames.get(i));
			// Each listener keeps its own tab index, and onClick compares it with currentIndex.
			tView.setOnClickListener(new GroupClick(i));
			if(i!=0)
			{
				jsonStrings.add("");
			}
			groupname.addView(groupnameItem);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_groups);
		SysApplication.getInstance().addActivity(this);
		
		grouprepresents = (ListView) findViewById(R.id.grouprepresents);
		groupname = (LinearLayout) findViewById(R.id.groupname);
		httpServer = new HttpServer();
		back =(ImageView) findViewById(R.id.more);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		conferenceId = getIntent().getStringExtra("conferenceid");
		// The dialog exists before loadGroups starts, so the handler can dismiss it when the first
		// message arrives.
		dialog = ProgressDialog.show(this, " ", "", true, true);
		loadGroups();
	}
	private void loadGroups()
	{
		Runnable runner = new Runnable()
		{

			@Override
			public void run() {
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceGroups.php?conferenceid=")+conferenceId;
				String jsonString = httpServer.getData(url);
				if(jsonString!=null)
				{
					handler.sendMessage(handler.obtainMessage(100, jsonString));
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
			
		};
		new Thread(runner).start();
	}
	/**
	 * Clicking the tab that is already selected does nothing. Otherwise it swaps the two highlight
	 * backgrounds and updates currentIndex and currentTextView before calling loadRepresent,
	 * because loadRepresent reads currentIndex.
	 */
	private class GroupClick implements View.OnClickListener
	{
		private int index;
		public GroupClick(int i)
		{
			this.index = i;
		}
		@Override
		public void onClick(View v) {
			if(index!=currentIndex)
			{
				v.setBackgroundResource(R.drawable.menuselected);
				currentTextView.setBackgroundResource(R.color.normal);
				currentIndex = index;
				currentTextView = (TextView)v;
				loadRepresent();
			}
		}	
	}
}
