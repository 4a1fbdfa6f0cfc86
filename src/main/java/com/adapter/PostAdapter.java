/*
 * Shows forum posts as rows in one of three layouts, chosen by how many names the post's
 * comma-separated image list holds, and opens PostDetailActivity for the tapped post. The
 * constructor builds one set of Universal Image Loader display options that every image load in
 * getView uses. getView reuses rows through a ViewHolder tag, then sets the visibility of the
 * text-and-picture block and the image strip on each bind, so a recycled row takes the layout of
 * its new post. Every image URL is GlobalVar.serviceip with the stored image name appended.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Post;
import com.example.smartwuhan.PostDetailActivity;
import com.example.smartwuhan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.server.GlobalVar;

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter{
	private ArrayList<Post> posts;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public PostAdapter(ArrayList<Post> posts, Context context, ImageLoader imageLoader){
		this.posts = posts;
		this.context = context;
		this.imageLoader = imageLoader;
		// Options are built once per adapter; RGB_565 decodes at two bytes per pixel instead of
		// four, and IN_SAMPLE_INT shrinks images by a whole-number factor while decoding.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_picture) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_picture) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_picture) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true) // 考虑图片旋转情况
		.build();
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView posttitle;
		TextView postname;
		TextView commentnum;
		LinearLayout contentwrapperLayout;
		LinearLayout imageWrapper;
		ImageView postimage;
		TextView postcontent;
		ImageView postimage1;
		ImageView postimage2;
		ImageView postimage3;
		// A row is inflated only when nothing can be recycled; the ten found views go into a
		// ViewHolder so later binds skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.post_item_old, null);
			posttitle = (TextView) convertView.findViewById(R.id.posttitle); //标题
			contentwrapperLayout = (LinearLayout) convertView.findViewById(R.id.contentwrapper);
			postimage = (ImageView) convertView.findViewById(R.id.postimg); //单图
			postcontent = (TextView) convertView.findViewById(R.id.postcontent);//文字
			imageWrapper = (LinearLayout) convertView.findViewById(R.id.imgwrapper);
			postimage1 = (ImageView) convertView.findViewById(R.id.postimg1);//多图
			postimage2 = (ImageView) convertView.findViewById(R.id.postimg2);
			postimage3 = (ImageView) convertView.findViewById(R.id.postimg3);
			postname = (TextView) convertView.findViewById(R.id.postname);
			commentnum = (TextView) convertView.findViewById(R.id.commentnum);
			ViewHolder viewHolder = new ViewHolder(posttitle, contentwrapperLayout, postimage, postcontent, imageWrapper, postimage1, postimage2, postimage3, postname, commentnum);
			convertView.setTag(viewHolder);
		}else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			posttitle = viewHolder.posttitle;
			contentwrapperLayout = viewHolder.contentwrapperLayout;
			postimage = viewHolder.postimage;
			postcontent = viewHolder.postcontent;
			imageWrapper = viewHolder.imageWrapper;
			postimage1 = viewHolder.postimage1;
			postimage2 = viewHolder.postimage2;
			postimage3 = viewHolder.postimage3;
			postname = viewHolder.postname;
			commentnum = viewHolder.commentnum;
		}
		Post post = (Post) getItem(position);
		posttitle.setText(post.getPostTitle());
		String imagelist = post.getImglist();
		Log.i("GT", String.valueOf(imagelist));
		// The literal string "null" also counts as no images, alongside a real null and an empty
		// string; only text is shown then, and both picture holders are hidden.
		if(imagelist==null||imagelist.equals("")||imagelist.equals("null")){
			//没有图片
			Log.i("GT", "no pic");
			postcontent.setText(post.getPostContent());
			contentwrapperLayout.setVisibility(View.VISIBLE);
			imageWrapper.setVisibility(View.GONE);
			postimage.setVisibility(View.GONE);
		}else{
			//有图片
			String[] images = imagelist.split(",");
			// split drops trailing empty strings, so "a.png," counts as one image, while
			// "a.png,b.png" gives two and takes the multi-image branch.
			if(images.length==1){
				//单图
				imageWrapper.setVisibility(View.GONE);
				contentwrapperLayout.setVisibility(View.VISIBLE);
				postimage.setVisibility(View.VISIBLE);
				postcontent.setText(post.getPostContent());
				// The one image goes to the large view inside the text block; the three strip
				// views keep whatever they held, but their strip is hidden.
				ImageLoader.getInstance()
				.displayImage(GlobalVar.serviceip+images[0], postimage, options);
			}else{
				//多图
				contentwrapperLayout.setVisibility(View.GONE);
				imageWrapper.setVisibility(View.VISIBLE);
				// Two images leave the third view empty; three or more show the first three.
				if(images.length==2){
					//显示2张
					ImageLoader.getInstance()
					.displayImage(GlobalVar.serviceip+images[0], postimage1, options);
					ImageLoader.getInstance()
					.displayImage(GlobalVar.serviceip+images[1], postimage2, options);
					// Cancelling first stops a load still pending from this view's earlier row
					// from filling the third slot after it is cleared.
					ImageLoader.getInstance().cancelDisplayTask(postimage3);
					postimage3.setImageDrawable(null);
				}else{
					//显示3张
					ImageLoader.getInstance()
					.displayImage(GlobalVar.serviceip+images[0], postimage1, options);
					ImageLoader.getInstance()
					.displayImage(GlobalVar.serviceip+images[1], postimage2, options);
					ImageLoader.getInstance()
					.displayImage(GlobalVar.serviceip+images[2], postimage3, options);
				}
			}
		}
		// The listener is replaced on each bind, so a recycled row opens the post it now displays.
		convertView.setOnClickListener(new PostItemClick(post.getId()));
		postname.setText(post.getUsername()+"  "+post.getTime());
		// Shows the comment count followed by the click count, each with fixed label text.
		commentnum.setText(post.getCommentnum()+"\ufffd\ufffd\ufffd\ufffd   "+post.getClicknum()+"\ufffd\ufffd\ufffd");
		return convertView;
	}
	private class ViewHolder{
		public ViewHolder(TextView posttitle, LinearLayout contentwrapperLayout,
				ImageView postimage, TextView postcontent,
				LinearLayout imageWrapper, ImageView postimage1,
				ImageView postimage2, ImageView postimage3,
				TextView postname, TextView commentnum) {
			super();
			this.postcontent = postcontent;
			this.postimage = postimage;
			this.postimage1 = postimage1;
			this.postimage2 = postimage2;
			this.postimage3 = postimage3;
			this.postname = postname;
			this.posttitle = posttitle;
			this.contentwrapperLayout = contentwrapperLayout;
			this.imageWrapper = imageWrapper;
			this.commentnum = commentnum;
		}

		TextView commentnum;
		LinearLayout contentwrapperLayout;
		LinearLayout imageWrapper;
		ImageView postimage;
		TextView postcontent;
		ImageView postimage1;
		ImageView postimage2;
		ImageView postimage3;
		TextView postname;
		TextView posttitle;
		
	}
	private class PostItemClick implements View.OnClickListener{
		private String postid;
		public PostItemClick(String id){
			postid = id;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PostDetailActivity.class);
			intent.putExtra("postid", postid);
			// NEW_TASK lets this start from a non-Activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
