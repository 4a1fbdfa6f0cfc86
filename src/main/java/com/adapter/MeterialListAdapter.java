/*
 * Lists downloadable materials, each row with a title, a file-type icon and a type label, and
 * opens the item's download path in an outside viewer when tapped. getView reuses rows through the
 * ViewBundle held in the row tag, then maps the item's extension string to an icon and label
 * through a chain of exact comparisons. The click listener is rebuilt on every bind, carrying that
 * item's path to an ACTION_VIEW intent.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Meterial;
import com.example.smartwuhan.R;

import java.util.ArrayList;

public class MeterialListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference; the adapter never changes it, and every count and lookup reads it live.
	 */
	private ArrayList<Meterial> meterialList;
	public MeterialListAdapter(Context context, ArrayList<Meterial> meterialList){
		this.context = context;
		this.meterialList = meterialList;
	}
	@Override
	public int getCount() {
		return meterialList.size();
	}

	@Override
	public Object getItem(int position) {
		return meterialList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView meterialImg;
		TextView meterialTitle;
		TextView meterialType;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.meterial_item, null);
			meterialImg = (ImageView) convertView.findViewById(R.id.meterialimg);
			meterialTitle = (TextView) convertView.findViewById(R.id.meterialTitle);
			meterialType = (TextView) convertView.findViewById(R.id.meterialType);
			ViewBundle viewBundle = new ViewBundle(meterialImg, meterialTitle, meterialType);
			convertView.setTag(viewBundle);
		}else{
			ViewBundle viewBundle = (ViewBundle) convertView.getTag();
			meterialImg = viewBundle.meterialImg;
			meterialTitle = viewBundle.meterialTitle;
			meterialType = viewBundle.meterialType;
		}
		Meterial meterial = (Meterial) getItem(position);
		// The type checks below compare exact, case-sensitive strings and call equals on the type,
		// so it must be non-null; "pdf" picks the pdf icon, while "PDF" or "xlsx" match no branch
		// and get the other icon.
		meterialTitle.setText(meterial.getTitle());
		//设置文件类型
		if(meterial.getType().equals("docx")||meterial.getType().equals("doc")||meterial.getType().equals("wps")){
			meterialImg.setImageResource(R.drawable.file_type_doc);
			meterialType.setText("类型：word文档");
		}else if(meterial.getType().equals("ppt")||meterial.getType().equals("pptx")||meterial.getType().equals("pps")){
			meterialImg.setImageResource(R.drawable.file_type_ppt);
			meterialType.setText("类型：ppt");
		}else if(meterial.getType().equals("pdf")){
			meterialImg.setImageResource(R.drawable.file_type_pdf);
			meterialType.setText("类型：pdf");
		}else if(meterial.getType().equals("jpg")||meterial.getType().equals("png")||meterial.getType().equals("bmp")||meterial.getType().equals("gif")||meterial.getType().equals("jpeg")){
			// All five image extensions share one icon, the bmp drawable.
			meterialImg.setImageResource(R.drawable.file_type_bmp);
			meterialType.setText("类型：图片");
		}else if(meterial.getType().equals("xls")){
			meterialImg.setImageResource(R.drawable.file_type_xls);
			meterialType.setText("类型：excel");
		}else if(meterial.getType().equals("txt")){
			meterialImg.setImageResource(R.drawable.file_type_txt);
			meterialType.setText("类型：文本文档");
		}else{
			// Fallback for any unlisted extension, including an empty string.
			meterialImg.setImageResource(R.drawable.file_type_ohter);
			meterialType.setText("类型：其他");
		}
		// Every row gets a listener whatever its type, so files labeled as other are also handed
		// to the system to open.
		convertView.setOnClickListener(new NewsClickListener(meterial.getDownloadpath()));
		return convertView;
	}
	private class ViewBundle{
		private ImageView meterialImg;
		private TextView meterialTitle;
		private TextView meterialType;
		public ViewBundle(ImageView meterialImg, TextView meterialTitle, TextView meterialType){
			this.meterialImg = meterialImg;
			this.meterialTitle = meterialTitle;
			this.meterialType = meterialType;
		}
	}
	/**
	 * 点击事件
	 *
	 */
	private class NewsClickListener implements View.OnClickListener{
		private String path;
		public NewsClickListener(String path){
			this.path = path;
		}
		@Override
		public void onClick(View v) {
			// Uri.parse does not validate the string; if no installed app handles the resulting
			// ACTION_VIEW intent, startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			// NEW_TASK is required to start an activity from a context that may not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
