/*
 * Shows one suggestion post with its comments and lets the user add a comment, optionally with a
 * picture, or reply to a comment or to a sub-comment. Each network call runs on a new background
 * thread and reports back by posting a numbered Message to the handler, which then updates the
 * shared comments list, the adapter and the input widgets. Tap listeners set sendflag,
 * parentcommentid, replayid, currentposition and currentReplayname before the send button is
 * pressed, and both the send thread and the handler read them afterwards. Picking a picture is a
 * chain of startActivityForResult calls (camera or gallery, then preview, then an optional delete
 * screen) that leaves a Base64 string in imgString. A comment's text is always sent first, and the
 * picture is uploaded only after the server returns the new comment's id.
 */
package com.example.smartwuhan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.EmojiAdapter;
import com.bean.Comment;
import com.bean.Post;
import com.bean.Subcomment;
import com.myView.MyListView2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.TextViewImg;
import com.server.UploadImageTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuggesstionDetailActivity extends AbsListViewBaseActivity 
											implements MyListView2.IXListViewListener{
	/**
	 * Set only by the handler's 100 branch, when the post detail arrives; showposttitle reads it
	 * to fill the list header.
	 */
	private Post post;
	private CommentsAdapter adapter;
	/**
	 * Backing list for CommentsAdapter. Entries are only ever appended, from the first page inside
	 * the post, from later pages, or from comments the user adds locally.
	 */
	private ArrayList<Comment> comments;
	/**
	 * The next page number to request. It starts at 2 because page 1 arrives inside the post
	 * detail, and it only advances when a later page comes back non-empty.
	 */
	private int pagenum=2;
	
	private EditText commentEditText;
	private TextView sendTextView;
	
	private final int REPLAY_POST=1;
	private final int REPLAY_COMMENT=2;
	private final int REPLAY_SUBCOMMENT=3;
	/**
	 * Chooses both the endpoint the send thread calls and how the 104 branch reads the reply. It
	 * goes back to REPLAY_POST after each successful send.
	 */
	private int sendflag=REPLAY_POST;
	private String postid,replayid,parentcommentid,currentParentcommentId;
	/**
	 * Index in comments of the comment a reply belongs to; the 104 branch appends the new
	 * sub-comment there.
	 */
	private int currentposition;
	private ProgressDialog dialog;
	/**
	 * Records which picker produced the pending picture (1 for camera, 2 for gallery, -1 before
	 * any), so confrimPicture knows which uri to use.
	 */
	private int flag=-1;

	private DisplayImageOptions options;
	private ImageView faceImageView,picImageView;
	private GridView emojiGridView;
	
	private TextViewImg textViewImg;
	
	/**
	 * commentid holds the new comment's id while its picture uploads, so the 105 branch can build
	 * the Comment. currentReplayname is the name shown before a reply's text.
	 */
	private String commentid,currentReplayname;
	
    /********************************图片处理***************************************/
    private final static int TAKE_PICTURE=0;
    /**
     * Request codes that onActivityResult dispatches on.
     */
    private final static int CHOOSE_PICTURE=1;
    private final static int PRE_VIEW=2;
    private final static int PRE_DELETE=3;
    private Uri imageUri,originalUri,comfrimuri;
    /**
     * Base64 form of the confirmed picture. Null means no picture is attached, so the send is text
     * only.
     */
    private String imgString;
    private int image_px;
	
	//处理服务器发回来的消息
	private Handler handler=new Handler(){
		// The Handler is created while the activity is constructed on the main thread, so every
		// branch here runs on the UI thread. Codes: 100 post detail, 101 any failure, 103 a
		// further page of comments, 104 result of adding a comment or reply, 105 result of a
		// picture upload.
		public void handleMessage(Message msg) {
			if(msg.what==100){//获取帖子
				dialog.dismiss();
				post=(Post) msg.obj;
				// The first page of comments travels inside the post object itself.
				comments.addAll(post.getComments());
				showposttitle();
				// The adapter is created only here, once the post has arrived.
				showpostcomments();
				pagenum=2;
			}else if(msg.what==101){//失败了
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			}else if(msg.what==103){//获取评论请求成功
				ArrayList<Comment> temp=(ArrayList<Comment>)msg.obj;
				// An empty page means every comment is loaded, so load-more is switched off.
				if(temp.size()==0){
					listView2.setPullLoadEnable(false);
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					
				}else{
					comments.addAll(temp);
					adapter.notifyDataSetChanged();
					pagenum++;
				}
			}else if(msg.what==104){//添加评论
				String resultString=(String) msg.obj;
				if(sendflag==REPLAY_POST){//是否为对帖子的评论
					// Treats a reply longer than 11 characters as success and takes the whole
					// string as the new comment's id; anything shorter counts as a failure.
					if(resultString.length()>11){
						commentid=resultString;
						// With no picture attached the send finishes here; otherwise sendImg
						// uploads it against the new id and the 105 branch finishes the job.
						if(imgString==null){
							//发送文本信息
							dialog.dismiss();
							// Appends locally only when every loaded page is already in the list.
							// With pagenum 3 (two pages of ten) and 20 comments, 20 < 21, so the
							// comment is added. With 21 comments the test fails, so load-more is
							// turned back on to fetch the comment from the server instead.
							if(comments.size()<(pagenum-1)*10+1){
								Comment comment=new Comment();
								comment.setCommentid(resultString);
								comment.setCommentcontent(commentEditText.getText().toString());
								comment.setCommentimgheightlist(null);
								comment.setCommentimglist(null);
								comment.setCommentimgwidthlist(null);
								comment.setCommenttime("");
								comment.setCommentusername(GlobalVar.username);
								comment.setSubcomments(new ArrayList<Subcomment>());
								comments.add(comment);
								adapter.notifyDataSetChanged();
							}else{
								listView2.setPullLoadEnable(true);
							}
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
							sendflag=REPLAY_POST;
							//隐藏键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
						    commentEditText.setText("");
						    // Puts the default hint back, because reply mode changes it to the
						    // target user's name.
						    commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
						    // Shows the picture button again, because reply modes hide it.
						    picImageView.setVisibility(View.VISIBLE);
						    
						}else{
							//发送图片信息
							sendImg(resultString);
						}
					}else{
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					}
				}else{//对回复进行评论
					// Reply branch: the server sends back JSON, from which only replaytime is
					// read.
					dialog.dismiss();
					if(resultString.length()>11){
						try {
							JSONObject jsonObject=new JSONObject(resultString);
							Subcomment subcomment=new Subcomment();
							subcomment.setReplayname(currentReplayname);
							subcomment.setReplaytime(jsonObject.optString("replaytime"));
							subcomment.setSendid(GlobalVar.userid);
							subcomment.setSubcommentcontent(commentEditText.getText().toString());
							subcomment.setUsername(GlobalVar.username);
							// currentposition was set by the reply tap listener, so the
							// sub-comment joins the comment that was tapped.
							comments.get(currentposition).getSubcomments().add(subcomment);
							adapter.notifyDataSetChanged();
							sendflag=REPLAY_POST;
							//隐藏键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
						    commentEditText.setText("");
						    commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
						    picImageView.setVisibility(View.VISIBLE);
						    
						} catch (Exception e) {
						}
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					
					}else{
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					}
				}
								
			}else if(msg.what==105){//对帖子的图片评论回复成功
				String resultString=(String) msg.obj;
				// A picture upload counts as successful when the reply is longer than 20
				// characters; it is then parsed as JSON holding the image lists and the time.
				if(resultString.length()>20){
					dialog.dismiss();
						try {
							// Same rule as the text-only path: append only when the new comment
							// falls within the pages already loaded.
							if(comments.size()<(pagenum-1)*10+1){
								JSONObject jsonObject=new JSONObject(resultString);
							Comment comment=new Comment();
							comment.setCommentid(commentid);
							comment.setCommentcontent(commentEditText.getText().toString());
							comment.setCommentimgheightlist(jsonObject.optString("commentimgheightlist"));
							comment.setCommentimglist(jsonObject.optString("commentimglist"));
							comment.setCommentimgwidthlist(jsonObject.optString("commentimgwidthlist"));
							comment.setCommenttime(jsonObject.optString("commenttime"));
							comment.setCommentusername(GlobalVar.username);
							comment.setSubcomments(new ArrayList<Subcomment>());
							comments.add(comment);
							adapter.notifyDataSetChanged();
							}else{
								listView2.setPullLoadEnable(true);
							}
							
					} catch (Exception e) {
					}
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					sendflag=REPLAY_POST;
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				    commentEditText.setText("");
				    commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
				    picImageView.setVisibility(View.VISIBLE);
				    // Clears the thumbnail and imgString so the next send goes out as text unless
				    // a new picture is chosen.
				    picImageView.setImageResource(R.drawable.img_bg);
				    imgString=null;
				    System.gc();
				}else{
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs after every code, failures included, so any pull animation on the list always
			// stops.
			listView2.stopRefresh();
			listView2.stopLoadMore();
		};
	};
	/**
	 * Builds the screen, wires up every listener, then starts loading the post while the progress
	 * dialog is up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_post_detai2l);
		
		comments=new ArrayList<Comment>();
		// Image loading: a placeholder for loading, empty and failed images, memory and disk
		// caching, RGB_565 (2 bytes per pixel), sample-size downscaling, and EXIF orientation
		// applied.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_picture)
		.showImageForEmptyUri(R.drawable.icon_picture)
		.showImageOnFail(R.drawable.icon_picture)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.build();
		textViewImg=new TextViewImg(getApplicationContext());
		//获取postid
		postid=getIntent().getStringExtra("postid");
		
		
		//获取控件，设置监听
		ImageView back_imageView=(ImageView) findViewById(R.id.back);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		
		listView2=(MyListView2) findViewById(R.id.commentlist);
		faceImageView=(ImageView) findViewById(R.id.faceimg);
		picImageView=(ImageView) findViewById(R.id.picimg);
		commentEditText=(EditText)findViewById(R.id.commentEdittext);
		emojiGridView=(GridView) findViewById(R.id.emoji);
		// Shared through GlobalVar so the emoji adapter can write into this field; it must be set
		// before getemoji passes it on.
		GlobalVar.editText=commentEditText;
			
		sendTextView=(TextView) findViewById(R.id.sendTextView);
		// Only load-more is enabled; pull-to-refresh is switched off.
		listView2.setPullLoadEnable(true);
		listView2.setPullRefreshEnable(false);
		//给listview设置一个监听器，旨在当有下拉或上拉动作时回调
		listView2.setXListViewListener(this);
		
		getemoji(getApplicationContext());
	
		// Stays up until the handler's 100 or 101 branch dismisses it; the user can still cancel
		// it with the back key.
		dialog=ProgressDialog.show(this, "", "", true, true);
		dialog.setCanceledOnTouchOutside(false);
		getMessage();
		
		// Typing into the box closes the emoji grid, whether focus arrives or the box is tapped.
		commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(emojiGridView.getVisibility()==View.VISIBLE)
				emojiGridView.setVisibility(View.GONE);
			}
		});
		commentEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(emojiGridView.getVisibility()==View.VISIBLE)
				emojiGridView.setVisibility(View.GONE);
			}
		});
		sendTextView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				final String replaysString=commentEditText.getText().toString();
				// getText().toString() does not return null, so in practice the empty-string test
				// is what blocks blank sends.
				if(replaysString==null||replaysString.equals("")){
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
					return;
				}
				// Reuses the load dialog as the sending indicator.
				dialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				dialog.show();
				// sendflag and the id fields are read when the thread runs, so they reflect the
				// mode set by the last tap.
				Runnable runnable=new Runnable() {
					String urlString="";
					@Override
					public void run() {
						// The comment-reply and sub-comment-reply modes post the same fields to
						// the same endpoint. They differ only in replayid, which is empty for a
						// direct reply to a comment and is the sender's id when replying to a
						// sub-comment.
						List<NameValuePair> paraList=new ArrayList<NameValuePair>();
						HttpServer httpServer=new HttpServer();
						//判断请求服务器的接口
						if(sendflag==REPLAY_POST){
							urlString=GlobalVar.serverTiebaClient+"addComment";
							NameValuePair nameValuePair1=new BasicNameValuePair("commentcontent", replaysString);
							NameValuePair nameValuePair2=new BasicNameValuePair("userid", GlobalVar.userid);
							NameValuePair nameValuePair3=new BasicNameValuePair("postid", postid);
							paraList.add(nameValuePair1);
							paraList.add(nameValuePair2);
							paraList.add(nameValuePair3);
						}else if(sendflag==REPLAY_COMMENT){
							urlString=GlobalVar.serverTiebaClient+"addsubComment";
							NameValuePair nameValuePair1=new BasicNameValuePair("commentcontent", replaysString);
							NameValuePair nameValuePair2=new BasicNameValuePair("userid", GlobalVar.userid);
							NameValuePair nameValuePair3=new BasicNameValuePair("parentcommentid", parentcommentid);
							NameValuePair nameValuePair4=new BasicNameValuePair("replayid", replayid);
							NameValuePair nameValuePair5=new BasicNameValuePair("postid", postid);
							paraList.add(nameValuePair1);
							paraList.add(nameValuePair2);
							paraList.add(nameValuePair3);
							paraList.add(nameValuePair4);
							paraList.add(nameValuePair5);
						}else if(sendflag==REPLAY_SUBCOMMENT){
							urlString=GlobalVar.serverTiebaClient+"addsubComment";
							NameValuePair nameValuePair1=new BasicNameValuePair("commentcontent", replaysString);
							NameValuePair nameValuePair2=new BasicNameValuePair("userid", GlobalVar.userid);
							NameValuePair nameValuePair3=new BasicNameValuePair("parentcommentid", parentcommentid);
							NameValuePair nameValuePair4=new BasicNameValuePair("replayid", replayid);
							NameValuePair nameValuePair5=new BasicNameValuePair("postid", postid);
							paraList.add(nameValuePair1);
							paraList.add(nameValuePair2);
							paraList.add(nameValuePair3);
							paraList.add(nameValuePair4);
							paraList.add(nameValuePair5);
						}
						// A null result becomes a 101 failure; any other string goes to the 104
						// branch, which decides success itself.
						String resultString=httpServer.httppost(urlString, paraList);
						if(resultString!=null){
							handler.sendMessage(handler.obtainMessage(104, resultString));
						}else{
							handler.sendMessage(handler.obtainMessage(101));
						}
					}
				};
				new Thread(runnable).start();		
			}
		});
		// Hides the soft keyboard first, so it and the emoji grid are not both on screen, then
		// toggles the grid.
		faceImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(commentEditText.hasFocus()){
				//隐藏软键盘
					 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				}
			
			if(emojiGridView.getVisibility()==View.VISIBLE)
				emojiGridView.setVisibility(View.GONE);
			else
				emojiGridView.setVisibility(View.VISIBLE);
			}
		});
		ImageView addImageView=(ImageView)findViewById(R.id.add);
		// Switches back to commenting on the post itself, undoing any reply mode chosen earlier.
		addImageView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//功能：评论帖子
				sendflag=REPLAY_POST;
				picImageView.setVisibility(View.VISIBLE);
				//获取焦点
				commentEditText.requestFocus();
				commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
				InputMethodManager inputManager=(InputMethodManager)commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				 inputManager.showSoftInput(commentEditText, 0); 
				
			}
		});
		// 40dp in pixels, used as the square thumbnail size; at density 2.0 this is (int)80.5 =
		// 80.
		image_px=Dp2Px(this, 40);
		// With no picture attached this opens the picker; with one attached it opens the delete
		// screen for the confirmed uri.
		picImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imgString==null){
					showPicturePicker();
				}else{
					Intent delIntent=new Intent();
					delIntent.setClass(SuggesstionDetailActivity.this, DelImageActivity.class);
					delIntent.putExtra("uri", comfrimuri);
					startActivityForResult(delIntent, PRE_DELETE);
				}
			}
		});
	}
	private int Dp2Px(Context context,float dp){
		// Adding 0.5 before the int cast rounds to nearest: 40dp at density 1.5 gives (int)60.5 =
		// 60.
		final float scale=context.getResources().getDisplayMetrics().density;
		return (int)(dp*scale+0.5f);
	}

	/**************************************图像处理部分*************************************/
	/**
	 * 显示图片选择器
	 */
	private void showPicturePicker(){
		// Item 0 opens the camera and item 1 the gallery; the negative button only closes the
		// dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setNegativeButton("", null);
		builder.setItems(new String[]{"\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent openCameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to one fixed file in external storage, overwritten on each
					// capture; imageUri is kept so pictureTake can pass it on.
					imageUri=Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"GTimage.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				case 1:
					Intent openAlbumIntent=new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					break;
				default:
					break;
				}
				
			}
		});
		builder.create().show();
	
	}
	private void getemoji(Context applicationContext) {
    // Fills the emoji grid with 52 entries, the numbers 0 through 51 as decimal strings, e.g. "7"
    // and "42".
    final ArrayList<String> emojiList=new ArrayList<String>();
    for(int i=0;i<52;i++){
    	if(i<10) emojiList.add(""+i);
		else
			emojiList.add(""+i);
    }
			EmojiAdapter adapter=new EmojiAdapter(applicationContext, emojiList,GlobalVar.editText);
			emojiGridView.setAdapter(adapter);
	}
	//上传照片
private void sendImg(final String id){
	// Uploads the pending picture as a Base64 jpg together with the new comment id; the result
	// goes to the 105 branch, or 101 if null.
	Runnable runnable=new Runnable() {	
		@Override
		public void run() {
			HttpServer httpServer=new HttpServer();
			String url=GlobalVar.serverTiebaClient+"/addCommentImg";
			List<NameValuePair> paraList=new ArrayList<NameValuePair>();
			NameValuePair nameValuePair1=new BasicNameValuePair("imgstring", imgString);
		    NameValuePair nameValuePair2=new BasicNameValuePair("", id);
		    NameValuePair nameValuePair3=new BasicNameValuePair("type", "jpg");
		    paraList.add(nameValuePair1);
		    paraList.add(nameValuePair2);
		    paraList.add(nameValuePair3);
		    String resultString=httpServer.httppost(url, paraList);
		    
		    if(resultString!=null){
		    	handler.sendMessage(handler.obtainMessage(105, resultString));
		    }else{
		    	handler.sendMessage(handler.obtainMessage(101));
		    }
		}
		
	};
	new Thread(runnable).start();
}
private void getMessage(){
	// Fetches the post detail: 100 with the parsed Post, or 101 if either the request or the parse
	// yields null.
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			HttpServer httpServer=new HttpServer();
			String urlString=GlobalVar.serverClient+"/getSuggestionDetail?postid="+postid;
			Log.i("", urlString);
			String jsonString=httpServer.getData(urlString);
			if(jsonString!=null){
				//解析
				Post resultpost=httpServer.getpostdetail(jsonString);
				if(resultpost!=null){
					handler.sendMessage(handler.obtainMessage(100, resultpost));
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}else{
				handler.sendMessage(handler.obtainMessage(101));
			}
		}
	};
	new Thread(runnable).start();
}
//帖子详情中获取更多评论
private void getmoreComments(final int pagenum){
	 // The pagenum parameter shadows the field, so the page number requested is the one current
	 // when onLoadMore ran. A parsed list goes to 103, and a null at either step goes to 101.
	 Runnable runnable=new Runnable() {

			@Override
			public void run() {
				HttpServer httpServer=new HttpServer();
				String urlString=GlobalVar.serverClient+"/getSuggesstiomComments?pagenum="+pagenum+"&"+"postid="+postid;
				String jsonString=httpServer.getData(urlString);
				if(jsonString!=null){
					ArrayList<Comment> resultComments=httpServer.getComments(jsonString);
					if(resultComments!=null){
						handler.sendMessage(handler.obtainMessage(103, resultComments));
					}else{
						handler.sendMessage(handler.obtainMessage(101));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
}
private void showposttitle(){
	// Inflated with no parent and added as the list header, showing title, time and comment count.
	View postView=LayoutInflater.from(SuggesstionDetailActivity.this).inflate(R.layout.post_detail_head, null);
	TextView posttile=(TextView)postView.findViewById(R.id.posttitle);
	TextView posttime=(TextView)postView.findViewById(R.id.posttime);
	TextView commentnum=(TextView)postView.findViewById(R.id.commentnum);
	posttile.setText(post.getPostTitle());
	posttime.setText(post.getTime());
	commentnum.setText(post.getCommentnum());
	listView2.addHeaderView(postView);
}
private void showpostcomments(){
	adapter=new CommentsAdapter();
	listView2.setAdapter(adapter);
}
@Override
public void onRefresh() {
//下拉刷新时的回调函数
	handler.sendMessage(handler.obtainMessage(104));
}
/**
 * Requests the page after the last one received; the field only advances in the 103 branch, so a
 * failed load asks for the same page again next time.
 */
@Override
public void onLoadMore() {
	//上拉加载更多时的回调函数
	getmoreComments(pagenum);
}
/**********************图片选择之后的回调***********************/
protected void onActivityResult(int requestCode,int resultCode,Intent data){
	super.onActivityResult(requestCode, resultCode, data);
	// Only RESULT_OK is handled, so a cancelled camera, gallery or preview leaves any earlier
	// picture in place.
	if(resultCode==RESULT_OK){
		switch (requestCode) {
		case TAKE_PICTURE:
			pictureTake();
			break;
		case CHOOSE_PICTURE:
			pictureChose(data);
			break;
		case PRE_VIEW:
			confrimPicture(data);
			break;
		case PRE_DELETE:
			deletePicture(data);
			break;
		default:
			break;
		}
	}
}
private void pictureTake(){
	// flag 1 tells confrimPicture to use the camera file.
	flag=1;
	Intent preIntent=new Intent();
	preIntent.setClass(this, PreImageActivity.class);
	preIntent.putExtra("uri", imageUri);//将uri值先传过去，以便能够获得相应的图片进行有效处理
	startActivityForResult(preIntent, PRE_VIEW);
}

private void pictureChose(Intent data){
	// flag 2 tells confrimPicture to use the uri the gallery returned.
	flag=2;
	originalUri=data.getData();
	Intent preIntent=new Intent();
	preIntent.setClass(this, PreImageActivity.class);
	preIntent.putExtra("uri", originalUri);//将uri值先传过去，以便能够获得相应的图片进行有效处理
	startActivityForResult(preIntent, PRE_VIEW);
}
private void confrimPicture(Intent data){
	// Selects the uri from whichever picker ran last, then decodes it with 480 and 800 as size
	// arguments.
	if(flag==2){
		comfrimuri=originalUri;
	}else if(flag==1){
		comfrimuri=imageUri;
	}
	UploadImageTools uploadImageTools=new UploadImageTools();
	Bitmap photo=uploadImageTools.getImgFromUri(comfrimuri, 480,800,this);
	if(photo!=null){
		// The thumbnail shown on the button is image_px square, but the Base64 string is made from
		// the full decoded photo, which is recycled once only the string is needed.
		Bitmap smallBitmap=UploadImageTools.zoomBitmap(photo, image_px, image_px);
		picImageView.setImageBitmap(smallBitmap);
		imgString=UploadImageTools.BitmapToBase64Str2(photo);
		photo.recycle();
	}
}
//删除图片
private void deletePicture(Intent data){
	
	// Clears the picture only when the delete screen returns data; a result without data changes
	// nothing.
	if(data!=null){
	imgString=null;
	comfrimuri=null;
	picImageView.setImageResource(R.drawable.img_bg);
	}
}
//重写返回键的监听事件
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The first back press while the emoji grid is open only hides the grid and skips super; held
	// repeats and other keys go to super.
	boolean handled;
	if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
		if(emojiGridView.getVisibility()==View.VISIBLE){
			emojiGridView.setVisibility(View.GONE);
			
			handled=false;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
	}else{
		handled=super.onKeyDown(keyCode, event);
	}
	return handled;
}
/**
 * Builds one sub-comment row. id is the parent comment's id and position is the parent's index in
 * comments; tapping the row switches to replying to this sub-comment's sender.
 */
private View createSubcommentView(final Subcomment subcomment,final String id,final int position){
	View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.subcomment_item, null);
	TextView usernameTextView=(TextView) view.findViewById(R.id.subcommentusername);
	TextView subcommentcontentTextView=(TextView) view.findViewById(R.id.subcommentcontent);
	TextView replaytimeTextView=(TextView) view.findViewById(R.id.subcommenttime);
	usernameTextView.setText(subcomment.getUsername()+" : ");
	// With an empty replayname the text is shown as is; otherwise it is prefixed with the name it
	// replies to.
	if(subcomment.getReplayname().equals("")){
		subcommentcontentTextView.setText(textViewImg.txtToface(subcomment.getSubcommentcontent()));
	}else{
		subcommentcontentTextView.setText(textViewImg.txtToface(""+subcomment.getReplayname()+" :"+subcomment.getSubcommentcontent()));
	}
	replaytimeTextView.setText(subcomment.getReplaytime());
	view.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			currentposition=position;//记录当前的评论的编号
			currentParentcommentId=id;//记录子评论的父评论的id
			replayid=subcomment.getSendid();
			parentcommentid=id;
			sendflag=REPLAY_SUBCOMMENT;
			// Hidden because replies are sent as text only; the post-comment paths show it again.
			picImageView.setVisibility(View.GONE);
			
			commentEditText.requestFocus();
			commentEditText.setHint(""+subcomment.getUsername());
			
			currentReplayname=subcomment.getUsername();
			
			InputMethodManager inputManager=(InputMethodManager)commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEditText, 0);
			
		}
	});
	
	return view;
}
/***************************适配器部分****************************/
private class CommentsAdapter extends BaseAdapter{

