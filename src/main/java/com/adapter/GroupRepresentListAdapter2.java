/*
 * Display-only list of representative names, using the same row layout as
 * GroupRepresentListAdapter. Rows are recycled through a ViewBundle tag that caches the single
 * name view. No click listener is set on the rows here.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.Represent;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class GroupRepresentListAdapter2 extends BaseAdapter {
	private Context context;
	private ArrayList<Represent> representList;

	public GroupRepresentListAdapter2(Context context,
			ArrayList<Represent> representList) {
		this.context = context;
		this.representList = representList;
	}

	@Override
	public int getCount() {
		return representList.size();
	}

	@Override
	public Object getItem(int position) {
		return representList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewBundle viewBundle;
		TextView representname;
		// Inflates a row and caches its name view only when no row is offered for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grouprepresent_item, null);
			representname = (TextView) convertView
					.findViewById(R.id.represent);
			viewBundle = new ViewBundle(representname);
			convertView.setTag(viewBundle);
		} else {
			// A reused row always carries the ViewBundle set when it was inflated.
			viewBundle = (ViewBundle) convertView.getTag();
			representname = viewBundle.representname;
		}
		// Only the name is bound; the rest of the Represent fields are not shown.
		Represent rrepresent = (Represent) getItem(position);
		representname.setText(rrepresent.getRepresentName());
		return convertView;
	}

	private class ViewBundle {
		private TextView representname;

		public ViewBundle(TextView representname) {
			this.representname = representname;
		}

	}

}
