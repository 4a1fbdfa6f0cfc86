/*
 * Lists representatives by name and opens a detail screen for the tapped one. Rows are recycled
 * through a one-field ViewBundle tag, and every bind attaches a new listener that carries the
 * representative id. The listener starts RepresentDetailActivity and passes the id under the key
 * "id".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.Represent;
import com.example.smartwuhan.R;
import com.example.smartwuhan.RepresentDetailActivity;

import java.util.ArrayList;

public class GroupRepresentListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Represent> representList;
    public GroupRepresentListAdapter(Context context,ArrayList<Represent> representList){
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
        // A fresh row is inflated and its name view cached only when there is no row to reuse.
        if(convertView==null){
        	convertView=LayoutInflater.from(context).inflate(R.layout.grouprepresent_item,null);
        	representname=(TextView) convertView.findViewById(R.id.represent);
        	viewBundle=new ViewBundle(representname);
        	convertView.setTag(viewBundle);
        }else{
        	// A reused row's tag is the ViewBundle stored when it was first inflated.
        	viewBundle=(ViewBundle) convertView.getTag();
        	representname=viewBundle.representname;
        }
        Represent rrepresent=(Represent) getItem(position);
        representname.setText(rrepresent.getRepresentName());
        // Replaced on every bind, so a recycled row opens the representative it now displays, not
        // the one it showed before.
        convertView.setOnClickListener(new NewsClickListener(rrepresent.getRepresentId()));
		return convertView;
	}
	private class ViewBundle {
		private TextView representname;
		public ViewBundle(TextView representname) {
			this.representname=representname;
		}

	}
	private class NewsClickListener implements View.OnClickListener {
		private String id;
		public NewsClickListener(String id){
			this.id=id;
		}
		@Override
		
		public void onClick(View v) {
			// The id captured at bind time goes to the detail screen under the key "id"; NEW_TASK
			// lets a non-Activity context start it.
			Intent intent=new Intent(context,RepresentDetailActivity.class);
			intent.putExtra("id", id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

}
