/*
 * Binds Interactive replies to reply_item rows using a view holder kept in each row's tag. Each
 * bind writes the sender, plus the receiver when there is one, the time, and the reply text run
 * through TextViewImg.txtToface. A click opens ReplayActivity with the reply's id, its sender and
 * the article id given to the constructor. That lets the next screen know which comment in which
 * article is being answered.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.Interactive;
import com.example.smartwuhan.R;
import com.example.smartwuhan.ReplayActivity;
import com.server.TextViewImg;

import java.util.ArrayList;

public class ReplayListAdapter extends BaseAdapter{
	/**
	 * The article id is fixed for the adapter's lifetime and sent with every reply click.
	 */
	private String articalid;
	public ReplayListAdapter(Context context,ArrayList<Interactive> list,String articalid){
		this.context=context;
		this.replayList=list;
		this.articalid=articalid;
	}
	private Context context;
	private ArrayList<Interactive>replayList;
	@Override
	public int getCount() {
		return replayList.size();
	}

	@Override
	public Object getItem(int position) {
		return replayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView replayInfo,replayuser,replaytime;
		if(null==convertView){
			convertView=LayoutInflater.from(context).inflate(R.layout.reply_item, null);
			replayInfo=(TextView)convertView.findViewById(R.id.tv_reply);
			replaytime=(TextView)convertView.findViewById(R.id.tv_time);
			replayuser=(TextView)convertView.findViewById(R.id.tv_user);
			// The argument order here matches the ViewBundle constructor, which differs from the
			// order of the field declarations.
			ViewBundle viewBundle=new ViewBundle(replayInfo, replaytime, replayuser);
			convertView.setTag(viewBundle);
		}else{
			ViewBundle viewBundle=(ViewBundle)convertView.getTag();
			replayInfo=viewBundle.replayInfo;
			replayuser=viewBundle.replayuser;
			replaytime=viewBundle.replaytime;
		}
		
		Interactive replay=(Interactive)getItem(position);
		// An empty receiver shows just "sender:". Otherwise a fixed separator literal joins sender
		// and receiver.
		if(replay.getReceiver().equals("")){
			replayuser.setText(replay.getSender()+":");
		}else{
			replayuser.setText(replay.getSender()+" \ufffd\u0638\ufffd  "+replay.getReceiver()+":");
		}
		
		replaytime.setText(replay.getTime());
		// A new TextViewImg is made on every bind. The row shows whatever txtToface returns for
		// the reply's imglist text.
		TextViewImg textViewImg=new TextViewImg(context);
		
		replayInfo.setText(textViewImg.txtToface(replay.getImglist()));
		
		// The listener is replaced on every bind so that a recycled row sends its current reply's
		// sender and id.
		convertView.setOnClickListener(new NewsClickListener(replay.getSender(),replay.getId()));

		return convertView;
	}

	private class ViewBundle{
		private TextView replayInfo,replayuser,replaytime;
		public ViewBundle(TextView replayInfo,TextView replaytime,TextView replayuser){
			this.replayInfo=replayInfo;
			this.replaytime=replaytime;
			this.replayuser=replayuser;
		}
	}
	
	private class NewsClickListener implements OnClickListener{

		private String sender;
		private String commentid;
		public NewsClickListener(String sender,String commentid){
			this.sender=sender;
			this.commentid=commentid;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,ReplayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// These three extras are the only data ReplayActivity receives from this adapter.
			intent.putExtra("commentid", commentid);
			intent.putExtra("sender", sender);
			intent.putExtra("articalid", articalid);

			context.startActivity(intent);
		}
	}
}
