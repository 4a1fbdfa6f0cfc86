/*
 * Downloads a conference's agenda on a worker thread and builds one ViewPager page per distinct
 * day found in the items' times. The handler runs on the main thread: it stores the list in
 * GlobalVar, collects the days in first-seen order and sets the adapter. The days label then
 * follows the selected page.
 */
package com.example.smartwuhan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ConferenceAgendaAdapter;
import com.bean.ConferenceDoc;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.util.ArrayList;

/** The agenda of one conference ("conferenceid"), one page per day. */
public class ConferenceAgendaActivity extends FragmentActivity {
	private ViewPager viewPager;
	private TextView daysTextView;
	private ArrayList<String> days = new ArrayList<String>();
	private String conferenceid;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// Shared through GlobalVar, where other code can read the same list.
				GlobalVar.conferenceAgendaList = (ArrayList<ConferenceDoc>) msg.obj;
				for (int i = 0; i < GlobalVar.conferenceAgendaList.size(); i++) {
					// The day is the text before the first space: a time "A B" gives "A".
					String day = GlobalVar.conferenceAgendaList.get(i).getAgendertime().split(" ")[0];
					// Keeps each day once, in the order items arrive, so page i shows days[i].
					if (!days.contains(day)) {
						days.add(day);
					}
				}
				viewPager.setAdapter(new ConferenceAgendaAdapter(getSupportFragmentManager(), days));
				// With no items there are no pages, and the label keeps its layout text.
				if (days.size() > 0) {
					daysTextView.setText(days.get(0));
				}
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_agenda);
		SysApplication.getInstance().addActivity(this);
		conferenceid = getIntent().getStringExtra("conferenceid");
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		daysTextView = (TextView) findViewById(R.id.days);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				daysTextView.setText(days.get(position));
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Network access runs off the main thread; results go back through handler.
		new Thread(new Runnable() {
			public void run() {
				HttpServer httpServer = new HttpServer();
				String jsonString = httpServer.getData(GlobalVar.serverConferenceClient + "getConferenceAgender?conferenceid=" + conferenceid);
				// A failed fetch (null) skips parsing, and a null parse result also reports 101.
				ArrayList<ConferenceDoc> agenda = jsonString == null ? null : httpServer.getConferenceAgender2(jsonString);
				if (agenda != null) {
					handler.sendMessage(handler.obtainMessage(100, agenda));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		}).start();
	}
}
