/*
 * Turns an RMessage list into title-only rows and, on a tap, starts a detail screen with that
 * message's id. getView reuses recycled rows through the ViewBundle kept in each row's tag, then
 * rebinds font, text and color each time. The click listener is rebuilt on every bind so it
 * follows whichever message the row now holds.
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
import com.example.smartwuhan.NewsDetailActivity;
import com.example.smartwuhan.R;
import com.server.GlobalVar;

import java.util.ArrayList;

/**
 * Same list as MessageList1Adapter, but a tap opens NewsDetailActivity and sends no content.
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<RMessage> messageList;
	public MessageListAdapter(Context context, ArrayList<RMessage> messageList){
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
		// Position doubles as the id, so ids change if the list is reordered or items are
		// inserted.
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
			// This cast relies on every recycled row having been inflated by this adapter, since
			// only those rows carry a ViewBundle tag.
			messageTitle = viewBundle.messageTitle;
		}
		messageTitle.setTypeface(GlobalVar.tf);
		RMessage rMessage = (RMessage) getItem(position);
		messageTitle.setText(rMessage.getMessageTitle());
		messageTitle.setTextColor(context.getResources().getColor(R.color.black));
		convertView.setOnClickListener(new NewsClickListener(rMessage.getMessageId(), rMessage.getStatus()));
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
		public NewsClickListener(String newsId, String statue){
			this.newsId = newsId;
			this.statue = statue;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, NewsDetailActivity.class);
			// A null status is skipped, so the statue extra is only present for messages that have
			// one.
			if(statue!=null)
				intent.putExtra("statue", statue);
			intent.putExtra("newsid", newsId);
			// NEW_TASK lets the start succeed when the stored context is an application context
			// rather than an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
