/*
 * Shows one conference's details and a grid of shortcuts to its notices, materials and
 * announcements. onCreate builds the grid from the index-aligned nameList and icoList, wires each
 * position to a screen that receives the conference id, then calls getConferenceDetail. That
 * method fetches JSON on a worker thread and posts the parsed Conference to handler as 100, or
 * posts 101 on failure. The handler fills the text views and starts the image download. It also
 * turns a numeric result under code 111 into a toast or a QR scan. The back key opens
 * StartActivity first when the screen was launched with a push extra.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.GridAdapter;
import com.bean.Conference;
import com.bean.GridItem;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.PictureServer;
import com.server.SysApplication;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class ConferenceDetailActivity extends Activity{
	private TextView conferenceTitle;
	private TextView conferenceAddress;
	private ImageView conferenceImg;
	private String conferenceId;
	/**
	 * Non-null only when the launching intent carried a push extra; onKeyDown checks it.
	 */
	private String push;
	private TextView conferenceTime;
	private Conference conference;
	private ProgressDialog dialog;
	private Context context;
	private GridView gridView;
	private ArrayList<GridItem> gridData;
	/**
	 * getGridData reads this array and icoList with the same index, so both must keep the same
	 * length and order. The click switch relies on the same positions: 0 notices, 1 materials, 2
	 * announcements, 3 more.
	 */
	private String[] nameList={"会议通知","会议资料","会议公告","更多.."};
	private int[] icoList={R.drawable.meeting_ico4,R.drawable.meeting_ico12,R.drawable.meeting_ico5,R.drawable.more};
	private TextView conferenceOrg;
	private TextView conferenceAssistOrg;
	private GridAdapter gridAdapter;
	private TextView pagenum;
	private ViewPager viewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_detail);
		SysApplication.getInstance().addActivity(this);
		conferenceId=getIntent().getStringExtra("conferenceId");
		push=getIntent().getStringExtra("push");
		conferenceTitle=(TextView)findViewById(R.id.conferenceTitle);
		conferenceTime=(TextView)findViewById(R.id.conferenceTime);
		conferenceAddress=(TextView)findViewById(R.id.conferenceAddress);
		conferenceOrg=(TextView)findViewById(R.id.conferenceOrg);
		conferenceAssistOrg=(TextView)findViewById(R.id.conferenceassistOrg);
		conferenceImg=(ImageView)findViewById(R.id.conferenceImg);
		context=getApplicationContext();
		gridView=(GridView)this.findViewById(R.id.mygridview);
		getGridData();
		gridAdapter=new GridAdapter(context,gridData);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				// Positions 0 to 2 open list screens, each given a directory id, a directory type,
				// a heading and the conference id. Position 3 or any other only shows a toast.
				switch(position){
				case 0:
					intent=new Intent(ConferenceDetailActivity.this, ConferenceNoticeActivity.class);
					intent.putExtra("dirid", "00000000-0000-0000-0000-000000000003");
					intent.putExtra("dirtype", "4");
					intent.putExtra("docname", "会议通知");
					intent.putExtra("conferenceid", conferenceId);
					startActivity(intent);
					break;
				case 1:
					intent=new Intent(ConferenceDetailActivity.this, ConferenceMeterialActivity.class);
					intent.putExtra("dirid", "00000000-0000-0000-0000-000000000000");
					intent.putExtra("dirtype", "3");
					intent.putExtra("docname", "会议资料");
					intent.putExtra("conferenceid", conferenceId);
					startActivity(intent);
					break;
				case 2:
					// ConferenceDocListActivity puts dirid, dirtype and conferenceid into its
					// request URL and shows docname as its heading.
					intent=new Intent(ConferenceDetailActivity.this, ConferenceDocListActivity.class);
					intent.putExtra("dirid", "00000000-0000-0000-0000-000000000000");
					intent.putExtra("dirtype", "2");
					intent.putExtra("docname", "会议公告");
					intent.putExtra("conferenceid", conferenceId);
					startActivity(intent);
					break;
				default:
					Toast.makeText(getApplicationContext(), "功能持续开发过程中，敬请关注", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		getConferenceDetail();
	}
	
	
	//获取会议详情
	private void getConferenceDetail(){
		// The dialog can be cancelled, and the handler dismisses it for every message.
		dialog=ProgressDialog.show(ConferenceDetailActivity.this, " 会议信息获取中","", true, true);
		Runnable runnable=new Runnable() {
			@Override
			public void run() {
				String url=GlobalVar.at("http://203.0.113.10/whrd_client/forum4/getConferenceDetail.php?conferenceId=")+conferenceId;
				Log.i("get_conference_detail_ur",url);
				HttpServer httpServer=new HttpServer();
				String jsonStr=httpServer.getData(url);
				// A missing body and a detail that fails to parse both end as code 101.
				if(jsonStr!=null){
					Conference detail=httpServer.getConferenceDetail(jsonStr);
					if(detail != null){
						handler.sendMessage(handler.obtainMessage(100, detail));
					}else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
	}
	
	
	/**
	 * Runs on the main thread, so the views can be updated from the Conference the worker thread
	 * posts.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if(msg.what==100){
				conference=(Conference)msg.obj;
				conferenceTitle.setText(conference.getTitle());
				// Each timestamp is cut from index 5 up to its last colon, so yyyy-MM-dd HH:mm:ss
				// becomes MM-dd HH:mm. This needs both times to be non-null and to contain a colon
				// after index 5.
				conferenceTime.setText(conference.getStartTime().substring(5, conference.getStartTime().lastIndexOf(":"))+" ~ "+conference.getEndTime().substring(5, conference.getEndTime().lastIndexOf(":")));
				conferenceAddress.setText(conference.getAddress());
				// The download starts only for a non-null, non-empty image URL; otherwise the
				// ImageView keeps its layout content.
				if(conference.getImg()!=null && !conference.getImg().equals("")){
					PictureServer pictureServer=new PictureServer(getApplicationContext(), GlobalVar.cacheFile);
					conferenceImg.setTag(conference.getImg());
					pictureServer.asyncDownPic(conferenceImg, conference.getImg(), GlobalVar.cacheFile, 110, 110, null, null);
				}
			}else if(msg.what==101){
				Toast.makeText(getApplicationContext(), "网速不给力", Toast.LENGTH_SHORT).show();
			}else if(msg.what==111){
				dialog.dismiss();
				String result=(String)msg.obj;
				// The result arrives as text and is parsed to an int. Per the toasts, 0 means
				// already signed in, -1 not part of the meeting and -2 meeting ended. 1 opens
				// CaptureActivity for a result with request code 0, and any other value does
				// nothing.
				int res=Integer.parseInt(result);
				if(res==0){
					Toast.makeText(getApplicationContext(), "您已经签到过该会议", Toast.LENGTH_LONG).show();
				}else if(res==-1){
					Toast.makeText(getApplicationContext(), "您不属于该会议", Toast.LENGTH_LONG).show();
				}else if(res==1){
					//可以签到，打开扫码界面
					Intent intent=new Intent(ConferenceDetailActivity.this, CaptureActivity.class);
					startActivityForResult(intent, 0);
				}else if(res==-2){
					Toast.makeText(getApplicationContext(), "会议已经结束", Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	
	
	//处理返回键
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first press of a held back key acts. With push set, StartActivity is started
		// before this screen finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			if(push!=null){
				Intent intent=new Intent(this, StartActivity.class);
				startActivity(intent);
			}
			finish();
		}
		// The key event still reaches the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}
		

	
	/**
	 * Builds one GridItem per entry in nameList, paired with the icon at the same index.
	 */
	private void getGridData(){
		gridData=new ArrayList<GridItem>();
		for(int i=0,len=nameList.length;i<len;i++){
			GridItem gridItem=new GridItem();
			gridItem.setGridName(nameList[i]);
			gridItem.setGridImgDrawable(icoList[i]);
			gridData.add(gridItem);
		}
	}
}
