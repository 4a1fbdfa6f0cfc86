/*
 * Hub screen that opens section screens from four links and a bottom navigation bar. The user icon
 * and the assist tab both check GlobalVar.userid and send a visitor without one to LoginActivity.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.GlobalVar;
import com.server.SysApplication;

public class RepresentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_represent);
		SysApplication.getInstance().addActivity(this);
		
		ImageView user=(ImageView) findViewById(R.id.user);
		// An id that is null or empty counts as not logged in; otherwise the personal page opens.
		user.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//如果未登录，则跳转登录页面
				if (GlobalVar.userid==null||GlobalVar.userid.equals("")) {
					Intent intent = new Intent(RepresentActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				//已登录跳转个人信息页面
				else {
					Intent intent = new Intent(RepresentActivity.this,UserCenterActivity.class);
					startActivity(intent);
				}
			}
		});
		
		TextView groupsLink=(TextView) findViewById(R.id.a);
		TextView actionsLink=(TextView) findViewById(R.id.b);
		TextView fengCaiLink=(TextView) findViewById(R.id.c);
		TextView forumLink=(TextView) findViewById(R.id.d);
		
		// The four section links open their screens without finishing this one, so Back returns
		// here.
		groupsLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentActivity.this,RepresentsgroupsActivity.class);
				startActivity(intent);
				
			}
		});
		
		actionsLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(RepresentActivity.this,RActionActivity.class);
				startActivity(intent);
				
			}
		});
		
		fengCaiLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentActivity.this,RespresentFengCaiActivity.class);
				startActivity(intent);
				
			}
		});
		forumLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(RepresentActivity.this,TiebaActivity.class);
				startActivity(intent);
				
			}
		});
		initnav();
	}

	/**
	 * News and information tabs replace this screen by finishing it; the home tab recolours the
	 * news tab first and keeps this screen under the suggestion page.
	 */
	private void initnav() {
		final TextView navnews = (TextView) findViewById(R.id.navnews);
		TextView navinformation = (TextView) findViewById(R.id.navinformation);
		TextView navhome = (TextView) findViewById(R.id.navhome);
		TextView navassist = (TextView) findViewById(R.id.navassist);
		
		navnews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentActivity.this,StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
		navinformation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentActivity.this,lifaActivity.class);
				startActivity(intent);
				finish();
			}
		});
		navhome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navnews.setBackgroundResource(R.drawable.icon_bg);
				Intent intent = new Intent(RepresentActivity.this,SuggestionActivity.class);
				startActivity(intent);
			}
		});
		navassist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果未登录，则跳转登录页面
				if (GlobalVar.userid==null||GlobalVar.userid.equals("")) {
					Intent intent = new Intent(RepresentActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(RepresentActivity.this,ConferenceActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
