/*
 * Shows one forum post with its comments, loads more comments page by page, and lets the user post
 * a comment (optionally with one picture) or reply to a comment or to a sub-reply. Each network
 * request runs on a new thread and reports back by posting a message code to handler, which makes
 * every UI change on the main thread. Click listeners set the shared reply state (sendflag,
 * parentcommentid, replayid, currentposition, currentReplayname) before the send button reads it,
 * and the picture flow fills imgString. A comment with a picture takes two requests: addComment
 * first, then sendImg with the comment id it returns.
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

/**
 * The list calls onLoadMore through the IXListViewListener interface when the user pulls to load
 * more.
 */
public class PostDetailActivity extends AbsListViewBaseActivity implements MyListView2.IXListViewListener{
	//消息类型
	private static final int DOWNLOAD_FIRST_DATA_SUCCESS=100;
	/**
	 * DOWNLOAD_DATA_FAIL is sent for every failed request, including failed posts and image
	 * uploads, not only for downloads.
	 */
	private static final int DOWNLOAD_DATA_FAIL=101;
	private static final int DOWNLOAD_MORE_DATA_SUCCESS=103;
	private static final int REPLAY_POST_SUCCESS=104;
	private static final int UPLOAD_IMAGE_SUCCESS=105;

	private Post post;//帖子详情
	private ArrayList<Comment> comments;//跟帖集合
	private String postid;
	/**
	 * Starts at 2 because page one arrives with the post detail. It rises only when a later page
	 * comes back non-empty. The handler also uses it to decide whether a newly posted comment is
	 * appended locally, treating each loaded page as ten comments.
	 */
	private int pagenum=2;//页数，用来请求更多的跟帖
	private ProgressDialog dialog;
	private CommentsAdapter adapter;//跟帖的adapter
	private ImageView faceImageView;//显示表情的按钮
	private ImageView picImageView;//发送图片的按钮
	private EditText commentEditText;//用户输入
	private GridView emojiGridView;//显示表情的界面
	private DisplayImageOptions options;
	private TextView sendTextView;

	private final int REPLAY_POST=1;//回复主贴
	private final int REPLAY_COMMENT=2;//根据回复，跟评论
	private final int REPLAY_SUBCOMMENT=3;//根据回复，跟子评论
	/**
	 * Chooses both the endpoint and the parameters used by the send button. It goes back to
	 * REPLAY_POST after each successful send and whenever the add button is pressed.
	 */
	private int sendflag=REPLAY_POST;
	/**
	 * Empty string when replying to a comment itself; when replying to a sub-reply, it is that
	 * sub-reply's sender id.
	 */
	private String replayid;//回复的用户id
	private TextViewImg textViewImg;
	
	private String currentParentcommentId;//当前点击的父评论id
	private String currentReplayname;//跟评论的名字
	private String parentcommentid;//父评论id
	private String commentid;//新发表评论的id
	/**
	 * Index into comments; a successful reply is appended to the sub-reply list of the comment at
	 * this index.
	 */
	private int currentposition;//当前点击的父评论位置

	//选择照片
	private static final int TAKE_PICTURE = 0;
	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE both lead to a PRE_VIEW preview, and an OK result there
	 * confirms the picture. PRE_DELETE comes from the screen opened by tapping the thumbnail.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int PRE_VIEW = 2;
	private static final int PRE_DELETE = 3;
	private Uri imageUri;
	/**
	 * comfrimuri holds the confirmed image and is passed to the delete screen.
	 */
	private Uri originalUri,comfrimuri;
	/**
	 * Base64 text of the confirmed photo. While it is non-null, the next top-level comment is
	 * followed by an image upload, and tapping the picture button opens the delete screen instead
	 * of the picker.
	 */
	private String imgString;
	/**
	 * Thumbnail size in pixels, equal to 40dp, set in onCreate.
	 */
	private int image_px;
	
