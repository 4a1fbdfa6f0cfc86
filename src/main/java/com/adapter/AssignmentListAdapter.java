/*
 * Turns a list of Assignment items into rows that show only a title, caching the title view in a
 * ViewBundle tag for recycled rows. Each bind attaches a DetailClickListener holding the
 * assignment id. A tap then opens PostDetail2Activity with that id under the extra "postid".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.Assignment;
import com.example.smartwuhan.PostDetail2Activity;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class AssignmentListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Assignment> assignmentList;
	
	public AssignmentListAdapter(Context context, ArrayList<Assignment> assignmentList) {
		this.context = context;
		this.assignmentList = assignmentList;
	}

	@Override
	public int getCount() {
		return assignmentList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return assignmentList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView titleTextView;
		
		// Only freshly inflated rows get a bundle, and recycled rows are read back through the tag
		// set here.
		if(convertView==null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.assignment_item,null);
			titleTextView = (TextView)convertView.findViewById(R.id.assignmenttitle);
				
			ViewBundle viewBundle = new ViewBundle(titleTextView);
			convertView.setTag(viewBundle);
		}
		else
		{
			ViewBundle viewBundle = (ViewBundle)convertView.getTag();
			titleTextView = viewBundle.titleTextView;
		}
		
		Assignment assignment = (Assignment)getItem(position);
		titleTextView.setText(assignment.getTitle());
		
		// Installing the listener on every bind ties a tap to the assignment currently shown, not
		// to the row's earlier one.
		convertView.setOnClickListener(new DetailClickListener(assignment.getId()));
		return convertView;
	}

	private class ViewBundle{
		private TextView titleTextView;
		
		public ViewBundle(TextView titleTextView){
			this.titleTextView = titleTextView;
		}
	}
	
	private class DetailClickListener implements View.OnClickListener{
		
		private String id;
		
		public DetailClickListener(String id){
			this.id = id;
		}
		
		@Override
		public void onClick(View v){
			
			Intent i = new Intent(context,PostDetail2Activity.class);
			i.putExtra("postid", id);
			// The flag allows the start from a context that is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
	
}
