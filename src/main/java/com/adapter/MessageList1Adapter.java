/*
 * Binds a list of RMessage items to title-only rows and opens NewsDetail1Activity when a row is
 * tapped. getView inflates message_item only when no row can be recycled, keeps the title view in
 * a ViewBundle tag, and resets font, text and color on every call. Each bind attaches a new
 * NewsClickListener with that row's id, status and content, so a recycled row opens the message it
 * now shows.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.RMessage;
import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.evvanor.NewsDetail1Activity;

import java.util.ArrayList;

public class MessageList1Adapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied; getCount and getItem read it live, so the owner's later edits
	 * are seen once the list view is told the data changed.
	 */
	private ArrayList<RMessage> messageList;
	public MessageList1Adapter(Context context, ArrayList<RMessage> messageList){
		this.context = context;
		this.messageList = messageList;
	}
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView messageTitle;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			messageTitle = (TextView) convertView.findViewById(R.id.messageTitle);
			ViewBundle viewBundle = new ViewBundle(messageTitle);
			convertView.setTag(viewBundle);
		}else{
			ViewBundle viewBundle = (ViewBundle) convertView.getTag();
			messageTitle = viewBundle.messageTitle;
		}
		messageTitle.setTypeface(GlobalVar.tf);
		RMessage rMessage = (RMessage) getItem(position);
		messageTitle.setText(rMessage.getMessageTitle());
		messageTitle.setTextColor(context.getResources().getColor(R.color.black));
		convertView.setOnClickListener(new NewsClickListener(rMessage.getMessageId(), rMessage.getStatus(), rMessage.getMessageContent()));
		return convertView;
	}
	private class ViewBundle{
		private TextView messageTitle;
		public ViewBundle(TextView messageTitle){
			this.messageTitle = messageTitle;
		}
	}
	/**
	 * 新闻点击事件
	 *
	 */
	private class NewsClickListener implements View.OnClickListener{
		private String newsId;
		private String statue;
		private String content;
		public NewsClickListener(String newsId, String statue, String content){
			this.newsId = newsId;
			this.statue = statue;
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, NewsDetail1Activity.class);
			// The status extra is only added when the message has one; newsid and content are
			// always put, even when null.
			if(statue!=null)
				intent.putExtra("statue", statue);
			intent.putExtra("newsid", newsId);
			intent.putExtra("content", content);
			// NEW_TASK is needed because the stored context may not be an Activity, and starting
			// an activity from such a context without this flag fails.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
