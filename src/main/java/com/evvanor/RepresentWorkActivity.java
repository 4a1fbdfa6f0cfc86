/*
 * Hosts two embedded activities, a representative-materials list and a message screen, as pages of
 * a ViewPager with two tab labels above and a sliding indicator under them. A LocalActivityManager
 * starts each child and supplies its decor view as a page. This screen forwards create, resume,
 * pause and destroy to the manager so the children follow its lifecycle. Tapping a label selects
 * its page; selecting a page slides the indicator by one label width, recolors the labels and
 * resizes the indicator to that width. A bottom bar marks the information item as current and
 * links to other sections, and a user icon opens the user center or login.
 */
package com.evvanor;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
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
import com.example.smartwuhan.ConferenceActivity;
import com.example.smartwuhan.LoginActivity;
import com.example.smartwuhan.R;
import com.example.smartwuhan.RsrmActivity;
import com.example.smartwuhan.StartActivity;
import com.example.smartwuhan.UserCenterActivity;
import com.server.GlobalVar;
import com.server.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class RepresentWorkActivity extends Activity {
	private MyViewPageAdapter viewPageAdapter;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private View.OnClickListener listener;
	/**
	 * Width of one tab label in pixels, read on the first page change because views have no width
	 * yet during onCreate.
	 */
	private int textviewW = 0;
	/**
	 * Index of the page the indicator sits under; it is the start point of the next slide
	 * animation.
	 */
	private int currentIndex = 0;
	private ImageView imageView;
	private TextView aTextView, bTextView;
	private ViewPager viewPager;
	private LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_represent_work);
		SysApplication.getInstance().addActivity(this);
		//用户中心
		ImageView user = (ImageView) findViewById(R.id.user);
		user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null or empty user id counts as logged out, so login opens instead of the user
				// center.
				if (GlobalVar.userid != null && !GlobalVar.userid.equals("")) {
					Intent intent = new Intent(RepresentWorkActivity.this, UserCenterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(RepresentWorkActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});



		// Created and sent dispatchCreate before InitPager, because AddActivitiesToViewPager
		// starts the child activities through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);



		initnav();
		InitViews();
		InitPager();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Label widths are known once the window has focus, so the indicator is sized to the first
		// label here.
		setImageViewWidth(aTextView.getWidth());
	}

	private void InitViews() {
		aTextView = (TextView) findViewById(R.id.a);
		bTextView = (TextView) findViewById(R.id.b);

		listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.a:
					viewPager.setCurrentItem(0);
					break;
				case R.id.b:
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		};
		aTextView.setOnClickListener(listener);
		bTextView.setOnClickListener(listener);

		imageView = (ImageView) findViewById(R.id.imageView);

		Matrix matrix = new Matrix();
		// Starts the indicator with no offset, under the first label.
		matrix.postTranslate(0, 0);
		imageView.setImageMatrix(matrix);
	}

	private void InitPager() {
		viewPager = (ViewPager) findViewById(R.id.news_content);
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				if (textviewW == 0)
					textviewW = aTextView.getWidth();
				imageView = (ImageView) findViewById(R.id.imageView);
				// Slides from the old page's offset to the new one. For example, with labels 180
				// px wide, moving from page 0 to page 1 animates x from 0 to 180.
				Animation animation = new TranslateAnimation(textviewW
						* currentIndex, textviewW * position, 0, 0);
				currentIndex = position;
				// fillAfter keeps the indicator at its end position, since the animation does not
				// move the view's layout position.
				animation.setFillAfter(true);
				animation.setDuration(300);
				imageView.startAnimation(animation);
				setTextTitleSelectedColor(position);
				// setImageViewWidth changes layout params only when the width differs, so most
				// page changes trigger no relayout.
				setImageViewWidth(textviewW);
			}

			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		};

		AddActivitiesToViewPager();
		// Called before the listener is attached, so this first selection does not run
		// onPageSelected, and the label colors stay as the layout sets them until a page change.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	private void setTextTitleSelectedColor(int position) {
		if (position == 0) {
			// The selected label turns red (0xFFC80000) and the other grey (0xFF969696); a
			// position other than 0 or 1 leaves both colors unchanged.
			aTextView.setTextColor(0xFFC80000);
			bTextView.setTextColor(0xFF969696);
		} else if (position == 1) {
			aTextView.setTextColor(0xFF969696);
			bTextView.setTextColor(0xFFC80000);
		}
	}

	private void setImageViewWidth(int width) {

		if (width != imageView.getWidth()) {
			imageView = (ImageView) findViewById(R.id.imageView);
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			laParams.width = width;
			imageView.setLayoutParams(laParams);
		}
	}


	private void AddActivitiesToViewPager() {
		List<View> mViews = new ArrayList<View>();
		// One Intent is reused; its class is switched before each child is started, and each child
		// is keyed by its own id string.
		Intent intent = new Intent();

		// 代表材料
		intent.setClass(this, RepresentMeterialActivity1.class);
		mViews.add(getView("RepresentMeterialActivity", intent));


		// 消息
		intent.setClass(this, Message1Activity.class);
		mViews.add(getView("Message1Activity", intent));

		viewPageAdapter = new MyViewPageAdapter(mViews);
		viewPager.setAdapter(viewPageAdapter);
	}

	private View getView(String id, Intent intent) {
		// Starts the child under this id and uses its window's decor view as the page view.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the children should finish as well.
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

		// Marks the information tab as current with its own color and icon; the bounds are set
		// explicitly because setCompoundDrawables draws with the bounds as given.
		navinformation.setTextColor(getResources().getColor(R.color.d9d9d));
		Drawable nav_up = getResources().getDrawable(R.drawable.information1);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		navinformation.setCompoundDrawables(null, nav_up, null, null);

		// News and assist replace this screen by finishing after the start.
		navnews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentWorkActivity.this,
						StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Home opens on top without finishing, so this screen stays in the back stack.
		navhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentWorkActivity.this,
						RsrmActivity.class);
				startActivity(intent);
			}
		});
		navassist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepresentWorkActivity.this,
						ConferenceActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