	/**
	 * The progress dialog shown here stays up until handler receives the first result, success or
	 * failure.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_detail);
		comments=new ArrayList<Comment>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_picture) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_picture)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_picture) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();// 构建完成
		textViewImg=new TextViewImg(getApplicationContext());
		
		postid=getIntent().getStringExtra("postid");
		ImageView back=(ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostDetailActivity.this.finish();
			}
		});
		listView2=(MyListView2)this.findViewById(R.id.commentlist);
		faceImageView=(ImageView) this.findViewById(R.id.faceimg);
		picImageView = (ImageView) this.findViewById(R.id.picimg);
		commentEditText=(EditText) this.findViewById(R.id.commentEdittext);
		emojiGridView=(GridView) this.findViewById(R.id.emoji);
		// The input box is shared through GlobalVar so that EmojiAdapter, built in getemoji below,
		// can insert into it. It must therefore be set before getemoji runs.
		GlobalVar.editText=commentEditText;
		sendTextView=(TextView) this.findViewById(R.id.sendTextView);
		
		// 设置不显示加据更多，或者显示加据更多
		listView2.setPullLoadEnable(true);listView2.setPullRefreshEnable(false);
		// 设置监听器
		listView2.setXListViewListener(this);
		getemoji(getApplicationContext());//设置自定义显示表情界面
		
		// Indeterminate and cancelable with the back key, but setCanceledOnTouchOutside keeps
		// touches outside the dialog from closing it.
		dialog=ProgressDialog.show(this, "", "", true,true);
		dialog.setCanceledOnTouchOutside(false);
		getMessage();//获取该贴的内容
		commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Hides the emoji grid when the input gains or loses focus, so the grid and the
				// soft keyboard are not both on screen.
				if(emojiGridView.getVisibility()==View.VISIBLE){
					emojiGridView.setVisibility(GridView.GONE);
				}
			}
		});
		commentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(emojiGridView.getVisibility()==View.VISIBLE){
					emojiGridView.setVisibility(GridView.GONE);
				}
			}
		});
		sendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread and made final so that the worker thread can
				// capture it.
				final String replaysString=commentEditText.getText().toString();
				// getText().toString() does not return null here, so in practice this only blocks
				// sending an empty string.
				if(replaysString!=null&&!replaysString.equals("")){
					dialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					dialog.show();
					Runnable network = new Runnable(){
						@Override
						public void run() {
							String returnString="";
							List<NameValuePair> paraList=new ArrayList<NameValuePair>();
							HttpServer httpServer=new HttpServer();
							String serviceurlString="";
							// REPLAY_COMMENT and REPLAY_SUBCOMMENT post the same five fields to
							// addsubComment. They differ only in the replayid value their
							// listeners stored: empty for a comment, the sender id for a
							// sub-reply.
							if(sendflag==REPLAY_POST){
								serviceurlString=GlobalVar.serverTiebaClient+"addComment";
								NameValuePair contentParam=new BasicNameValuePair("commentcontent", replaysString);
								NameValuePair useridParam=new BasicNameValuePair("userid", GlobalVar.userid);
								NameValuePair postidParam=new BasicNameValuePair("postid", postid);							
								paraList.add(contentParam);
								paraList.add(useridParam);
								paraList.add(postidParam);
							}
							else if(sendflag==REPLAY_COMMENT){
								serviceurlString=GlobalVar.serverTiebaClient+"addsubComment";
								NameValuePair contentParam=new BasicNameValuePair("commentcontent", replaysString);
								NameValuePair useridParam=new BasicNameValuePair("userid", GlobalVar.userid);
								NameValuePair parentcommentidParam=new BasicNameValuePair("parentcommentid", parentcommentid);	
								NameValuePair replayidParam=new BasicNameValuePair("replayid", replayid);
								NameValuePair postidParam=new BasicNameValuePair("postid", postid);	
								paraList.add(contentParam);
								paraList.add(useridParam);
								paraList.add(parentcommentidParam);
								paraList.add(replayidParam);
								paraList.add(postidParam);
							}
							else if(sendflag==REPLAY_SUBCOMMENT){
								serviceurlString=GlobalVar.serverTiebaClient+"addsubComment";
								NameValuePair contentParam=new BasicNameValuePair("commentcontent", replaysString);
								NameValuePair useridParam=new BasicNameValuePair("userid", GlobalVar.userid);
								NameValuePair parentcommentidParam=new BasicNameValuePair("parentcommentid", parentcommentid);	
								NameValuePair replayidParam=new BasicNameValuePair("replayid", replayid);
								NameValuePair postidParam=new BasicNameValuePair("postid", postid);	
								paraList.add(contentParam);
								paraList.add(useridParam);
								paraList.add(parentcommentidParam);
								paraList.add(replayidParam);
								paraList.add(postidParam);	
							}
							returnString=httpServer.httppost(serviceurlString, paraList);
							// A null result means the request failed. A non-null body is only
							// judged later by its length in the handler.
							if(returnString!=null){
								// The handler chooses its branch from sendflag as it is when the
								// reply arrives, not as it was when the request started.
								handler.sendMessage(handler.obtainMessage(REPLAY_POST_SUCCESS,returnString));
							}
							else{
								handler.sendMessage(handler.obtainMessage(DOWNLOAD_DATA_FAIL));
							}
						}
					};
					new Thread(network).start();
				}
				else{
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			}
		});
		faceImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first only if the input has focus; then the emoji grid is
				// toggled.
				if(commentEditText.hasFocus()){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				}
				if(emojiGridView.getVisibility()==View.VISIBLE){
					emojiGridView.setVisibility(GridView.GONE);
				}
				else{
					emojiGridView.setVisibility(GridView.VISIBLE);
				}
			}
		}); 
		ImageView addImageView=(ImageView) this.findViewById(R.id.add);
		addImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to top-level comment mode. It shows the picture button again because
				// both reply modes hide it, and pictures are only sent with top-level comments.
				sendflag=REPLAY_POST;
				picImageView.setVisibility(View.VISIBLE);
				commentEditText.requestFocus();
				commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");

				InputMethodManager inputManager = (InputMethodManager)commentEditText.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEditText, 0);	
			}
		});
		image_px=this.Dp2Px(this, 40);
		picImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no picture confirmed, this opens the source picker. Otherwise it opens the
				// delete screen for comfrimuri, which answers with PRE_DELETE.
				if(imgString==null){
					showPicturePicker();
				}
				else{
					Intent delIntent = new Intent();
					delIntent.setClass(PostDetailActivity.this, DelImageActivity.class);
					delIntent.putExtra("uri", comfrimuri);
					startActivityForResult(delIntent, PRE_DELETE);
				}

			}
		});
	}
	
	/**
	 * Rounds half up by adding 0.5 before truncating. Example: 40dp at density 1.5 gives
	 * 40*1.5+0.5 = 60.5, so the result is 60.
	 */
	private int Dp2Px(Context context, float dp) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dp * scale + 0.5f);  
    } 
	/**
	 * 弹出选择照片方式选择对话框
	 */
	private void showPicturePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");// 设置对话框的标题
		// 取消按钮，什么都不做
		builder.setNegativeButton("", null);
		// 单选列表项
		String[] items = { "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd" };
		// Item 0 opens the camera and item 1 opens the album.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 拍照
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to a fixed file on external storage, overwritten on each
					// capture. The uri is kept in a field because pictureTake reads it there
					// rather than from the returned intent.
					imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "GTimage.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					break;
				case 1:
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
					break;
				}
			}
		});
		builder.create().show();
	}
	/**
	 * Builds the strings "0" to "51". Both branches add the same text, so each entry is just its
	 * index. The adapter also receives the shared input box.
	 */
	private void getemoji(Context applicationContext) {
		ArrayList<String> emojiList = new ArrayList<String>();
		for (int i = 0; i < 52; i++) {
			if (i < 10) {
				emojiList.add("" + i);
			} else {
				emojiList.add("" + i);
			}
		}
		EmojiAdapter adapter = new EmojiAdapter(applicationContext, emojiList, GlobalVar.editText);
		emojiGridView.setAdapter(adapter);
	}
	/**
	 * Second step of a comment with a picture: id is the comment id returned by addComment.
	 * imgString is read on the worker thread and is cleared only after the handler receives
	 * UPLOAD_IMAGE_SUCCESS.
	 */
	private void sendImg(final String id) {
		Runnable network = new Runnable() {
			@Override
			public void run() {
				HttpServer httpServer = new HttpServer();
				String upLoadServerUri = GlobalVar.serverTiebaClient + "/addCommentImg";
				List<NameValuePair> paraList = new ArrayList<NameValuePair>();
				NameValuePair imgstringParam = new BasicNameValuePair("imgstring", imgString);
				NameValuePair idParam = new BasicNameValuePair("", id);
				NameValuePair typeParam = new BasicNameValuePair("type", "jpg");
				paraList.add(imgstringParam);
				paraList.add(idParam);
				paraList.add(typeParam);
				String returnString = httpServer.httppost(upLoadServerUri, paraList);
				if (returnString != null) {
					handler.sendMessage(handler.obtainMessage(UPLOAD_IMAGE_SUCCESS, returnString));
				} else {
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_DATA_FAIL));
				}
			}
		};
		new Thread(network).start();
	}

	//获取最新的数据
	private void getMessage(){
		Runnable runnable=new Runnable() {
			public void run(){
				HttpServer httpServer=new HttpServer();
				String url=GlobalVar.serverTiebaClient+"/getPostDetail?postid="+postid;
				Log.i("", url);
				String result=httpServer.getData(url);
				if(result!=null){
					//返回数据成功
					Post ispost=httpServer.getpostdetail(result);//解析返回的数据
					if(ispost!=null){
						//数据格式无错
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_FIRST_DATA_SUCCESS,ispost));
					}else{
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_DATA_FAIL));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_DATA_FAIL));
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * -1 until a picture source returns OK; then 1 for the camera and 2 for the album.
	 * confrimPicture uses it to pick which uri to confirm.
	 */
	private int flag=-1;
	
	/**
	 * Created during construction on the main thread, so the worker threads' messages are handled
	 * there and every view change happens on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// The adapter exists only after this branch runs, so load-more and the reply handling
			// need this first result. showposttitle runs before showpostcomments, so the header
			// view is added before the adapter is set.
			if(msg.what==DOWNLOAD_FIRST_DATA_SUCCESS){
				dialog.dismiss();
				post=(Post) msg.obj;
				comments.addAll(post.getComments());
				showposttitle();//显示贴子标题
				showpostcomments();
				pagenum=2;
			}
			else if(msg.what==DOWNLOAD_DATA_FAIL){
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			}else if(msg.what==DOWNLOAD_MORE_DATA_SUCCESS){
				// An empty page turns off pull-load for good. Otherwise the comments are appended
				// and pagenum advances. Example: pagenum 2 fetches page 2, ten comments arrive,
				// and the next pull asks for page 3.
				ArrayList<Comment> temp=(ArrayList<Comment>)msg.obj;
				if(temp.size()==0){
					listView2.setPullLoadEnable(false);
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
				else{
					comments.addAll(temp);
					adapter.notifyDataSetChanged();//通知adapter已经更新
					pagenum++;
				}		
			}else if(msg.what==REPLAY_POST_SUCCESS){
				// For a top-level comment, a body longer than 11 characters is taken as success
				// and is itself the new comment id. For replies, the body is JSON that carries
				// replaytime.
				String replayjsonString=(String) msg.obj;
				if(sendflag==REPLAY_POST){
					if(replayjsonString.length()>11){//评论成功
						commentid=replayjsonString;
						// Without a picture, the comment is finished here. With one, the dialog
						// stays open and sendImg is called with the new id, so the work completes
						// in the UPLOAD_IMAGE_SUCCESS branch.
						if( imgString==null){
							dialog.dismiss();
							// A comment is appended locally only while the list holds fewer than
							// (pagenum-1)*10+1 items. Example: pagenum 2 with 10 loaded gives 10 <
							// 11, so it is appended, making 11. The next post fails the check, so
							// pull-load is enabled instead and the comment arrives with a later
							// page.
							if(comments.size() < (pagenum-1)*10+1 ){
								Comment comment=new Comment();
								comment.setCommentid(replayjsonString);
								// The content is taken from the input before it is cleared further
								// down, so the clearing must stay after this.
								comment.setCommentcontent(commentEditText.getText().toString());
								comment.setCommentimgheightlist(null);
								comment.setCommentimglist(null);
								comment.setCommentimgwidthlist(null);
								comment.setCommenttime("");
								comment.setCommentusername(GlobalVar.username);
								comment.setSubcomments(new ArrayList<Subcomment>());
								comments.add(comment);
								adapter.notifyDataSetChanged();
							}
							else{
								listView2.setPullLoadEnable(true);
							}
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
							//数据重置
							sendflag=REPLAY_POST;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
							commentEditText.setText("");
							commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
							picImageView.setVisibility(View.VISIBLE);
						}
						else{
							sendImg(replayjsonString);
						}
					}else{
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Builds the sub-reply from the state saved by the reply listeners.
					// currentReplayname is empty for a reply to the comment itself, so
					// createSubcommentView shows no name prefix for it.
					dialog.dismiss();
					if(replayjsonString.length()>11){//评论成功
						try {
							JSONObject replayjson=new JSONObject(replayjsonString);
							Subcomment subcomment=new Subcomment();
							subcomment.setReplayname(currentReplayname);//设置子跟帖的回复名
							subcomment.setReplaytime(replayjson.optString("replaytime"));
							subcomment.setSendid(GlobalVar.userid);
							subcomment.setSubcommentcontent(commentEditText.getText().toString());
							subcomment.setUsername(GlobalVar.username);
							(comments.get(currentposition)).getSubcomments().add(subcomment);//添加到当前跟帖的子回复
							adapter.notifyDataSetChanged();
							//数据重置
							sendflag=REPLAY_POST;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
							imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
							commentEditText.setText("");
							commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
							picImageView.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
						
					}
					else{
						Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			else if(msg.what == UPLOAD_IMAGE_SUCCESS){
				String  addimgjsonString=(String) msg.obj;
				// The upload counts as successful when the body is longer than 20 characters. It
				// is JSON holding the image, width and height lists for the comment created in the
				// first step.
				if(addimgjsonString.length()>20){//评论成功
					dialog.dismiss();
						try {
							if(comments.size() < (pagenum-1)*10+1){
								JSONObject replayjson=new JSONObject(addimgjsonString);
								Comment comment=new Comment();
								comment.setCommentid(commentid);
								comment.setCommentcontent(commentEditText.getText().toString());
								comment.setCommentimgheightlist(replayjson.optString("commentimgheightlist"));
								comment.setCommentimglist(replayjson.optString("commentimglist"));
								comment.setCommentimgwidthlist(replayjson.optString("commentimgwidthlist"));
								comment.setCommenttime(replayjson.optString("commenttime"));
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
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
						commentEditText.setText("");
						commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
						picImageView.setVisibility(View.VISIBLE);
						picImageView.setImageResource(R.drawable.img_bg);
						// Clearing imgString and resetting the thumbnail ends picture mode, so the
						// next tap on the picture button opens the picker again.
						imgString=null;
						System.gc();
				}
				else{
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs after every message, so the list's loading indicators stop on failure as well
			// as on success.
			listView2.stopRefresh();
			listView2.stopLoadMore();
		};
	};
	//显示该贴标题
	private void showposttitle(){
		// The header is inflated without a parent and then added above the comment rows.
		View view=LayoutInflater.from(this).inflate(R.layout.post_detail_head,null);
		TextView posttile=(TextView) view.findViewById(R.id.posttitle);
		TextView posttime=(TextView) view.findViewById(R.id.posttime);
		TextView commentnum=(TextView) view.findViewById(R.id.commentnum);
		posttile.setText(post.getPostTitle());
		posttime.setText(post.getTime());
		commentnum.setText(post.getCommentnum());
		listView2.addHeaderView(view);
	}
	//显示主贴的评论
	private void showpostcomments(){
		adapter=new CommentsAdapter();
		listView2.setAdapter(adapter);
	}
	@Override
	public void onRefresh() {//不可以刷新
		handler.sendMessage(handler.obtainMessage(REPLAY_POST_SUCCESS));
	}
	@Override
	public void onLoadMore() {
		// Passes the current pagenum; the worker thread uses this captured value rather than the
		// field.
		getmoreComments(pagenum);
	}
	//请求新的跟帖
	private void getmoreComments(final int pagenum){
		Runnable runnable=new Runnable() {
			public void run(){
				HttpServer httpServer=new HttpServer();
				String url=GlobalVar.serverTiebaClient+"/getComments?pagenum="+pagenum+"&postid="+postid;
				String result=httpServer.getData(url);
				if(result!=null){
					//返回数据成功
					ArrayList<Comment> moreComments=httpServer.getComments(result);//解析返回的数据
					if(moreComments!=null){
						//数据格式无错
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_MORE_DATA_SUCCESS,moreComments));
					}else{
						handler.sendMessage(handler.obtainMessage(DOWNLOAD_DATA_FAIL));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_DATA_FAIL));
				}
			}
		};
		new Thread(runnable).start();
	}
	/**
	 * 主贴跟帖的adapter
	 */
	private class CommentsAdapter extends BaseAdapter{
	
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view =LayoutInflater.from(getApplicationContext()).inflate(R.layout.comment_item,null);
			ImageView userImageView=(ImageView) view.findViewById(R.id.userimg);
			final TextView username=(TextView) view.findViewById(R.id.username);
			final TextView commenttime=(TextView) view.findViewById(R.id.commenttime);
			TextView floornum=(TextView) view.findViewById(R.id.floornum);
			TextView commentcontentTextView=(TextView) view.findViewById(R.id.commentcontent);
			LinearLayout commentcontainer=(LinearLayout) view.findViewById(R.id.commentcontain);
			TextView replayTextView=(TextView) view.findViewById(R.id.replay);
			LinearLayout subcommentLayout=(LinearLayout) view.findViewById(R.id.subcomments);
			final Comment comment=(Comment) getItem(position);//返回对应position的对象
			username.setText(comment.getCommentusername());//设置用户名
			commenttime.setText(comment.getCommenttime());//设置时间
			// Floor numbers count from 1 by adapter position: the first comment shows 1.
			floornum.setText((position+1)+"");
			commentcontentTextView.setText(textViewImg.txtToface(comment.getCommentcontent()));
			// Only the comment at position 0 has its reply button hidden.
			if(position==0){
				replayTextView.setVisibility(View.INVISIBLE);
			}
			//处理跟帖图片
			if(comment.getCommentimglist()!=null &&!comment.getCommentimglist().equals("") &&!comment.getCommentimglist().equals("null")){
				String[] commentimgarray=comment.getCommentimglist().split(",");
				String[] commentimgheightarray=comment.getCommentimgheightlist().split(",");
				String[] commentimgwidtharray=comment.getCommentimgwidthlist().split(",");
				for(int j=0;j<commentimgarray.length;j++){
					ImageView imageView=new ImageView(getApplicationContext());
					
					if(GlobalVar.deviceWidth-30>Integer.parseInt(commentimgwidtharray[j])){
						Integer.parseInt(commentimgwidtharray[j]);
					}
					else{
						int maxWidth=GlobalVar.deviceWidth-20;
					}
					LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// The last image gets only a top margin of 10; the others get 10 on top and
					// bottom.
					if(j==(commentimgarray.length-1)){
						layoutParams.setMargins(0, 10, 0, 0);
					}
					else{
						layoutParams.setMargins(0, 10, 0, 10 );
					}
					imageView.setLayoutParams(layoutParams);
					imageView.setBackgroundResource(R.color.imgcolor);
					//默认图片
					imageView.setImageResource(R.drawable.icon_picture);
					//不处理图片
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					// Inserting at j+1 places the images in order after the container's first
					// child: the first at index 1, the second at 2.
					commentcontainer.addView(imageView, j+1);
					
					// The full address is serviceip followed by the stored path. Per options, the
					// placeholder shows while loading, on an empty uri and on failure.
					ImageLoader.getInstance().displayImage(GlobalVar.serviceip+commentimgarray[j], imageView, options);
				}
			}
			//处理跟帖的子回复
			for(int i=0;i<comment.getSubcomments().size();i++){
				final Subcomment subcomment=comment.getSubcomments().get(i);
				View subcommentView=createSubcommentView(subcomment,comment.getCommentid(),position);
				subcommentLayout.addView(subcommentView);
			}
			//先区分是评论成还是评论另外一个人
			replayTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentposition=position;
					currentParentcommentId=comment.getCommentid();
					currentReplayname="";
					parentcommentid=comment.getCommentid();
					replayid="";
					sendflag=REPLAY_COMMENT;
					picImageView.setVisibility(View.GONE);
					commentEditText.requestFocus();
					commentEditText.setHint("\ufffd\ufffd\u04b2\u02f5\u04bb\ufffd\ufffd...");
					InputMethodManager inputManager = (InputMethodManager)commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEditText, 0);
				}
			});
			return view;
		}
	}
	// 创建子回复列表
	private View createSubcommentView(final Subcomment subcomment,final String id,final int position) {
		View subcommentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.subcomment_item, null);
		TextView subcommentusername = (TextView)subcommentView.findViewById(R.id.subcommentusername);
		TextView subcommentcontent = (TextView)subcommentView.findViewById(R.id.subcommentcontent);
		TextView subcommenttime = (TextView)subcommentView.findViewById(R.id.subcommenttime);
		subcommentusername.setText(subcomment.getUsername() + " : ");
		// When replayname is empty, the content is shown alone; otherwise it is prefixed with the
		// name it answers. A null replayname would throw here.
		if (subcomment.getReplayname().equals("")) {
			//如果是主贴则不跟"回复xxx"
			subcommentcontent.setText(textViewImg.txtToface(subcomment.getSubcommentcontent()));
		}else {
			subcommentcontent.setText(textViewImg.txtToface(""+subcomment.getReplayname() + " :" + subcomment.getSubcommentcontent()));
		}
		subcommenttime.setText(subcomment.getReplaytime());

		//点击子回复
		subcommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentposition=position;
				currentParentcommentId=id;
				replayid = subcomment.getSendid();
				parentcommentid=id;
				sendflag=REPLAY_SUBCOMMENT;
				picImageView.setVisibility(View.GONE);
				commentEditText.requestFocus();
				commentEditText.setHint(""+subcomment.getUsername());
				currentReplayname=subcomment.getUsername();
				
				InputMethodManager inputManager = (InputMethodManager)commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEditText, 0);
			}
		});
		return subcommentView;
	}
	/****************************************
	 * 
	 * 获取本地图片相关函数
	 * 
	 ****************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so cancelling any of these screens leaves the picture state
		// as it was.
		if (resultCode == RESULT_OK ) {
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
			default:
				break;
			}
		}
	}

	/**
	 * Reads the camera image from the uri set in showPicturePicker and opens the preview.
	 */
	private void pictureTake() {
		flag = 1;
		Intent preIntent = new Intent();
		preIntent.setClass(PostDetailActivity.this, PreImageActivity.class);
		preIntent.putExtra("uri", imageUri);
		startActivityForResult(preIntent, PRE_VIEW);
	}

	/**
	 * The album image's uri comes from the returned intent.
	 */
	private void pictureChose(Intent data) {
		flag = 2;
		originalUri = data.getData();
		Intent preIntent = new Intent();
		preIntent.setClass(PostDetailActivity.this, PreImageActivity.class);
		preIntent.putExtra("uri", originalUri);
		startActivityForResult(preIntent, PRE_VIEW);
	}

	//确认图片
	private void confrimPicture(Intent data) {

		// If flag is still -1, comfrimuri keeps its previous value.
		if (flag == 2) {
			comfrimuri = originalUri;
		} else if (flag == 1) {
			comfrimuri = imageUri;
		}
 
		UploadImageTools uploadImageTools = new UploadImageTools();
		// 把图片转化为传过来的宽高
		Bitmap photo = uploadImageTools.getImgFromUri(comfrimuri, 480, 800, this);

		// A null photo leaves imgString unchanged. The photo is recycled only after both the
		// thumbnail and the Base64 string have been made from it, so that call must stay last.
		if (photo != null) {
			Bitmap smallBitmap = UploadImageTools.zoomBitmap(photo,image_px, image_px);
			picImageView.setImageBitmap(smallBitmap);
			imgString = UploadImageTools.BitmapToBase64Str2(photo);
			photo.recycle();
		}
	}

	private void deletePicture(Intent data) {
		// Clears both the Base64 text and the uri, so the next tap on the picture button opens the
		// picker.
		if (data != null) {
			imgString = null;
			comfrimuri = null;
			picImageView.setImageResource(R.drawable.img_bg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the emoji grid open only closes the grid and returns false instead of leaving.
		// A repeat count of 0 ignores key repeats from a held key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && emojiGridView.getVisibility()==View.VISIBLE){
			emojiGridView.setVisibility(GridView.GONE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
