/*
 * Shows one row per conference notice with its title, content and a prefixed publish time, and
 * opens the notice's detail screen when a row is tapped. Rows are recycled: the first inflation
 * stores the three TextViews in a ViewBundle tag, and later calls read them back instead of
 * searching the layout again. The click listener is replaced on every bind, so a reused row always
 * opens the document it currently shows.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.ConferenceDoc;
import com.example.smartwuhan.ConferenceDocDetailActivity;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class ConferenceNoticeListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ConferenceDoc> docList;

	public ConferenceNoticeListAdapter(Context context,
			ArrayList<ConferenceDoc> docList) {
		this.context = context;
		this.docList = docList;
	}

	@Override
	public int getCount() {
		return docList.size();
	}

	@Override
	public Object getItem(int position) {
		return docList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewBundle viewBundle;
		TextView noticetitle;
		TextView noticetime;
		TextView noticecontent;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its views are cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.conference_notice_item, null);
			noticetitle = (TextView) convertView.findViewById(R.id.noticetitle);
			noticetime = (TextView) convertView.findViewById(R.id.noticetime);
			noticecontent = (TextView) convertView
					.findViewById(R.id.noticecontent);
			viewBundle = new ViewBundle(noticetitle, noticetime, noticecontent);
			convertView.setTag(viewBundle);
		} else {
			// A reused row was inflated by this same branch, so its tag is always a ViewBundle.
			viewBundle = (ViewBundle) convertView.getTag();
			noticetitle = viewBundle.docTitle;
			noticetime = viewBundle.docTime;
			noticecontent = viewBundle.docContent;
		}
		// Declared final so the anonymous listener below can capture the document for this
		// position.
		final ConferenceDoc conferenceDoc = (ConferenceDoc) getItem(position);
		noticetitle.setText(conferenceDoc.getDoctitle());
		noticecontent.setText(conferenceDoc.getDoccontent());
		noticetime.setText("发布时间 " + conferenceDoc.getDoctime());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ConferenceDocDetailActivity.class);
				// The detail activity receives the document id under the key "newsid".
				intent.putExtra("newsid", conferenceDoc.getDocid());
				// NEW_TASK lets startActivity succeed even when the adapter was given a
				// non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's three TextViews so they are looked up only once per inflated row.
	 */
	private class ViewBundle {
		private TextView docTitle;
		private TextView docTime;
		private TextView docContent;

		public ViewBundle(TextView docTitle, TextView docTime,
				TextView docContent) {
			this.docTitle = docTitle;
			this.docTime = docTime;
			this.docContent = docContent;

		}
	}

}
