/*
 * Binds a list of Post objects to post_item rows, inflating a new row on every getView call
 * instead of reusing convertView. Each row gets its title, content, author with time and comment
 * count. When the post's image string names images, getView splits it on commas and hands it, with
 * the height string, to loadimg. loadimg picks one of three layouts for one, two, or three or more
 * images and starts a PictureServer download into each placeholder view. A click on the row opens
 * SuggesstionDetailActivity with the post id under "postid".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Post;
import com.example.smartwuhan.R;
import com.example.smartwuhan.SuggesstionDetailActivity;
import com.server.GlobalVar;
import com.server.PictureServer;

import java.util.ArrayList;

public class PostAdapter_old extends BaseAdapter{

	/**
	 * Backing list, read by position in getCount, getItem and getView; the adapter keeps the
	 * caller's list rather than a copy of it.
	 */
	private ArrayList<Post>posts;
	private Context context;
	public PostAdapter_old(ArrayList<Post>postlist,Context context){
		this.posts=postlist;
		this.context=context;
	}
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered or
		// changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so the image views that loadimg inserts into
		// imgandcontent never pile up on a reused row.
		View view=LayoutInflater.from(context).inflate(R.layout.post_item, null);
		TextView title=(TextView)view.findViewById(R.id.title);
		LinearLayout imgandcontent=(LinearLayout)view.findViewById(R.id.imgandcontent);
		TextView content=(TextView)view.findViewById(R.id.content);
		TextView username=(TextView)view.findViewById(R.id.username);
		TextView commentnum=(TextView)view.findViewById(R.id.commentnum);
		Post post=(Post)getItem(position);
		
		title.setText(post.getPostTitle());
		content.setText(post.getPostContent());
		username.setText(post.getUsername()+"  "+post.getTime());
		commentnum.setText(post.getCommentnum());
		//加载图片
		if(post.getImglist()!=null&&!post.getImglist().equals("")&&!post.getImglist().equals("null")){
            // For example, "a.jpg,b.jpg" becomes two entries, and loadimg takes its two-image
            // branch.
            String imglist[]=post.getImglist().split(",");
            loadimg(imglist,post.getImgheightlist(),imgandcontent);
		}
		// A new listener per row captures this post's id for the click.
		view.setOnClickListener(new PostItemClick(post.getId()));
		return view;
	}
	
	/**
	 * 
	 * 同一行两个或者三个，比较上下的
	 * @param imglist
	 * @param imgheightlist
	 * @param linearLayout_all
	 */
	private void loadimg(String imglist[],String imgheightlist,LinearLayout linearLayout_all){
		
		// height is used by the one-image branch and thisheight by the others; both are capped at
		// 200.
		int height;
		int thisheight;
		// With one image, imgheightlist must parse as a single integer. For example, "350" gives
		// 200 and "120" gives 120.
		if(imglist.length==1){
			if(Integer.parseInt(imgheightlist)>200){
				height=200;
			}else{
				height=Integer.parseInt(imgheightlist);
			}
			ImageView imageView=createImageview0(height);
			// Inserting at index 0 puts the image above the existing content inside imgandcontent.
			linearLayout_all.addView(imageView,0);
			// The tag carries the same full URL that is passed to the download for this view.
			imageView.setTag(GlobalVar.serviceip+imglist[0]);
			PictureServer pictureServer=new PictureServer(context, GlobalVar.cacheFile);
			ScaleType scaleType=ScaleType.CENTER_CROP;
			pictureServer.asyncDownPic2(imageView, GlobalVar.serviceip+imglist[0], GlobalVar.cacheFile, GlobalVar.deviceWidth, height, null, null, scaleType);
		}else if(imglist.length==2){
			// Both images share the smaller height, then the 200 cap applies. For example,
			// "300,150" gives 150, and "400,260" gives 260 and then 200.
			String heightlist[]=imgheightlist.split(",");
			if(Integer.parseInt(heightlist[0])<Integer.parseInt(heightlist[1])){
				thisheight=Integer.parseInt(heightlist[0]);
			}else {
				thisheight=Integer.parseInt(heightlist[1]);
			}
			if(thisheight>200){
				thisheight=200;
			}
			LinearLayout linearLayout=new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Both views use weight 2 and width 0, so they split the row evenly.
			ImageView imageView1=createImageview(thisheight);
			ImageView imageView2=createImageview(thisheight);
			linearLayout.addView(imageView1);
			linearLayout.addView(imageView2);
			linearLayout_all.addView(linearLayout,0);
			PictureServer pictureServer=new PictureServer(context, GlobalVar.cacheFile);
			ScaleType scaleType=ScaleType.CENTER_CROP;
			imageView1.setTag(GlobalVar.serviceip+imglist[0]);
			pictureServer.asyncDownPic2(imageView1, GlobalVar.serviceip+imglist[0], GlobalVar.cacheFile, GlobalVar.deviceWidth, thisheight, null, null, scaleType);
			imageView2.setTag(GlobalVar.serviceip+imglist[1]);
			pictureServer.asyncDownPic2(imageView2, GlobalVar.serviceip+imglist[1], GlobalVar.cacheFile, GlobalVar.deviceWidth, thisheight, null, null, scaleType);
		
		}else{
			ImageView imageView1;
			ImageView imageView2;
			ImageView imageView3;
			//三个图片的情况
			String heightlist[]=imgheightlist.split(",");
			// This takes the minimum over all listed heights, then caps it. For example,
			// "180,90,240" gives 90.
			thisheight=Integer.parseInt(heightlist[0]);
			for(int i=1;i<heightlist.length;i++){
				if(thisheight>Integer.parseInt(heightlist[i])){
					thisheight=Integer.parseInt(heightlist[i]);
				}
			}
			if(thisheight>200){
				thisheight=200;
			}
			//直接添加一个水平的linearLayout
			LinearLayout linearLayout0=new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams0=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout0.setLayoutParams(layoutParams0);
			linearLayout0.setOrientation(LinearLayout.HORIZONTAL);
			
			imageView1=createImageview(thisheight);
			linearLayout0.addView(imageView1);
			
			LinearLayout linearLayout=new LinearLayout(context);
			// The column is exactly thisheight tall, and its two weight-1 children each get half
			// of it.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, thisheight);
			layoutParams.weight=1;
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			imageView2=createImageview2();
			imageView3=createImageview2();
			linearLayout.addView(imageView2);
			linearLayout.addView(imageView3);
			
			linearLayout0.addView(linearLayout);
			linearLayout_all.addView(linearLayout0,0);
			
			PictureServer pictureServer=new PictureServer(context, GlobalVar.cacheFile);
			ScaleType scaleType=ScaleType.CENTER_CROP;
			imageView1.setTag(GlobalVar.serviceip+imglist[0]);
			// The requested sizes follow the layout. With deviceWidth 1080 and thisheight 200, the
			// left image asks for 720x200 and each right image for 360x100.
			pictureServer.asyncDownPic2(imageView1, GlobalVar.serviceip+imglist[0], GlobalVar.cacheFile, GlobalVar.deviceWidth*2/3, thisheight, null, null, scaleType);
			imageView2.setTag(GlobalVar.serviceip+imglist[1]);
			pictureServer.asyncDownPic2(imageView2, GlobalVar.serviceip+imglist[1], GlobalVar.cacheFile, GlobalVar.deviceWidth/3, thisheight/2, null, null, scaleType);
			imageView3.setTag(GlobalVar.serviceip+imglist[2]);
			pictureServer.asyncDownPic2(imageView3, GlobalVar.serviceip+imglist[2], GlobalVar.cacheFile, GlobalVar.deviceWidth/3, thisheight/2, null, null, scaleType);
		}
		
	}
	/**
	 * Creates a full-width placeholder with a fixed height: a centered picture icon on the
	 * imgcolor background, with 1px margins.
	 */
	private ImageView createImageview0(int height){
		ImageView imageView=new ImageView(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		layoutParams.setMargins(1, 1, 1, 1);
		imageView.setLayoutParams(layoutParams);
		imageView.setBackgroundResource(R.color.imgcolor);
		imageView.setImageResource(R.drawable.icon_picture);
		imageView.setScaleType(ScaleType.CENTER);
		return imageView;
	}
	/**
	 * Width 0 with weight 2 makes siblings share the horizontal space by weight; the height is
	 * fixed.
	 */
	private ImageView createImageview(int height){
		ImageView imageView=new ImageView(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, height);
		layoutParams.weight=2;
		layoutParams.setMargins(1, 1, 1, 1);
		imageView.setLayoutParams(layoutParams);
		imageView.setBackgroundResource(R.color.imgcolor);
		imageView.setImageResource(R.drawable.icon_picture);
		imageView.setScaleType(ScaleType.CENTER);
		return imageView;	
	}
	/**
	 * Height 0 with weight 1 lets the two images split the height of their vertical parent column.
	 */
	private ImageView createImageview2(){
		ImageView imageView=new ImageView(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight=1;
		layoutParams.setMargins(1, 1, 1, 1);
		imageView.setLayoutParams(layoutParams);
		imageView.setBackgroundResource(R.color.imgcolor);
		imageView.setImageResource(R.drawable.icon_picture);
		imageView.setScaleType(ScaleType.CENTER);
		return imageView;	
	}
	
	/**
	 * Stores the id of the post whose row was clicked.
	 */
	private class PostItemClick implements OnClickListener{

		private String postid;
		public PostItemClick(String id){
			this.postid=id;
		}
		@Override
		public void onClick(View v) {
			Log.i("GT", "click");
			Intent intent=new Intent(context, SuggesstionDetailActivity.class);
			intent.putExtra("postid", postid);
			// NEW_TASK lets startActivity work when the stored context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
}
