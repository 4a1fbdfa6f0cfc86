/*
 * Shows the accommodation arrangement for one conference as a list. onCreate wires the back button
 * and calls getdata, which fetches and parses the arrangement on a worker thread and posts the
 * outcome to the handler. Code 100 carries the parsed list, which gets a new adapter. 101 means
 * parsing gave null and 102 means the request gave null; each is shown as a toast.
 */
package com.evvanor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.HouseArrangementAdapter;
import com.bean.HomeArrangement;
import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.server.HttpServer;

import java.util.ArrayList;

public class HouseArrangementActivity extends Activity {
	public String conferenceid;
	public String typeid;
	public ArrayList<HomeArrangement> house;
	public ListView listview;
	public Context context;
	public HouseArrangementAdapter adapter;
	public ImageView back;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// A new adapter replaces the old one rather than updating it in place, so each
				// success shows only the rows from that fetch.
				house = (ArrayList<HomeArrangement>) msg.obj;
				adapter= new HouseArrangementAdapter(getApplicationContext(),house);
				listview.setAdapter(adapter);
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(),"arraylist\u03aa\ufffd\ufffd",Toast.LENGTH_LONG).show();
			} else if (msg.what == 102) {
				Toast.makeText(getApplicationContext(),"jsonString\u03aa\ufffd\ufffd",Toast.LENGTH_LONG).show();
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_arrangement);	
		listview=(ListView) findViewById(R.id.housearrangementList);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseArrangementActivity.this.finish();
			}


		});
		Log.i("house",GlobalVar.userid);
		// Logs the conference id from the launching intent before the worker reads the same extra.
		Log.i("jsonString",getIntent().getStringExtra("conferenceid"));
		getdata();
	}
	
	public void getdata(){
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				conferenceid = getIntent().getStringExtra("conferenceid");
				// A fixed type id chooses which arrangement category is requested; it is the only
				// value this screen sends.
				typeid ="00000000-0000-0000-0000-000000000005" ;
				HttpServer hs = new HttpServer();
				String url = GlobalVar.serverConferenceClient + "getConferenceArrange?"
						+ "userid=" + GlobalVar.userid
						+ "&conferenceid=" + conferenceid
						+ "&typeid=" + typeid;
				String jsonString = hs.getData(url);
				if(jsonString!=null){
					// This local list shadows the field; the field is assigned only on the main
					// thread, inside the handler.
					ArrayList<HomeArrangement> house = hs.getHomearrangement(jsonString);
					if(house != null){
						handler.sendMessage(handler.obtainMessage(100, house));
					}
					else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}
				else{
					handler.sendMessage(handler.obtainMessage(102));
				}
			}
		};
		new Thread(runnable).start();
	}

}