	/**
	 * Each getView inflates a fresh row and ignores convertView, so sub-comment and image views
	 * are rebuilt every time and never carry over from another comment.
	 */
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_item, null);
		ImageView userImageView=(ImageView) view.findViewById(R.id.userimg);
		TextView usernameTextView=(TextView)view.findViewById(R.id.username);
		TextView commenttimeTextView=(TextView)view.findViewById(R.id.commenttime);
		TextView floornumTextView=(TextView)view.findViewById(R.id.floornum);
		TextView commentcontentTextView=(TextView) view.findViewById(R.id.commentcontent);
		LinearLayout commentcontainer=(LinearLayout) view.findViewById(R.id.commentcontain);//imgview 的容器
		final TextView replayTextView=(TextView)view.findViewById(R.id.replay);
		//子评论容器
		final  LinearLayout subcommentLayout=(LinearLayout) view.findViewById(R.id.subcomments);
		final Comment comment=(Comment) getItem(position);
		usernameTextView.setText(comment.getCommentusername());
		commenttimeTextView.setText(comment.getCommenttime());
		// Floor numbers start at 1 for position 0.
		floornumTextView.setText((position+1)+"");
		commentcontentTextView.setText(textViewImg.txtToface(comment.getCommentcontent()));
		// The first comment's reply button is made invisible.
		if(position==0){
			replayTextView.setVisibility(View.INVISIBLE);
		}
		// Images are drawn only when the list is non-empty and not the text "null". The image,
		// height and width lists are comma-separated and matched by index.
		if((comment.getCommentimglist()!=null&&!comment.getCommentimglist().equals("")&&!comment.getCommentimglist().equals("null"))){
			String imgStrings[]=comment.getCommentimglist().split(",");
			String heightStrings[]=comment.getCommentimgheightlist().split(",");
			String widthStrings[]=comment.getCommentimgwidthlist().split(",");
			for(int i=0;i<imgStrings.length;i++){
				ImageView imageView=new ImageView(getApplicationContext());
				int width=1;
				if(GlobalVar.deviceWidth-30>Integer.parseInt(widthStrings[i]))
			    {
					width=Integer.parseInt(widthStrings[i]);
			    }else { 
					width=GlobalVar.deviceWidth-20;
				} 
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The last image gets no bottom margin; every other image gets 10 above and 10
				// below.
				if(i==imgStrings.length-1){
			    layoutParams.setMargins(0, 10, 0, 0);}
				else{
					layoutParams.setMargins(0,10,0,10);
				}
				imageView.setLayoutParams(layoutParams);
				imageView.setBackgroundResource(R.color.imgcolor);
				imageView.setImageResource(R.drawable.icon_picture);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				// Inserting at i+1 keeps the images in order after the container's first child.
				commentcontainer.addView(imageView,i+1);
				// The list holds relative paths, which are joined to GlobalVar.serviceip to make
				// the URL.
				ImageLoader.getInstance().displayImage(GlobalVar.serviceip+imgStrings[i], imageView, options);
			}
		}
		//设置每个子评论
		for(int i=0;i<comment.getSubcomments().size();i++){
			// Each sub-comment row gets the parent's id and position, so a tap on it replies
			// within this comment.
			Subcomment subcomment=comment.getSubcomments().get(i);
			//生成每个子评论的view
			final View subcommentView=createSubcommentView(subcomment,comment.getCommentid(),position);
			subcommentLayout.addView(subcommentView);
		}
		replayTextView.setOnClickListener(new View.OnClickListener() {
			//回复
			@Override
			public void onClick(View v) {
				currentposition=position;//记录当前的评论的编号
				currentParentcommentId=comment.getCommentid();//记录子评论的父评论的id
				// A direct reply to a comment leaves replayid and currentReplayname empty, so the
				// 104 branch creates a Subcomment that shows no reply prefix.
				currentReplayname="";
				parentcommentid=comment.getCommentid();
				replayid="";
				sendflag=REPLAY_COMMENT;
				picImageView.setVisibility(View.GONE);
			
				commentEditText.requestFocus();
				commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
				InputMethodManager inputManager=(InputMethodManager)commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEditText, 0);	
			}
		});
		return view;
	}
	
}
}
