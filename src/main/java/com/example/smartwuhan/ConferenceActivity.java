/*
 * Hosts a two-tab screen: two list activities run inside a LocalActivityManager, and their window
 * views become the ViewPager's pages. Tapping a label jumps to its page, and each page change
 * slides an indicator under the chosen label and recolors both labels. The scan button opens
 * CaptureActivity for a result that is handed back to the caller, or to StartActivity when there
 * is none. The manager hears of each resume, pause and destroy, so the hosted activities follow
 * this one.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adapter.MyViewPageAdapter;
import com.evvanor.RepresentWorkActivity;
import com.server.GlobalVar;
import com.server.SysApplication;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ConferenceActivity extends Activity {
	/**
	 * Width of one tab label in pixels, read on the first page change; 0 means it has not been
	 * measured yet.
	 */
	private int textviewW = 0;
	private int currentIndex = 0;
	private ImageView imageView;
	private TextView aTextView, bTextView;
	private ViewPager viewPager;
	/**
	 * Runs the two hosted list activities; it must be created and given dispatchCreate before
	 * InitPager starts them.
	 */
	private LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference);
		SysApplication.getInstance().addActivity(this);

		findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null or empty userid counts as logged out and sends the user to LoginActivity
				// instead.
				if (GlobalVar.userid != null && !GlobalVar.userid.equals("")) {
					startActivity(new Intent(ConferenceActivity.this, UserCenterActivity.class));
				} else {
					startActivity(new Intent(ConferenceActivity.this, LoginActivity.class));
				}
			}
		});
		// 扫码签到: the scanned text goes back to whoever opened this screen, else to StartActivity
		findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (GlobalVar.userid != null && !GlobalVar.userid.equals("")) {
					// Request code 0; onActivityResult reads the result without checking the code.
					startActivityForResult(new Intent(ConferenceActivity.this, CaptureActivity.class), 0);
				} else {
					startActivity(new Intent(ConferenceActivity.this, LoginActivity.class));
				}
			}
		});

		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		initnav();
		aTextView = (TextView) findViewById(R.id.a);
		bTextView = (TextView) findViewById(R.id.b);
		imageView = (ImageView) findViewById(R.id.imageView);
		aTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		bTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		// Runs after manager is created and the label and image views are found, since the page
		// listener reads them.
		InitPager();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries an Intent is acted on; without one this screen stays open.
		if (data != null) {
			if (getCallingActivity() == null) // opened without a result: StartActivity handles the scan
				startActivity(new Intent(this, StartActivity.class).putExtra("scan", data));
			// Sets the result even when no caller waits for it, then closes, so the user does not
			// come back to this screen after a scan.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have no width before layout, so the indicator is sized to one label once the
		// window gains focus.
		setImageViewWidth(aTextView.getWidth());
	}

	private void InitPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> mViews = new ArrayList<View>();
		Intent intent = new Intent();
		intent.setClass(this, ConferenceListActivity.class);
		mViews.add(manager.startActivity("ConferenceListActivity", intent).getDecorView());
		intent.setClass(this, ConferenceList1Activity.class);
		mViews.add(manager.startActivity("ConferenceList1Activity", intent).getDecorView());
		viewPager.setAdapter(new MyViewPageAdapter(mViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				if (textviewW == 0)
					textviewW = aTextView.getWidth();
				// Example: with labels 200 px wide, moving from page 0 to 1 slides the indicator
				// from x 0 to x 200.
				Animation animation = new TranslateAnimation(textviewW * currentIndex, textviewW * position, 0, 0);
				currentIndex = position;
				// Without fill-after the image would jump back to its start when the animation
				// ends.
				animation.setFillAfter(true);
				animation.setDuration(300);
				imageView.startAnimation(animation);
				aTextView.setTextColor(position == 0 ? 0xFFC80000 : 0xFF969696);
				bTextView.setTextColor(position == 1 ? 0xFFC80000 : 0xFF969696);
				setImageViewWidth(textviewW);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setImageViewWidth(int width) {
		if (width != imageView.getWidth()) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			laParams.width = width;
			imageView.setLayoutParams(laParams);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the hosted activities whether they are being paused on the way to
		// being finished.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	//底部导航
	private void initnav() {
		TextView navnews = (TextView) findViewById(R.id.navnews);
		TextView navinformation = (TextView) findViewById(R.id.navinformation);
		TextView navhome = (TextView) findViewById(R.id.navhome);
		TextView navassist = (TextView) findViewById(R.id.navassist);
		navassist.setTextColor(getResources().getColor(R.color.d9d9d));

		navnews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConferenceActivity.this, StartActivity.class));
				// Finishes after switching, so this screen does not stay under StartActivity.
				finish();
			}
		});
		navinformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConferenceActivity.this, RepresentWorkActivity.class));
				finish();
			}
		});
		navhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other two buttons, this one does not finish, so Back returns here.
				startActivity(new Intent(ConferenceActivity.this, RsrmActivity.class));
			}
		});
	}
}
