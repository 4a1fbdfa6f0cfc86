/*
 * Adds pull-to-refresh and load-more to a ListView by watching raw touch moves in
 * dispatchTouchEvent. A drag at the top resizes a header row. Releasing past its natural height
 * enters refreshing and calls onRefresh, and the header stays open until stopRefresh. Dragging up
 * at the last row, tapping the footer, or a fling that stops at the end calls startLoadMore, which
 * sets mPullLoading until stopLoadMore. The list registers itself as its own scroll listener and
 * forwards events to any listener the client sets.
 */
package com.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.smartwuhan.R;

/**
 * ListView with a pull-down refresh header and a "load more" footer (tapped, or pulled up at the end).
 * States: 0 normal, 1 ready (release to act), 2 loading.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private OnScrollListener mScrollListener;
	private IXListViewListener mListener;
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * The header's natural height, taken from its layout. Pulling beyond it arms the refresh, and
	 * while refreshing the header is held at exactly this height.
	 */
	private int mHeaderHeight;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mLastY;
	/**
	 * The direction of the last non-zero move in the current gesture; true means the finger went
	 * up.
	 */
	private boolean mDragUp;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The header content must have a fixed layout height here; that value becomes the refresh
		// threshold.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// ListView measures a row of height 0 as wrap_content: the header's height is set inside a holder.
		LinearLayout holder = new LinearLayout(context);
		holder.addView(mHeaderView, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(holder);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Footer content starts GONE, so load-more is invisible until setPullLoadEnable(true).
		addFooterView(footer);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Re-enabling while a load is still running keeps the spinner (state 2) instead of
		// resetting the hint.
		setFooterState(mPullLoading ? 2 : 0);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Both stop methods do nothing unless the matching flag is set, so extra calls are harmless.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list itself was registered through super in init, so this override only records the
		// client's listener for forwarding.
		mScrollListener = l;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag can close the header but never
		// shrink it below zero.
		lp.height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == 1 ? 180 : 0);
		mHeaderProgress.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == 0 ? R.string.xlistview_header_hint_normal
				: state == 1 ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == 1 ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private boolean atEnd() {
		// getCount includes the header holder and footer rows, so this is true when the footer row
		// itself is visible.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	private void startLoadMore() {
		// The guard prevents a second onLoadMore while one is in progress, and any call while
		// load-more is disabled.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(2);
			if (mListener != null)
				mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDragUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, so the value is not affected by the list scrolling
			// under the finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (deltaY != 0)
				mDragUp = deltaY < 0;
			// The header is resized only while the first row is showing and the header is already
			// open or the finger moves down. This lets an upward drag close it again.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Resistance: the header grows slower than the finger moves.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / 1.8f));
				setHeaderState(getHeaderHeight() > mHeaderHeight ? 1 : 0);
			} else if (mEnablePullLoad && !mPullLoading && mDragUp && atEnd()) {
				setFooterState(1);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL follows the same path but can never start a refresh; an open header just
			// closes.
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			// Once released, the header either snaps to mHeaderHeight and refreshes, or, if it was
			// not past the threshold, collapses to 0.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (up && getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					setHeaderState(2);
					if (mListener != null)
						mListener.onRefresh();
				} else {
					setHeaderHeight(0);
					setHeaderState(0);
				}
			} else if (up && mDragUp && atEnd()) {
				startLoadMore();
			} else if (!mPullLoading) {
				setFooterState(0);
			}
			break;
		}
		// The event is always passed on, so normal scrolling and clicks still work during a pull.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling that ends at the footer loads more.
		if (scrollState == SCROLL_STATE_IDLE && mDragUp && atEnd())
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
