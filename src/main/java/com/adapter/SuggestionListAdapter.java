/*
 * Binds Suggestion entries to suggestion_item rows using a view holder kept in each row's tag.
 * Each bind sets title and content, and builds one line from the representative and time with
 * fixed label literals. It also writes the comment count as text. A click opens NewsDetailActivity
 * with the suggestion's id under "newsid".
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

import com.bean.Suggestion;
import com.example.smartwuhan.NewsDetailActivity;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class SuggestionListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Suggestion>suggestionList;
	public SuggestionListAdapter(Context context,ArrayList<Suggestion>list){
		this.context=context;
		this.suggestionList=list;		
	}
	@Override
	public int getCount() {
		return suggestionList.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		TextView content;
		TextView represent;
		TextView commentnum;
		// A null convertView means a fresh row whose views are looked up once. A recycled row gets
		// them from its ViewBundle tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.suggestion_item, null);
			title=(TextView)convertView.findViewById(R.id.title);
			content=(TextView)convertView.findViewById(R.id.content);
			represent=(TextView)convertView.findViewById(R.id.represent);
			commentnum=(TextView)convertView.findViewById(R.id.commentnum);

			ViewBundle viewBundle=new ViewBundle(title, content, represent, commentnum);
			convertView.setTag(viewBundle);
		}else{
			ViewBundle viewBundle=(ViewBundle)convertView.getTag();
			title=viewBundle.title;
			content=viewBundle.content;
			represent=viewBundle.represent;
			commentnum=viewBundle.commentnum;
			
		}
		
		Suggestion suggestion=(Suggestion)getItem(position);
		title.setText(suggestion.getTitle());
		content.setText(suggestion.getContent());
		// Two fixed label literals come before the representative and the time, so both fit on one
		// line.
		represent.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+suggestion.getRepresentative()+"  \ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd:"+suggestion.getTime());
		
		
		// String.valueOf turns the count into text; an int passed straight to setText would be
		// taken as a string resource id.
		commentnum.setText(String.valueOf(suggestion.getCommentnum()));
					
		// The listener is replaced on every bind so that a recycled row opens the suggestion it
		// now shows.
		convertView.setOnClickListener(new NewsClickListener(suggestion.getId()));

		return convertView;
	}

	private class ViewBundle{
		private TextView title,content,represent,commentnum;
		public ViewBundle(TextView title,TextView content,TextView represent,TextView commentnum){
			this.title=title;
			this.content=content;
			this.represent=represent;
			this.commentnum=commentnum;	
			
		}
	}
	/**
	 * Carries the suggestion's id; the detail screen reads it under the key "newsid".
	 */
	private class NewsClickListener implements OnClickListener{

		private String newsId;
		
		public NewsClickListener(String newId){
			this.newsId=newId;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,NewsDetailActivity.class);
			intent.putExtra("newsid", newsId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
}
