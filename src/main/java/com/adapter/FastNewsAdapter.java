/*
 * Turns a list of FastNews into list rows, each showing title, datetime and content. Rows are
 * reused: a new row is inflated only when none is offered, and its three TextViews are found once
 * and kept in a ViewHolder stored as the row's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.FastNews;
import com.example.smartwuhan.R;

import java.util.ArrayList;

/**
 * Fast-news rows. Reads the caller's own list, which it refills before notifyDataSetChanged.
 */
public class FastNewsAdapter extends BaseAdapter {
	/**
	 * Adding or removing items without calling notifyDataSetChanged leaves the ListView working
	 * from a stale count.
	 */
	private ArrayList<FastNews> data;
	private Context context;

	public FastNewsAdapter(ArrayList<FastNews> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fast_news, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			// A recycled row came from this adapter, so its tag is the holder set when it was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		FastNews news = data.get(position);
		holder.title.setText(news.getTitle());
		holder.datetime.setText(news.getDatetime());
		holder.content.setText(news.getContent());
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public TextView datetime;
		public TextView content;
	}
}
