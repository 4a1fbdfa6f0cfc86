/*
 * Builds list rows for ConferenceDoc items, each showing a title, a publish date, an optional
 * agenda time range and an optional picture. Inflated rows are reused through a ViewBundle kept in
 * the view tag. getTime reformats agenda timestamps for display. A tap passes the doc's id, title,
 * time and content to RepresentDocDetailActivity as extras.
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

import com.bean.ConferenceDoc;
import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.server.PictureServer;
import com.evvanor.RepresentDocDetailActivity;

import java.util.ArrayList;

public class ConferenceDocList1Adapter extends BaseAdapter{

	private Context context;
	private ArrayList<ConferenceDoc> docList;
	
	public ConferenceDocList1Adapter(Context context, ArrayList<ConferenceDoc> docList){
		this.context = context;
		this.docList = docList;
	}
	
	@Override
	public int getCount() {
		return docList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return docList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView docImg;
		TextView docTitle;
		TextView docTime;
		TextView agenderTime;
		
		if(convertView==null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.conferencedoc_item1,null);
			
			agenderTime=(TextView)convertView.findViewById(R.id.agenderTime);
			docImg=(ImageView)convertView.findViewById(R.id.docImg);
			
			docTitle=(TextView)convertView.findViewById(R.id.docTitle);
			docTime = (TextView)convertView.findViewById(R.id.docTime);
				
			ViewBundle viewBundle = new ViewBundle(agenderTime,docImg,docTitle,docTime);
			convertView.setTag(viewBundle);
		}
		else
		{
			ViewBundle viewBundle = (ViewBundle)convertView.getTag();
			docImg = viewBundle.docImg;
			docTitle = viewBundle.docTitle;
			docTime = viewBundle.docTime;
			agenderTime = viewBundle.agenderTime;
		}
		
		ConferenceDoc cd = (ConferenceDoc)getItem(position);
		// The agenda line appears only when the start is non-null, non-empty and not the literal
		// text "null". The end, passing the same test, is appended after " ~ ", so a start with no
		// end shows alone. Hiding the view otherwise keeps a recycled row from showing the range
		// of a previous doc.
		if(cd.getAgendertime()!=null&&!cd.getAgendertime().equals("")&&!cd.getAgendertime().equals("null")){
			String agenderString = "议程时间:" + getTime(cd.getAgendertime());
			if(cd.getAgenderendtime()!=null&&!cd.getAgenderendtime().equals("")&&!cd.getAgenderendtime().equals("null")){
				agenderString += " ~ " + getTime(cd.getAgenderendtime());
			}
			agenderTime.setText(agenderString);
			agenderTime.setVisibility(View.VISIBLE);
		}else
			agenderTime.setVisibility(View.GONE);
		
		docTitle.setText(cd.getDoctitle());
		docTime.setText("发布日期：" + cd.getDoctime());
		
		// The picture is requested at 90x90 only when a URL exists. Otherwise the view is hidden
		// so a recycled row's old image is not shown.
		if(cd.getDocimg()!=null&&!cd.getDocimg().equals("")){
			docImg.setVisibility(View.VISIBLE);
			docImg.setTag(cd.getDocimg());
			PictureServer pictureServer = new PictureServer(context,GlobalVar.cacheFile);
			pictureServer.asyncDownPic(docImg, cd.getDocimg(), GlobalVar.cacheFile, 90, 90, null, null);
		}else 
			docImg.setVisibility(View.GONE);
		
		// Title, time and content are captured when the row is bound and sent with the id, so the
		// tap carries the values displayed at that bind.
		convertView.setOnClickListener(new NewsClickListener(cd.getDocid(),cd.getDoctitle(),cd.getDoctime(),cd.getDoccontent()));
		return convertView;
	}
	
	// "yyyy/MM/dd HH:mm:ss" -> month, day, hour and minute
	private String getTime(String time){
		// Splits on the space, then the date on '/' and the time on ':', keeping the second and
		// third date fields and the first two time fields. For "Y/M/D h:m:s" it returns "M月D日
		// h:m". The input needs a space, two slashes and a colon, or an array index is out of
		// range.
		String temp[] = time.split(" ");
		String y_m_d[] = temp[0].split("/");
		String h_m_s[] = temp[1].split(":");
		return y_m_d[1] + "月" + y_m_d[2] + "日  " + h_m_s[0] + ":" + h_m_s[1];
	}

	/**
	 * Holds one row's child views. The constructor takes the agenda view first, unlike the field
	 * order.
	 */
	private class ViewBundle
	{
		private ImageView docImg;
		private TextView agenderTime;
		private TextView docTitle;
		private TextView docTime;
		public ViewBundle(TextView agenderTime,ImageView docImg,TextView docTitle,TextView docTime)
		{
			this.docImg = docImg;
			this.docTitle = docTitle;
			this.docTime = docTime;
			this.agenderTime = agenderTime;
		}
		
	}
	
	private class NewsClickListener implements View.OnClickListener{

		private String docId;
		private String docTitle;
		private String docTime;
		private String docContent;
		
		/**
		 * Each newsX parameter fills the matching docX field.
		 */
		public NewsClickListener(String newsId, String newsTitle, String newsTime,String newsContent){
			this.docId = newsId;
			this.docTitle = newsTitle;
			this.docTime = newsTime;
			this.docContent = newsContent;
		}
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, RepresentDocDetailActivity.class);
			i.putExtra("newsid",docId);
			i.putExtra("newstitle",docTitle);
			i.putExtra("newstime",docTime);
			i.putExtra("newscontent", docContent);
			// Needed because the context may not be an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(i);
		}
		
	}
	
}
