/*
 * Lets the user write a suggestion with a title, text, emoji and up to three pictures, then posts
 * it to the server. Pictures come from the camera or the album and pass through a preview
 * activity. Each kept picture is shown as a thumbnail in one of three slots and stored as a Base64
 * string in imageStrList, while store_uri and image_num track which slots are filled. Sending
 * posts the text on a worker thread, and the handler receives the reply. If pictures exist, the
 * handler starts one upload thread per picture and closes the screen once every upload reports
 * success. Several listeners share one rule: hide the emoji grid and restore the face button.
 */
package com.example.smartwuhan;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adapter.EmojiAdapter;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;
import com.server.UploadImageTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WriteSuggestionActivity extends ActivityGroup {
	private EditText titleEditText;	
	private EditText editText;
	private GridView emojiGridView;
	private ImageView face,keyboard,sendImageView;
	private LinearLayout pageLinearLayout;
	
	/**
	 * Camera and album codes are 0 and 1, so they match the item indexes of the picker dialog,
	 * whose switch reuses them; PRE_VIEW and PRE_DELETE are the request codes for the preview and
	 * delete activities.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int PRE_VIEW = 2;
	private static final int PRE_DELETE = 3;

	/**
	 * Slots below image_num hold pictures and act as delete buttons, and slot image_num is the add
	 * button while fewer than three pictures are held.
	 */
	private ImageView ig_add[]=new ImageView[MAX_IMAGENUM];//图片选择控件
	private Uri store_uri[]=new Uri[MAX_IMAGENUM];//存储图片的路径
	private int image_px; //imageview图片大小
	private Uri imageUri;//用于摄像头的uri
	private Uri originalUri;//用于图片选择的uri
	/**
	 * Counts filled slots and is also the index of the current add slot; it runs from 0 to 3.
	 */
	private int image_num=0;//图片的数量
	/**
	 * 1 selects imageUri and 2 selects originalUri in the PRE_VIEW step; while it is still -1,
	 * that step passes a null uri on.
	 */
	private int flag=-1;//判断是摄像头还是相册进行图片选择
	
	private String base64Str;//因为图片数目不确定，所以图片信息存到arraylist里面
	private GridView gridView;
	/**
	 * Kept in the same order as the filled slots, so delImage can remove by slot position; its
	 * size decides whether pictures are uploaded and when uploads are complete.
	 */
	private ArrayList<String> imageStrList=new ArrayList<String>(); // 保存所有的图片字符串
    private ProgressDialog dialog;

    /**
     * Counts uploads answered with 1; sendImg resets it and the handler compares it with
     * imageStrList.size().
     */
    private int successCount = 0;
	/**
	 * A compile-time constant, so the array sizes above may refer to it before this line.
	 */
	private final static int MAX_IMAGENUM=3;//设置图片的最大数目为3
	private Drawable dr;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  //去掉Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_writesuggestion);
		SysApplication.getInstance().addActivity(this);
		// 文章内容
		editText = (EditText)findViewById(R.id.articalcontent);
		titleEditText = (EditText)findViewById(R.id.title);
		// 表情
		emojiGridView = (GridView)findViewById(R.id.emoji);
		// Must be set before getemoji runs, since that method hands this field to EmojiAdapter.
		GlobalVar.editText = this.editText;
		face = (ImageView)this.findViewById(R.id.face);
		keyboard = (ImageView)this.findViewById(R.id.keyboard);
		sendImageView = (ImageView)this.findViewById(R.id.send);
		pageLinearLayout = (LinearLayout)this.findViewById(R.id.content);
		
		pageLinearLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the page closes the emoji grid; returning false lets the touch be
				// handled as usual afterwards.
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					emojiGridView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// 标题
		titleEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		titleEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		// 输入内容
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (emojiGridView.getVisibility() == View.VISIBLE) {
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
				
		//直接获得当前Activity引用,对控件进行访问
		ImageView backImageView=(ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		face.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
                // The soft keyboard is hidden before the grid is shown, swapping one input panel
                // for the other.
                InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				keyboard.setVisibility(View.VISIBLE);
				face.setVisibility(View.GONE);
				emojiGridView.setVisibility(View.VISIBLE);
			}
		});
		
		keyboard.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Reverses the face button: closes the grid and asks for the soft keyboard on the
				// content field.
				keyboard.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
				emojiGridView.setVisibility(View.GONE);	
				Context context = editText.getContext();
	    		InputMethodManager inputManager = 
	               (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    		inputManager.showSoftInput(editText, 0);
			}
		});
		
		sendImageView.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				final String title = titleEditText.getText().toString();
				final String content = editText.getText().toString();
				// A title is required; the text may be empty only when at least one picture is
				// attached.
				if (title.equals("")) {
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				} else if (content.equals("") && imageStrList.size() == 0) {
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				} else {
                    // The dialog can be cancelled with the back key but not by touching outside;
                    // the handler dismisses it when a result arrives.
                    dialog = ProgressDialog.show(WriteSuggestionActivity.this, " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", true, true);
                    dialog.setCanceledOnTouchOutside(false);
					Runnable runnable = new Runnable() {
						private List<NameValuePair> paraList;
						private String urlString;

						@Override
						public void run() {
							// Runs off the main thread and reports back only through handler: a
							// reply string as code 100, a null reply as 101.
							HttpServer httpServer = new HttpServer();
							urlString = GlobalVar.serverClient + "addsuggestion";
							paraList = new ArrayList<NameValuePair>();
							NameValuePair companyid = new BasicNameValuePair("companyid", GlobalVar.companyid);
							NameValuePair posttitle = new BasicNameValuePair("posttitle", title);
							NameValuePair postcontent = new BasicNameValuePair("postcontent", content);
							NameValuePair userid = new BasicNameValuePair("userid", GlobalVar.userid);
							paraList.add(companyid);
							paraList.add(posttitle);
							paraList.add(postcontent);
							paraList.add(userid);
							String resultString = httpServer.httppost(urlString, paraList);
							if (resultString != null) {
								handler.sendMessage(handler.obtainMessage(100, resultString));
							} else {
								handler.sendMessage(handler.obtainMessage(101));
							}
						}
					};
					new Thread(runnable).start();
				}				
			}
		});
		
		getemoji(this.getApplicationContext());
		// 获得控件对象以及控件的id	
		initview();	
}
	/**
	 * Builds 52 names with a three-digit index, e.g. i=7 gives emoji_007 and i=23 gives emoji_023,
	 * ending at emoji_051.
	 */
	private void getemoji(Context applicationContext) {
		ArrayList<String> emojiList = new ArrayList<String>();
		for (int i = 0; i < 52; i++) {
			if (i < 10) {
				emojiList.add("emoji_" + "00" + i);
			} else {
				emojiList.add("emoji_" + "0" + i);
			}
		}
		EmojiAdapter adapter = new EmojiAdapter(applicationContext, emojiList, GlobalVar.editText);
		emojiGridView.setAdapter(adapter);
	}

	//用httppost把Base64String发送到服务器上
	private void sendImg(final String id) {
		// Reset so the handler counts only this round of uploads.
		successCount = 0;
		for (int i = 0; i < imageStrList.size(); i++) {
			// One thread is started per picture, all at once, so replies can arrive in any order;
			// j copies i because the inner class needs a final value.
			final int j = i;
			Runnable runnable = new Runnable() {
				private List<NameValuePair> paraList;
				private String urlString;
				@Override
				public void run() {
					HttpServer httpServer = new HttpServer();
					urlString = GlobalVar.serverTiebaClient + "addPostImg";
					paraList = new ArrayList<NameValuePair>();
					NameValuePair imgstring = new BasicNameValuePair("imgstring", imageStrList.get(j));
					// id is the reply string from the text post, passed in by the handler.
					NameValuePair idP = new BasicNameValuePair("id", id);
					NameValuePair type = new BasicNameValuePair("type", "jpg");
					paraList.add(imgstring);
					paraList.add(idP);
					paraList.add(type);
					String resultString = httpServer.httppost(urlString, paraList);
					// Only an all-digit reply is parsed and sent as code 102; any other reply goes
					// out as code 101.
					if (resultString == null || !resultString.matches("\\d+")) {
						handler.sendMessage(handler.obtainMessage(101));
					} else {
						int result = Integer.parseInt(resultString);
						handler.sendMessage(handler.obtainMessage(102, result));
					}
				}		
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so it is bound to
	 * that thread's looper and can touch views and dialog. The message codes are 100 for a post
	 * reply string, 101 for a missing, empty or non-numeric reply, and 102 for an image upload
	 * result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A reply longer than 10 characters counts as a successful post and becomes the id for
			// picture uploads; a shorter one shows a toast and keeps the screen open. For example,
			// with two pictures a long reply starts two uploads and the dialog stays up.
			if (msg.what == 100) {
				String resultString = (String)(msg.obj);
				if (resultString.length() > 10) {
					if (imageStrList.size() == 0) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0373\u0279\ufffd", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						sendImg(resultString);
					}
				} else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 101) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 102) {
				// Result 1 counts one finished upload, and the screen closes when the count
				// reaches the number of pictures, e.g. on the third 1 for three pictures. Result 0
				// dismisses the dialog, and other values are ignored.
				int result = (Integer)(msg.obj);
				if (result == 1) {
					successCount ++;
					if (successCount == imageStrList.size()) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0373\u0279\ufffd", Toast.LENGTH_SHORT).show();
						finish();
					}
				} else if (result == 0) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
	};


	/**
	 *初始化控件，注册监听
	 */
	private void initview() {		
		
		// Tags hold each slot's index, which ImageDeleteListener reads to know which picture was
		// tapped.
		ig_add[0]=(ImageView)findViewById(R.id.ig_add0);
		ig_add[0].setTag(0);
		ig_add[1]=(ImageView)findViewById(R.id.ig_add1);
		ig_add[1].setTag(1);
		ig_add[2]=(ImageView)findViewById(R.id.ig_add2);
		ig_add[2].setTag(2);
		//将65dp转化成手机的像素大小，作为缩略图的尺寸
		image_px=Dp2Px(this,65);
		
		// Only the current add slot, slot 0 at start, gets a click listener here; later slots get
		// one as pictures are added.
		ig_add[image_num].setOnClickListener(new ImageAddListener());
		for(int i=0;i<MAX_IMAGENUM;i++)
		{
			store_uri[i]=null;
		}
	}
	
	private class ImageAddListener implements OnClickListener{
		@Override
		public void onClick(View v) {	
			// Closes the emoji grid before opening the camera-or-album dialog.
			if (emojiGridView.getVisibility() == View.VISIBLE) {
				keyboard.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
				emojiGridView.setVisibility(View.GONE);
			}
			showPicturePicker(WriteSuggestionActivity.this);
		}		
	}
	
	public int Dp2Px(Context context,float dp)
	{
		// Rounds to the nearest pixel: at density 2.0, 65dp gives 130.5 and becomes 130; at 1.5 it
		// gives 97.5 + 0.5 = 98.
		final float scale=context.getResources().getDisplayMetrics().density;
		return (int)(dp*scale+0.5f);
	}
	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the slots and lists stay unchanged.
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			case TAKE_PICTURE://摄像头方式的uri处理，调用预览图片
				// The camera wrote its picture to imageUri, which showPicturePicker set before
				// launching it.
				flag=1;
				Intent intent1=new Intent();
				intent1.setClass(this, PreImageActivity.class);
				intent1.putExtra("uri", imageUri);
				startActivityForResult(intent1,PRE_VIEW);
				break;
			case CHOOSE_PICTURE://相册方式的uri处理，调用预览图片
				flag=2;
				// The album returns the chosen picture's uri in the result intent.
				originalUri=data.getData();
				Intent intent2=new Intent();
				intent2.setClass(this, PreImageActivity.class);
				intent2.putExtra("uri", originalUri);
				startActivityForResult(intent2,PRE_VIEW);
				break;
			case PRE_VIEW://得到PreImage预览返回的图片，将图片数据转为Bitmap进行显示，还有图片数据转成Base64字节码方便后期上传
				getContentResolver();
				Uri origin_uri=null;
				// The source uri comes from the field set in the earlier step, chosen by flag.
				if(flag==2)
				{
					origin_uri=originalUri;
				}
				else if(flag==1)
				{
					origin_uri	=imageUri;
				}
				UploadImageTools imageTools=new UploadImageTools();
				//从uri获得图片信息
				Bitmap bm=imageTools.getImgFromUri(origin_uri, 480, 800, this);
				
				if(bm!=null)
				{
					// The thumbnail and the Base64 string are both made from bm before it is
					// recycled, since a recycled bitmap can no longer be drawn or compressed.
					Bitmap temp=UploadImageTools.zoomBitmap(bm, image_px, image_px);
					//将图片对象转成Base64字符串，为后期上传做准备
					base64Str = UploadImageTools.BitmapToBase64Str2(bm);
					imageStrList.add(base64Str);
					//将图片放入到imageview中
					ig_add[image_num].setImageBitmap(temp);
					store_uri[image_num]=origin_uri;
					bm.recycle();
				}
				// Once an image is read, the current slot turns into a delete button. The next slot
				// is shown and becomes the add button, except after slot 2, which is the last one.
				if(bm!=null&&image_num<MAX_IMAGENUM)
				{
					// Example: with image_num 0, slot 0 becomes a delete button, slot 1 appears as
					// the add button and image_num becomes 1. At image_num 2 no slot follows, so
					// after the increment to 3 no add button remains.
					ig_add[image_num].setOnClickListener(new ImageDeleteListener());
					if(image_num!=2)
					{
						ig_add[image_num+1].setVisibility(View.VISIBLE);
						ig_add[image_num+1].setOnClickListener(new ImageAddListener());
					}	
					image_num++;	
				}						
				break;
			case PRE_DELETE://如果点击了删除图标，则调用删除用的activity
				if(data!=null)
				{
					// The position is read under the key "positon", the same key
					// ImageDeleteListener sends, with -1 if it is absent.
					int position=data.getIntExtra("positon", -1);
					data.getData();
					delImage(position);
				}
				break;
			}
		}
	}
	
	/**
	 * 设置显示图片，上传或删除之后对imageView的位置进行一位
	 */
	private void sUritoView()
	{
		UploadImageTools imageTools=new UploadImageTools();
		getContentResolver();
		// Each filled slot is decoded again from its stored uri, because delImage shifts only the
		// uris and not the images shown.
		for(int i=0;i<image_num;i++)
		{
			Bitmap bm=imageTools.getImgFromUri(store_uri[i], 480, 800, this);
			if(bm!=null)
			{
				Bitmap temp=UploadImageTools.zoomBitmap(bm, image_px, image_px);
				bm.recycle();
				ig_add[i].setImageBitmap(temp);
			}
		}
		// The slot after the add slot is hidden, and slot image_num turns back into the add
		// button. For example, after deleting one of two pictures, image_num is 1, slot 0 is
		// redrawn, slot 1 shows the add image and slot 2 is hidden.
		if(image_num+1<MAX_IMAGENUM)
			ig_add[image_num+1].setVisibility(View.INVISIBLE);
		ig_add[image_num].setImageResource(R.drawable.add_img_bg);
		ig_add[image_num].setOnClickListener(new ImageAddListener());

	}
	
	private void delImage(int position)
	{
		// imageStrList and store_uri shift together, so the string at index i still belongs to
		// slot i. For example, with three pictures and position 0, the uris at 1 and 2 move to 0
		// and 1, and image_num becomes 2.
		imageStrList.remove(position);
		store_uri[position]=null;
		for(int i=position;i<image_num-1;i++)
		{
			store_uri[i]=store_uri[i+1];
		}
		image_num=image_num-1;
		sUritoView();
	}
	
	
	public void showPicturePicker(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u037c\u01ac\ufffd\ufffd\u0534");
		builder.setNegativeButton("\u0221\ufffd\ufffd", null);
		builder.setItems(new String[] { "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case TAKE_PICTURE:
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to image.jpg in external storage, and each capture
							// reuses that file; imageUri keeps its location for the result step.
							imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(openCameraIntent, TAKE_PICTURE);
							break;
						case CHOOSE_PICTURE:
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							// Any image type is accepted from the album.
							openAlbumIntent.setType("image/*");
							//结果在onActivityResult()中处理
							startActivityForResult(openAlbumIntent,CHOOSE_PICTURE);
							break;
						}
					}
				});
		builder.create().show();
	}

	private class ImageDeleteListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The slot index comes from the tag set in initview, and the position is sent under
			// "positon", the key onActivityResult reads back.
			int position=(Integer) v.getTag();
			Uri storeUri=store_uri[position];	
			
			Intent intent1=new Intent();
			intent1.setClass(WriteSuggestionActivity.this, DelImageActivity.class);
			intent1.putExtra("uri", storeUri);	
			intent1.putExtra("positon",position);
			startActivityForResult(intent1,PRE_DELETE);			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
	    // While the emoji grid is open, a back press only closes it, and super is skipped so the
	    // default back handling does not run for that press. Repeats and other keys go to super.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && emojiGridView.getVisibility() == View.VISIBLE) {  
			keyboard.setVisibility(View.GONE);
			face.setVisibility(View.VISIBLE);
			emojiGridView.setVisibility(View.GONE);  
	        return false;  
	    } else {
	        return super.onKeyDown(keyCode, event);  
		}
	}
	
}
