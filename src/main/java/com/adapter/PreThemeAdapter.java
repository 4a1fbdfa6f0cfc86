/*
 * Binds PreTheme entries to theme_item rows using a view holder. The first time a row is inflated,
 * its five child views are looked up once and stored in a ViewBundle set as the row's tag.
 * Recycled rows read those views back from the tag. Each bind fills username, title, time and
 * reply count, and shows the picture flag only when hasImg is non-zero. A click opens
 * ThemeContentActivity with the theme id under "id".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.PreTheme;
import com.example.smartwuhan.R;
import com.example.smartwuhan.ThemeContentActivity;

import java.util.ArrayList;

public class PreThemeAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<PreTheme>Themelist;
	public PreThemeAdapter(Context context,ArrayList<PreTheme>list){
		this.context=context;
		this.Themelist=list;
	}
	
	@Override
	public int getCount() {
		return Themelist.size();
	}

	@Override
	public Object getItem(int position) {
		return Themelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView themeHost,themeTitle,themeTime,themeReplynum;
		ImageView themehasImg;
		// A null convertView means a new row. Otherwise the row came from this adapter and already
		// carries its ViewBundle tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.theme_item, null);
			themeHost=(TextView)convertView.findViewById(R.id.tv_theme_usrname);
			themeTitle=(TextView)convertView.findViewById(R.id.tv_theme_title);
			themeTime=(TextView)convertView.findViewById(R.id.tv_theme_time);
			themeReplynum=(TextView)convertView.findViewById(R.id.tv_theme_replynum);
			themehasImg=(ImageView)convertView.findViewById(R.id.ig_theme_picflag);
			ViewBundle viewBundle=new ViewBundle(themeHost, themeTitle, themeTime, themeReplynum, themehasImg);
			convertView.setTag(viewBundle);
		}else{
			
			// The cast holds only because every row this adapter hands out gets a ViewBundle tag
			// in the branch above.
			ViewBundle viewBundle=(ViewBundle)convertView.getTag();
			themeHost=viewBundle.themeHost;
			themeTitle=viewBundle.themeTitle;
			themeTime=viewBundle.themeTime;
			themeReplynum=viewBundle.themeReplynum;
			themehasImg=viewBundle.themehasImg;
		}
		
		PreTheme pretheme=(PreTheme) getItem(position);
		themeHost.setText(pretheme.getUsername());
		themeTitle.setText(pretheme.getTitle());
		themeTime.setText(pretheme.getTime());
		
		// String.valueOf turns the count into text; an int passed straight to setText would be
		// taken as a string resource id.
		themeReplynum.setText(String.valueOf(pretheme.getReplaynum()));
		
		// Visibility is set on both branches because a recycled row would otherwise keep the flag
		// state of its previous theme.
		if(pretheme.getHasImg()==0){
			themehasImg.setVisibility(View.GONE);
		}else{
			themehasImg.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind so that a recycled row opens the theme it now
		// shows.
		convertView.setOnClickListener(new NewsClickListener(pretheme.getId()));

		return convertView;
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewBundle{
		private TextView themeHost,themeTitle,themeTime,themeReplynum;
		private ImageView themehasImg;
		public ViewBundle(TextView themeHost,
				TextView themeTitle,
				TextView themeTime,
				TextView themeReplynum,
				ImageView themehasImg){
			this.themeHost=themeHost;
			this.themeTitle=themeTitle;
			this.themeTime=themeTime;
			this.themeReplynum=themeReplynum;
			this.themehasImg=themehasImg;
		}
	}
	private class NewsClickListener implements OnClickListener{

		private String themeId;
		
		public NewsClickListener(String themeId){
			this.themeId=themeId;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context, ThemeContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", themeId);
			context.startActivity(intent);
		}
		
	}
}
