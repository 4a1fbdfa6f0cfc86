/*
 * Base activity that keeps list scrolling smooth while images load. Subclasses assign any of the
 * three list views before onResume runs. On each resume, a PauseOnScrollListener is attached to
 * every assigned list, so the shared ImageLoader pauses while a list is flung but keeps loading
 * during ordinary scrolling. Both flags survive recreation through the saved instance state.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.os.Bundle;

import com.myView.MyListView2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

public class AbsListViewBaseActivity extends Activity{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * By default, loading continues during a touch scroll and pauses only during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected MyListView2 listView2;
	protected MyListView2 hotlistView2;
	protected MyListView2 toplistView2;


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These fallbacks match the field defaults, so a bundle without the keys leaves the
		// behaviour unchanged.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are rebuilt on every resume, so flags restored earlier take effect and list
		// views assigned after onCreate are covered.
		applyScrollListener();
	}

	private void applyScrollListener() {
		// Null checks let a subclass use any subset of the three lists.
		if (listView2 != null) {
			listView2.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
		if (hotlistView2 != null) {
			hotlistView2.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
		if (toplistView2 != null) {
			toplistView2.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

}
