/*
 * Subclass that only forwards its constructors, plus a listener interface that adds no methods.
 * Any implementation of that interface is therefore also a MyListView.IXListViewListener and can
 * be passed to setXListViewListener.
 */
package com.myView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same list as MyListView; its screens implement MyListView2.IXListViewListener.
 */
public class MyListView2 extends MyListView {

	public MyListView2(Context context) {
		super(context);
	}

	public MyListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface IXListViewListener extends MyListView.IXListViewListener {
	}
}
