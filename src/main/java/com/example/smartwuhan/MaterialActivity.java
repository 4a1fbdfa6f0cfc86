/*
 * Shows the material list for one document, identified by the "docid" and "title" intent extras. A
 * worker thread fetches JSON from meterialip and parses it through HttpServer.getMeterials with
 * the title. The handler then sets the list adapter on message 100, or shows a network toast on
 * 101.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.MeterialListAdapter;
import com.bean.Meterial;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

public class MaterialActivity extends Activity {
	private ListView listView;
	private String docid, title;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				listView.setAdapter(new MeterialListAdapter(getApplicationContext(), (ArrayList<Meterial>) msg.obj));
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_material);
		SysApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.meterialList);
		docid = getIntent().getStringExtra("docid");
		title = getIntent().getStringExtra("title");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is loaded once, in onCreate, and there is no reload path.
		new Thread(new Runnable() {
			public void run() {
				HttpServer httpServer = new HttpServer();
				String jsonString = httpServer.getData(GlobalVar.meterialip + "getMeterials?docid=" + docid);
				// Both a null HTTP reply and a null parse result go to 101.
				ArrayList<Meterial> meterials = jsonString == null ? null : httpServer.getMeterials(jsonString, title);
				if (meterials != null) {
					handler.sendMessage(handler.obtainMessage(100, meterials));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		}).start();
	}
}
