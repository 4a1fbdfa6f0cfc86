package com.example.smartwuhan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Inflates activity_emoj and an options menu; it has no other behaviour.
 */
public class EmojActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoj);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_emoj, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

}
