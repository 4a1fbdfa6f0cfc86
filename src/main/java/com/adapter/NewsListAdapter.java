/*
 * Lists news items as rows with a title and an optional thumbnail, and opens NewsDetailActivity
 * for the tapped item. getView reuses rows through a ViewBundle tag and restyles the title. It
 * then either hides the picture view, or shows it and starts an asynchronous download through a
 * new PictureServer using the shared cache file. A tap passes only the news id.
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

import com.bean.News;
import com.example.smartwuhan.NewsDetailActivity;
import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.server.PictureServer;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<News> newsList;
	public NewsListAdapter(Context context, ArrayList<News> newsList){
		this.context = context;
		this.newsList = newsList;
	}
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView newsTitle;
		ImageView newsPic;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
			newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
			newsPic = (ImageView) convertView.findViewById(R.id.newsimage);
			ViewBundle viewBundle = new ViewBundle(newsTitle, newsPic);
			convertView.setTag(viewBundle);
		}else{
			ViewBundle viewBundle = (ViewBundle) convertView.getTag();
			newsTitle = viewBundle.newsTitle;
			newsPic = viewBundle.newsPic;
		}
		newsTitle.setTypeface(GlobalVar.tf);
		News news = (News) getItem(position);
		newsTitle.setText(news.getNewsTitle());
		newsTitle.setTextColor(context.getResources().getColor(R.color.black));
		// Both null and empty picture strings hide the image, and the else branch must set VISIBLE
		// again because the row may be a recycled one that an earlier item hid.
		if(news.getNewsPic()==null||news.getNewsPic().equals("")){
			newsPic.setVisibility(View.GONE);
		}else{
			newsPic.setVisibility(View.VISIBLE);
			// The view is tagged with the picture URL of the item it now shows, overwriting any
			// URL left by its earlier use.
			newsPic.setTag(news.getNewsPic());
			// A new PictureServer is built on every bind that has a picture.
			PictureServer server = new PictureServer(context, GlobalVar.cacheFile);
			server.asyncDownPic(newsPic, news.getNewsPic(), GlobalVar.cacheFile, 70, 70, null, null);
		}
		convertView.setOnClickListener(new NewsClickListener(news.getNewsId()));
		return convertView;
	}
	private class ViewBundle{
		private TextView newsTitle;
		private ImageView newsPic;
		public ViewBundle(TextView newsTitle, ImageView newsPic){
			this.newsTitle = newsTitle;
			this.newsPic = newsPic;
		}
	}
	/**
	 * 新闻点击事件
	 *
	 */
	private class NewsClickListener implements View.OnClickListener{
		private String newsId;
		public NewsClickListener(String newsId){
			this.newsId = newsId;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, NewsDetailActivity.class);
			intent.putExtra("newsid", newsId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
