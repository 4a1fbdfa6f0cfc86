/*
 * Shows the emoji layout and provides a static helper that fills shared GlobalVar fields. The
 * helper loads a typeface from the app assets, makes sure a cache directory exists on external
 * storage, and records the default display's width and height.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.server.GlobalVar;

import java.io.File;
import java.util.ArrayList;

/*表情的使用*/
public class TestActivity extends Activity {
	private TextView textView;
	private PopupWindow popupWindow;
	private ArrayList<Integer> cursoList = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_emoj);
	
	}
	
	/**
	 * It needs an Activity to reach the assets and window manager, and it overwrites whatever
	 * values GlobalVar held before.
	 */
	static void initGlobalvar(Activity activity) {
		GlobalVar.tf = Typeface.createFromAsset(activity.getAssets(), "font/Roboto_Light.ttf");
		GlobalVar.cacheFile = new File(Environment
				.getExternalStorageDirectory(), "hggoverment");
		if (!GlobalVar.cacheFile.exists()) {
			// The directory tree is only created when it is missing, so repeated calls leave an
			// existing directory untouched.
			GlobalVar.cacheFile.mkdirs();
		}
		GlobalVar.deviceWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		GlobalVar.deviceHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
	}

}
