/*
 * Shows one arrangement's text, taken from the "arrangement" extra of the starting intent, on a
 * screen with no title bar and a back button that closes it.
 */
package com.evvanor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.smartwuhan.R;
import com.server.SysApplication;

public class HouseArrangementDetailActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_arrangement_detail);
		SysApplication.getInstance().addActivity(this);
		TextView content = (TextView) findViewById(R.id.arrange_content);
		// A missing extra gives null, which TextView shows as empty text.
		content.setText(getIntent().getStringExtra("arrangement"));
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
