/*
 * Lists representatives with their name and telephone number, plus a phone icon that opens the
 * dialer with that number filled in. Rows are recycled through a ViewBundle tag that caches the
 * two TextViews and the icon. Only the icon gets a listener; tapping elsewhere on the row does
 * nothing here. NewsClickListener builds a DIAL intent from "tel:" plus the number and shows a
 * toast if it cannot be started.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.Represent;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Represent> representList;

	public ContactListAdapter(Context context,
			ArrayList<Represent> representList) {
        this.context=context;
        this.representList=representList;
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
		TextView reprentphone;
        ImageView phone;
		// A fresh row is inflated and its three views are cached in the tag; a reused row reads
		// them back in the else branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			representname = (TextView) convertView.findViewById(R.id.contactname);
			reprentphone = (TextView) convertView.findViewById(R.id.contactphone);
			phone=(ImageView) convertView.findViewById(R.id.phone);
			viewBundle = new ViewBundle(representname,reprentphone,phone);
			convertView.setTag(viewBundle);
		} else {
			viewBundle = (ViewBundle) convertView.getTag();
			representname = viewBundle.representname;
			reprentphone = viewBundle.representphone;
			phone=viewBundle.phone;
		}
		Represent rrepresent=(Represent) getItem(position);
		representname.setText(rrepresent.getRepresentName());
		reprentphone.setText(rrepresent.getTelephone());
        // The listener is replaced on each bind, so a reused icon dials the person currently shown
        // in that row rather than an earlier one.
        phone.setOnClickListener(new NewsClickListener(rrepresent.getTelephone()));
		return convertView;
	}
	private class ViewBundle {
		private TextView representname;
		private TextView representphone;
		private ImageView phone;
		public ViewBundle(TextView representname,TextView representphone,ImageView phone) {
			this.representname=representname;
			this.representphone=representphone;
			this.phone=phone;
		}

	}
	/**
	 * Holds the number captured at bind time and opens the dialer for it.
	 */
	private class NewsClickListener implements View.OnClickListener {
		private String phone;
		public NewsClickListener(String phone){
			this.phone=phone;
		}
		@Override
		
		public void onClick(View v) {
			try{
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// press call, so no call permission is needed.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
	                Uri.parse("tel:" + phone));
			//启动
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK is set just above, so a non-Activity context can also start the dialer.
			context.startActivity(phoneIntent);
			}catch(Exception e){
				// Any failure to start the dialer, such as there being no app that handles tel:
				// URIs, is caught and shown as a short toast instead of crashing.
				Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\u7ef0\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
