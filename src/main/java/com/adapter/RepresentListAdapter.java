/*
 * Binds Represent entries to represent_item rows using a view holder stored in each row's tag.
 * Each bind sets position, name and a labelled number. When a photo URL is present it loads the
 * photo through the Universal Image Loader singleton with display options built once in the
 * constructor; otherwise it hides the photo. A click opens RepresentDetailActivity with the
 * entry's id under "id".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Represent;
import com.example.smartwuhan.R;
import com.example.smartwuhan.RepresentDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class RepresentListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Represent>representList;
	/**
	 * These options are shared by every row: memory and disk caching, and RGB_565 at 2 bytes per
	 * pixel instead of 4. IN_SAMPLE_INT downsamples by whole-number factors, and EXIF orientation
	 * is applied.
	 */
	private DisplayImageOptions options;
	public RepresentListAdapter(ArrayList<Represent> list,Context context,ImageLoader imageLoader){
		this.context=context;
		this.representList=list;	
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.build();
	}
	@Override
	public int getCount() {
		return representList.size();
	}

	@Override
	public Object getItem(int position) {
		return representList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView representImg;
		TextView representInfo;
		TextView representname;
		TextView representno;
		// A null convertView triggers inflation and lookups; a recycled row reuses the ViewBundle
		// in its tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.represent_item, null);
			representImg=(ImageView)convertView.findViewById(R.id.representImg);
			representInfo=(TextView)convertView.findViewById(R.id.representposition);
			representname=(TextView)convertView.findViewById(R.id.representname);
			representno=(TextView)convertView.findViewById(R.id.representno);
			
			ViewBundle viewBundle=new ViewBundle(representImg, representInfo, representname,representno);
			convertView.setTag(viewBundle);
		}else{
			ViewBundle viewBundle=(ViewBundle)convertView.getTag();
			representImg=viewBundle.representImg;
			representInfo=viewBundle.representInfo;
			representname=viewBundle.representname;
			representno=viewBundle.representno;
			
		}
		
		Represent rrepresent=(Represent)getItem(position);
		representInfo.setText(rrepresent.getRepresentPosition());
		representname.setText(rrepresent.getRepresentName());
		// A fixed label literal is prefixed to the number.
		representno.setText("\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd: "+rrepresent.getRepresentno());
		
		// A null or empty URL hides the photo. Both branches set visibility so that a recycled row
		// does not keep its previous state.
		if(rrepresent.getRepresntImg()!=null&&!rrepresent.getRepresntImg().equals("")){
			representImg.setVisibility(View.VISIBLE);
			// ImageLoader.getInstance() must have been initialized with a configuration before
			// displayImage is called.
			ImageLoader.getInstance().displayImage(rrepresent.getRepresntImg(), representImg,options);
		}else{
			representImg.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so that a recycled row opens the entry it now
		// shows.
		convertView.setOnClickListener(new NewsClickListener(rrepresent.getRepresentId()));

		return convertView;
	}

	private class ViewBundle{
		private ImageView representImg;
		private TextView representInfo;
		private TextView representname;
		private TextView representno;
		public ViewBundle(ImageView representImg,TextView representInfo,TextView representname,TextView representno){
			this.representImg=representImg;
			this.representInfo=representInfo;
			this.representname=representname;
			this.representno=representno;
		}
	}
	
	private class NewsClickListener implements OnClickListener{

		private String representId;
		
		public NewsClickListener(String representId){
			this.representId=representId;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,RepresentDetailActivity.class);
			// NEW_TASK lets startActivity work from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", representId);
			context.startActivity(intent);
		}
		
	}
}
