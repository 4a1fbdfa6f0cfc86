/*
 * Lists representatives with their name and telephone number and opens the dialer with that number
 * when the whole row is tapped. It works like ContactListAdapter but has no phone icon, so its
 * ViewBundle caches only the two TextViews and the listener sits on the row itself. The dial
 * intent uses ACTION_DIAL with a "tel:" URI and falls back to a toast if it cannot start.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.Represent;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class CopyOfContactListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Represent> representList;

	public CopyOfContactListAdapter(Context context,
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

		// A new row is inflated only when none is offered for reuse, and its TextViews are cached
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contact_item, null);
			representname = (TextView) convertView.findViewById(R.id.contactname);
			reprentphone = (TextView) convertView.findViewById(R.id.contactphone);
			viewBundle = new ViewBundle(representname,reprentphone);
			convertView.setTag(viewBundle);
		} else {
			// A reused row always carries the ViewBundle set in the branch above.
			viewBundle = (ViewBundle) convertView.getTag();
			representname = viewBundle.representname;
			reprentphone = viewBundle.representphone;
		}
		Represent rrepresent=(Represent) getItem(position);
		representname.setText(rrepresent.getRepresentName());
		reprentphone.setText(rrepresent.getTelephone());
        // Set on each bind, so a recycled row always dials the number it currently shows.
        convertView.setOnClickListener(new NewsClickListener(rrepresent.getTelephone()));
		return convertView;
	}
	private class ViewBundle {
		private TextView representname;
		private TextView representphone;
		public ViewBundle(TextView representname,TextView representphone) {
			this.representname=representname;
			this.representphone=representphone;
		}

	}
	private class NewsClickListener implements View.OnClickListener {
		private String phone;
		public NewsClickListener(String phone){
			this.phone=phone;
		}
		@Override
		
		public void onClick(View v) {
			try{
			// DIAL fills in the number without placing the call, so the user confirms it in the
			// dialer.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
	                Uri.parse("tel:" + phone));
			//启动
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(phoneIntent);
			}catch(Exception e){
				// Failures such as there being no dialer app are caught and reported as a short
				// toast.
				Toast.makeText(context,"\ufffd\ufffd\ufffd\ufffd\u7ef0\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
