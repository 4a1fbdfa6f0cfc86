/*
 * Lists home arrangements by user name and opens a detail screen showing the tapped entry's
 * arrangement text. Rows are recycled through a ViewHolder tag that caches the name view. Each
 * bind attaches a new listener holding that entry's arrangement string, which is passed to
 * HouseArrangementDetailActivity under the key "arrangement".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.HomeArrangement;
import com.example.smartwuhan.R;
import com.evvanor.HouseArrangementDetailActivity;

import java.util.ArrayList;

public class HouseArrangementAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HomeArrangement> arrayList;

	public HouseArrangementAdapter(Context context,
			ArrayList<HomeArrangement> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its name view stored in a ViewHolder only when none is offered
		// for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.housearrangement_item, null);
			holder = new ViewHolder();
			holder.representname = (TextView) convertView.findViewById(R.id.representname);
			convertView.setTag(holder);
		} else {
			// A reused row's tag is the ViewHolder set in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		HomeArrangement arrangement =(HomeArrangement) getItem(position);
		holder.representname.setText(arrangement.getUsername());
		// The arrangement string is captured now, so a recycled row opens the entry it currently
		// shows.
		convertView.setOnClickListener(new arrangementListener(arrangement
				.getArrange()));
		return convertView;
	}

	private class ViewHolder {
		public TextView representname;

	}
	/**
	 * Carries one arrangement string from bind time to the detail screen.
	 */
	private class arrangementListener implements View.OnClickListener{
		public String arrangement;
		public arrangementListener(String arrangement){
			this.arrangement=arrangement;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,HouseArrangementDetailActivity.class);
			// The detail activity reads the text under the key "arrangement"; NEW_TASK lets a
			// non-Activity context start it.
			intent.putExtra("arrangement", arrangement);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
	
}
