/*
 * Supplies rows for Conference items showing the title in the shared GlobalVar.tf typeface, the
 * address, a start-to-end time range and a picture loaded at 80x80 when present. Child views are
 * cached in a ViewBundle tag so recycled rows avoid lookups. Each bind installs a
 * NewsClickListener with the conference id. That listener opens ConferenceDetailActivity with the
 * id under "conferenceId".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Conference;
import com.example.smartwuhan.ConferenceDetailActivity;
import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.server.PictureServer;

import java.util.ArrayList;

public class ConferenceListAdapter extends BaseAdapter{

	private Context context;//上下文 
	private ArrayList<Conference> conferenceList;
	
	public ConferenceListAdapter(Context context, ArrayList<Conference> conferenceList) {
		this.context = context;
		this.conferenceList = conferenceList;
	}

	@Override
	public int getCount() {
		return conferenceList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return conferenceList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView conferenceImg;
		TextView conferenceTitle;
		TextView conferenceTime;
		TextView conferenceAddress;
		
		if(convertView==null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.conference_item,null);
			conferenceImg=(ImageView)convertView.findViewById(R.id.conferenceImg);
			conferenceTitle=(TextView)convertView.findViewById(R.id.conferenceTitle);
			conferenceTime=(TextView)convertView.findViewById(R.id.conferenceTime);
			conferenceAddress = (TextView)convertView.findViewById(R.id.conferenceAddress);  
				
				
			ViewBundle viewBundle = new ViewBundle(conferenceImg,conferenceTitle,conferenceTime,conferenceAddress);
			convertView.setTag(viewBundle);
		}
		else
		{
			ViewBundle viewBundle = (ViewBundle)convertView.getTag();
			conferenceImg = viewBundle.conferenceImg;
			conferenceTitle = viewBundle.conferenceTitle;
			conferenceTime = viewBundle.conferenceTime;
			conferenceAddress = viewBundle.conferenceAddress;
		}
		
		// Set outside the inflation branch, so recycled rows also get the typeface on every bind.
		conferenceTitle.setTypeface(GlobalVar.tf);
		
		// Start and end are each cut at their last ':', so "09:30:00" becomes "09:30". Both must
		// contain a colon, since lastIndexOf gives -1 otherwise and substring(0, -1) throws.
		Conference c = (Conference)getItem(position);
		conferenceTitle.setText(c.getTitle());
		conferenceAddress.setText(c.getAddress());
		// drop the seconds from both times
		conferenceTime.setText(c.getStartTime().substring(0, c.getStartTime().lastIndexOf(':')) + " 至 " + c.getEndTime().substring(0, c.getEndTime().lastIndexOf(':')));
		
		// A picture is requested at 80x80 only when a URL is present, and the view is tagged with
		// that URL first. Otherwise the tag and picture are cleared, so a recycled row neither keeps
		// nor later receives another conference's picture.
		if(c.getImg()!=null&&!c.getImg().equals("")){
			conferenceImg.setTag(c.getImg());
			PictureServer pictureServer = new PictureServer(context,GlobalVar.cacheFile);
			pictureServer.asyncDownPic(conferenceImg,c.getImg(),GlobalVar.cacheFile,80,80,null,null);
		}else{
			conferenceImg.setTag(null);
			conferenceImg.setImageDrawable(null);
		}
		
		// A new listener per bind keeps the tap bound to the conference currently shown in this
		// row.
		convertView.setOnClickListener(new NewsClickListener(c.getId()));
		return convertView;
	}
	
	/**
	 * Holds one row's child views, stored as its tag on inflation.
	 */
	private class ViewBundle
	{
		private ImageView conferenceImg;
		private TextView conferenceTitle;
		private TextView conferenceTime;
		private TextView conferenceAddress;
		public ViewBundle(ImageView conferenceImg,TextView conferenceTitle,TextView conferenceTime, TextView conferenceAddress)
		{
			this.conferenceImg = conferenceImg;
			this.conferenceTitle = conferenceTitle;
			this.conferenceTime = conferenceTime;
			this.conferenceAddress = conferenceAddress;
		}
		
	}
	
	private class NewsClickListener implements View.OnClickListener{

		private String conferenceId;
		
		public NewsClickListener(String conferenceId){
			this.conferenceId = conferenceId;
		}
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context,ConferenceDetailActivity.class);
			i.putExtra("conferenceId",conferenceId);
			// The flag permits starting from a context that is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		
	}

}
