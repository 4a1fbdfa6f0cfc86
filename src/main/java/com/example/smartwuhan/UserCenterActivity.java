/*
 * Shows the logged-in user's name and avatar from GlobalVar, and links to their actions, password
 * change and meetings. The "out" button logs the user out by clearing both GlobalVar and the
 * "userinfo" preferences that LoginActivity writes.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.GlobalVar;
import com.server.PictureServer;
import com.server.SysApplication;

public class UserCenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_center);
		SysApplication.getInstance().addActivity(this);

		TextView username = (TextView) findViewById(R.id.username);
		username.setText(GlobalVar.username);
		ImageView userimg = (ImageView) findViewById(R.id.userimg);
		if (GlobalVar.userImg != null && !GlobalVar.userImg.equals("")) {
			// The tag must be set before the download starts: PictureServer shows the bitmap only
			// if the view's tag still equals this URL, and the picture is decoded at about 80 by
			// 80.
			userimg.setTag(GlobalVar.userImg);
			new PictureServer(getApplicationContext(), GlobalVar.cacheFile).asyncDownPic(userimg,
					GlobalVar.userImg, GlobalVar.cacheFile, 80, 80, null, null);
		}

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.myaction).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this, RActionActivity.class);
				// RActionActivity receives the current user id as its "id" extra.
				intent.putExtra("id", GlobalVar.userid);
				startActivity(intent);
			}
		});
		findViewById(R.id.changepassword).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, ChangePasswordActivity.class));
			}
		});
		findViewById(R.id.mymeeting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this, ConferenceActivity.class));
			}
		});
		findViewById(R.id.out).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are the same fields that LoginActivity.restoreUser fills.
				GlobalVar.userid = null;
				GlobalVar.username = null;
				GlobalVar.userImg = null;
				GlobalVar.identifiy = null;
				GlobalVar.companyid = null;
				GlobalVar.isGuest = false;
				// clear() also removes LOGIN_FLAG, so a later restoreUser leaves GlobalVar
				// untouched.
				getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
				finish();
			}
		});
	}
}
