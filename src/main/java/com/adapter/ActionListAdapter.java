/*
 * Supplies list rows for RAction items, reusing inflated rows by keeping their child views in a
 * ViewBundle stored as the row's tag. getView fills the title, content and time text on every
 * call. It shows a 90x90 picture and starts loading it only when the item has an image URL, and it
 * attaches a NewsClickListener carrying the item's id. Tapping a row starts ActionDetailActivity
 * with that id under the extra "newsid".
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

import com.bean.RAction;
import com.example.smartwuhan.ActionDetailActivity;
import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.server.PictureServer;

import java.util.ArrayList;

public class ActionListAdapter extends BaseAdapter{
	 
	private Context context;//上下文 
	private ArrayList<RAction> actionList;
	
	public ActionListAdapter(Context context, ArrayList<RAction> actionList){  
		this.context = context;
		this.actionList = actionList;
	}

	
	@Override
	public int getCount() {
		return actionList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return actionList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the slot and not the item if the list
		// changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView actionImg;
		TextView actionTitle;
		TextView actionTime;
		TextView actionContent;
		
		// A null convertView means no recycled row is available. The bundle made here is the one
		// later calls read back from the tag.
		if(convertView==null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.action_item,null);
			actionImg=(ImageView)convertView.findViewById(R.id.actionImg);
			actionTitle=(TextView)convertView.findViewById(R.id.actionTitle);
			actionTime=(TextView)convertView.findViewById(R.id.actionTime);
			actionContent = (TextView)convertView.findViewById(R.id.actionContent);  
				
				
			ViewBundle viewBundle = new ViewBundle(actionImg,actionTitle,actionTime,actionContent);
			convertView.setTag(viewBundle);
		}
		else
		{
			ViewBundle viewBundle = (ViewBundle)convertView.getTag();
			actionImg = viewBundle.actionImg;
			actionTitle = viewBundle.actionTitle;
			actionTime = viewBundle.actionTime;
			actionContent = viewBundle.actionContent;
		}
		
		// Binding runs for new and recycled rows alike, so every field is overwritten and nothing
		// from the row's previous item stays visible.
		RAction ra = (RAction)getItem(position);
		actionTitle.setText(ra.getActiontitle());
		actionContent.setText(ra.getActionContent());
		actionTime.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd" + ra.getActiontime());
		
		if(ra.getActionimg()!=null&&!ra.getActionimg().equals("")){
			actionImg.setVisibility(View.VISIBLE);
			actionImg.setTag(ra.getActionimg());
			PictureServer pictureServer = new PictureServer(context,GlobalVar.cacheFile);
			pictureServer.asyncDownPic(actionImg, ra.getActionimg(), GlobalVar.cacheFile, 90, 90, null, null);
		}else 
			actionImg.setVisibility(View.GONE);
		
		// A fresh listener replaces the row's earlier one on each bind, so a tap opens the item
		// now shown in that row.
		convertView.setOnClickListener(new NewsClickListener(ra.getActionid()));
		return convertView;
	}
	
	/**
	 * Caches one row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewBundle
	{
		private ImageView actionImg;
		private TextView actionTitle;
		private TextView actionTime;
		private TextView actionContent;
		public ViewBundle(ImageView actionImg,TextView actionTitle,TextView actionTime, TextView actionContent)
		{
			this.actionImg = actionImg;
			this.actionTitle = actionTitle;
			this.actionTime = actionTime;
			this.actionContent = actionContent;
		}
		
	}
	
	private class NewsClickListener implements View.OnClickListener{

		private String newsId;
		
		public NewsClickListener(String newsId){
			this.newsId = newsId;
		}
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ActionDetailActivity.class);
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, so the flag lets any context type be passed in.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("newsid", newsId);
			
			context.startActivity(i);
		}
		
	}

}
