/*
 * Lets the user compose a post with a title, body text, emoji and up to three pictures, then
 * uploads it in two stages. Pictures come from the camera or gallery and pass through a preview
 * screen. Each is kept both as a base64 string in imageStrList and as a URI in store_uri, with
 * image_num counting filled slots. Sending posts the text on a background thread; on a success
 * reply the handler starts one upload thread per picture, using the reply as the post id, and
 * closes once every picture is acknowledged. The face and keyboard icons swap the emoji grid and
 * soft keyboard, and most other touches close the grid.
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
import android.os.Message;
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

public class WriteArticalActivity extends ActivityGroup
{
	private EditText editText;
	private EditText titleEditText;
	private GridView gridView;
	
	private GridView emojiGridView;
	private ImageView face;
	private ImageView keyboard;
	
	private ImageView sendImageView;
	private LinearLayout pageLinearLayout;
	
	/**
	 * Request codes for startActivityForResult; TAKE_PICTURE and CHOOSE_PICTURE also equal the
	 * item indexes of the picker dialog, so its switch uses them directly.
	 */
	private final static int CHOOSE_PICTURE = 1;
	private final static int TAKE_PICTURE = 0;
	private final static int PRE_VIEW = 2;
	private final static int PRE_DELETE = 3;
	
	/**
	 * imageUri is the file the camera writes into, originalUri the gallery pick; flag tells the
	 * PRE_VIEW step which one to decode.
	 */
	private Uri imageUri;
	private Uri originalUri;
	
	/**
	 * Index i of ig_add, store_uri and imageStrList describes the same picture; slots below
	 * image_num are filled, and slot image_num acts as the add button.
	 */
	private ImageView[] ig_add = new ImageView[MAX_IMAGENUM];
	private Uri[] store_uri = new Uri[MAX_IMAGENUM];
	private int image_num = 0;
	private static final int MAX_IMAGENUM = 3;
	private int image_px;
	/**
	 * Stays -1 until a source is picked; 1 means camera, 2 means gallery.
	 */
	private int flag = -1;
	
	private Drawable dr;
	
	private ArrayList<String> imageStrList = new ArrayList<String>();
	private String base64Str;
	
	private ProgressDialog dialog;
	/**
	 * Counts image uploads that replied 1; it is reset in sendImg and incremented only in
	 * handleMessage, both on the main thread.
	 */
	private int successCount = 0;
	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may touch views;
	 * 100 carries the post reply, 101 means no usable reply, 102 carries one image result.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 100)
			{
				String resultString = (String) msg.obj;
				// A reply longer than 10 characters counts as success and is passed to sendImg as
				// the new post's id; anything shorter just closes the dialog.
				if(resultString.length() > 10)
				{
					// 没有图片时，不进行图片上传操作
					if(imageStrList.size() == 0)
					{
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0373\u0279\ufffd", Toast.LENGTH_SHORT).show();
						finish();
					}
					else sendImg(resultString);
				}
				else 
				{
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what == 101)
			{
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 102)
			{
				int result = (Integer)msg.obj;
				if(result == 1) 
				{
					successCount++;
					// The activity closes only after every picture is acknowledged; with two
					// pictures, the second reply of 1 brings the count to 2 and finishes.
					if(successCount == imageStrList.size())
					{
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0373\u0279\ufffd", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				else if(result == 0)
				{
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_writeartical);
		
		SysApplication.getInstance().addActivity(this); 
		
		editText = (EditText) findViewById(R.id.articalcontent);
		titleEditText = (EditText) findViewById(R.id.title);
		emojiGridView = (GridView) findViewById(R.id.emoji);
		// Must be set before getemoji at the end of onCreate, which hands this static field to
		// EmojiAdapter as the box emoji are inserted into.
		GlobalVar.editText = editText;
		
		face = (ImageView) findViewById(R.id.face);
		keyboard = (ImageView) findViewById(R.id.keyboard);
		
		sendImageView = (ImageView) findViewById(R.id.send);
		pageLinearLayout = (LinearLayout) findViewById(R.id.content);
		// Touching the page closes the emoji grid; returning false lets the touch carry on to
		// normal handling.
		pageLinearLayout.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(emojiGridView.getVisibility() == View.VISIBLE)
				{
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					
					emojiGridView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		// The focus and click listeners on both text boxes repeat the same grid-closing step, so
		// the grid never stays open while the user types.
		titleEditText.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(emojiGridView.getVisibility() == View.VISIBLE)
				{
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		
		// 标题栏触发
		titleEditText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if(emojiGridView.getVisibility() == View.VISIBLE)
				{
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(emojiGridView.getVisibility() == View.VISIBLE)
				{
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		
		// 内容栏触发
		editText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if(emojiGridView.getVisibility() == View.VISIBLE)
				{
					keyboard.setVisibility(View.GONE);
					face.setVisibility(View.VISIBLE);
					
					emojiGridView.setVisibility(View.GONE);
				}
			}
		});
		
		// 返回按钮
		ImageView backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		// 表情按钮
		face.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Hides the soft keyboard first so it does not cover the emoji grid about to be
				// shown.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
				keyboard.setVisibility(View.VISIBLE);
				face.setVisibility(View.GONE);
				
				emojiGridView.setVisibility(View.VISIBLE);
			}
		});
		
		// 键盘按钮
		keyboard.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				keyboard.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
				
				emojiGridView.setVisibility(View.GONE);
				
				// Reverses the face button: grid hidden, keyboard icon swapped back, soft input
				// shown for the body box.
				InputMethodManager inputManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(editText,0);	
			}
			
		});
		
		// 发送按钮
		sendImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//获取帖子标题
				final String title = titleEditText.getText().toString();
				final String content = editText.getText().toString();
				
				// 判断是否为空，不应该为空
				if(title.equals(""))
				{
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
				else if(content.equals("") && imageStrList.size() == 0)
				{
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Reached only with a title and either body text or at least one picture; the
					// dialog can be cancelled by the back key but not by touching outside it.
					dialog = ProgressDialog.show(WriteArticalActivity.this, " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", true, true);
					dialog.setCanceledOnTouchOutside(false);
					
					
					Runnable runnable = new Runnable()
					{

						@Override
						public void run() 
						{
							// Runs off the main thread; a non-null reply goes back as message 100
							// and null as 101.
							HttpServer httpServer = new HttpServer();
							final String urlString = GlobalVar.serverTiebaClient + "addpost";
							List<NameValuePair> paraList = new ArrayList<NameValuePair>();
							final BasicNameValuePair companyValuePair = new BasicNameValuePair("companyid", GlobalVar.companyid);
							final BasicNameValuePair titleValuePair = new BasicNameValuePair("posttitle", title);					
							final BasicNameValuePair contentValuePair = new BasicNameValuePair("postcontent", content);
							final BasicNameValuePair useridValuePair = new BasicNameValuePair("userid", GlobalVar.userid);
							
							paraList.add(companyValuePair);
							paraList.add(titleValuePair);
							paraList.add(contentValuePair);
							paraList.add(useridValuePair);
							
							String resultString = httpServer.httppost(urlString, paraList);
							
							if(resultString != null) handler.sendMessage(handler.obtainMessage(100, resultString));
							else handler.sendMessage(handler.obtainMessage(101));
							
						}
					};
					new Thread(runnable).start();

				}
			}
		});

		// Listener setup comes first; getemoji relies on GlobalVar.editText assigned above, and
		// initview wires the picture slots.
		getemoji(getApplicationContext());
		initview();
	}
	
	private void getemoji(Context context) 
	{
		ArrayList<String> emojiList = new ArrayList<String>();
		// Builds 52 resource names with a three-digit suffix, e.g. i = 7 gives emoji_007 and i =
		// 23 gives emoji_023.
		for(int i = 0; i < 52; i++)
		{
			if(i < 10){
				emojiList.add("emoji_00" + i);
			}else{
				emojiList.add("emoji_0" + i);
			}
		}
		EmojiAdapter adapter = new EmojiAdapter(context, emojiList,GlobalVar.editText);
		emojiGridView.setAdapter(adapter);
	}
	
	/**
	 * Starts one thread per stored picture, all tagged with the post id; their replies arrive at
	 * the handler in any order.
	 */
	private void sendImg(final String id)
	{
		successCount = 0;
		for(int i = 0; i < imageStrList.size(); i++)
		{
			// The anonymous Runnable needs a final copy of the loop index to pick its own list
			// entry.
			final int j = i;
			Runnable runnable = new Runnable() 
			{
				
				@Override
				public void run() 
				{
					HttpServer httpServer = new HttpServer();
					final String urlString = GlobalVar.serverTiebaClient + "addPostImg";
					List<NameValuePair> paraList = new ArrayList<NameValuePair>();
					
					final BasicNameValuePair imageValuePair = new BasicNameValuePair("imgstring", imageStrList.get(j));
					final BasicNameValuePair postidValuePair = new BasicNameValuePair("id", id);	
					final BasicNameValuePair typeValuePair = new BasicNameValuePair("type", "jpg");
					
					paraList.add(imageValuePair);
					paraList.add(postidValuePair);
					paraList.add(typeValuePair);
					
					String resultString = httpServer.httppost(urlString, paraList);
					
					// A null or empty reply is reported as 101; otherwise the reply is parsed and
					// sent as the integer result of message 102.
					if(resultString != null && !resultString.equals("")) 
					{
						int result = Integer.parseInt(resultString);
						handler.sendMessage(handler.obtainMessage(102, result));
					}
					else handler.sendMessage(handler.obtainMessage(101));
					
				}
			};
			new Thread(runnable).start();
		}
	}
	
	private void initview()
	{
		// The tags record each slot's index, read back by ImageDeleteListener to find which
		// picture was tapped.
		ig_add[0] = (ImageView) findViewById(R.id.ig_add0);
		ig_add[0].setTag(0);
		ig_add[1] = (ImageView) findViewById(R.id.ig_add1);
		ig_add[1].setTag(1);
		ig_add[2] = (ImageView) findViewById(R.id.ig_add2);
		ig_add[2].setTag(2);
		
		// Thumbnail edge in pixels; at density 2.0, 65 dp gives 65 * 2 + 0.5 = 130.5, truncated to
		// 130.
		image_px = Dp2Px(this, 65);
		// image_num is 0 here, so only the first slot starts as an add button.
		ig_add[image_num].setOnClickListener(new ImageAddListener());
		for (int i = 0; i < MAX_IMAGENUM; i++) {
			store_uri[i] = null;
		}
	}
	
	/**
	 * Converts dp to pixels by the screen density and rounds to the nearest whole pixel by adding
	 * 0.5 before truncating.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
		super.onActivityResult(requestCode, resultCode, data);  
		// Cancelled or failed results are ignored, so a backed-out camera or gallery leaves all
		// slots unchanged.
		if (resultCode == RESULT_OK) 
		{  
			switch (requestCode) 
			{
			// 如果是照相
			case TAKE_PICTURE:
				// The camera wrote into imageUri, so the preview is given that URI rather than the
				// returned intent.
				flag = 1;
				Intent preIntent = new Intent();
				preIntent.setClass(this, PreImageActivity.class);
				preIntent.putExtra("uri", imageUri);
				startActivityForResult(preIntent, PRE_VIEW);
				
				break;
			// 如果是相册选择
			case CHOOSE_PICTURE:
				flag = 2;
				originalUri = data.getData();
				Intent preIntent2 = new Intent();
				preIntent2.setClass(this, PreImageActivity.class);
				preIntent2.putExtra("uri", originalUri);
				startActivityForResult(preIntent2, PRE_VIEW);
				break; 
			case PRE_VIEW:
				// The preview has returned; flag chooses the URI that was shown, and the picture
				// is decoded with 480 and 800 as size arguments.
				getContentResolver();
				Uri uri = null;
				if (flag == 2) {
					uri = originalUri;
				} else if (flag == 1) {
					uri = imageUri;
				}
				UploadImageTools imageTools = new UploadImageTools();
				Bitmap originalBitmap = imageTools.getImgFromUri(uri, 480, 800,
						this);
				if (originalBitmap != null) {
					Bitmap smallBitmap = UploadImageTools.zoomBitmap(
							originalBitmap, image_px, image_px);
					// Both the thumbnail and the base64 string are taken from the decoded bitmap
					// before it is recycled.
					base64Str = UploadImageTools
							.BitmapToBase64Str2(originalBitmap);
					imageStrList.add(base64Str);

					ig_add[image_num].setImageBitmap(smallBitmap);
					store_uri[image_num] = uri;
					originalBitmap.recycle();
				}
				// Turns the filled slot into a delete button and, unless it was the last, reveals
				// the next slot as the add button; e.g. filling slot 1 reveals slot 2, while
				// filling slot 2 leaves image_num at 3 with no add button.
				if (originalBitmap != null && image_num < MAX_IMAGENUM) {
					ig_add[image_num].setOnClickListener(new ImageDeleteListener());
					if (image_num != MAX_IMAGENUM - 1) {
						ig_add[image_num + 1].setVisibility(ImageView.VISIBLE);
						ig_add[image_num + 1].setOnClickListener(new ImageAddListener());
					}
					image_num++;
				}
				break;
			case PRE_DELETE:
				// Acts only when an intent comes back; the slot index is read from its "positon"
				// extra, with -1 as the default.
				if (data != null) {
					int positon = data.getIntExtra("positon", -1);
					data.getData();
					delImage(positon);
				}
				break;
			default:
				break; 
			}  
		} 
	}
	
	/**
	 * Redraws every filled slot from its stored URI, then resets slot image_num to the add picture
	 * and listener and hides the slot after it.
	 */
	private void sUritoView()
	{
		UploadImageTools imageTools = new UploadImageTools();
		getContentResolver();
		Bitmap originalBitmap;
		for(int i = 0; i < image_num; i++)
		{
			originalBitmap = imageTools.getImgFromUri(store_uri[i], 480, 800, this);
			if(originalBitmap != null)
			{
				Bitmap smallBitmap = UploadImageTools.zoomBitmap(originalBitmap, image_px, image_px);
				originalBitmap.recycle();
				ig_add[i].setImageBitmap(smallBitmap);
			}
		}
		// Hides the slot after the new add button; when image_num + 1 reaches MAX_IMAGENUM there
		// is none to hide.
		if(image_num + 1 < MAX_IMAGENUM) ig_add[image_num + 1].setVisibility(ImageView.INVISIBLE);
		ig_add[image_num].setImageResource(R.drawable.add_img_bg);
		ig_add[image_num].setOnClickListener(new ImageAddListener());
	}
	
	/**
	 * Drops the picture and shifts later URIs down; e.g. with three pictures, deleting 0 moves
	 * slots 1 and 2 to 0 and 1, image_num becomes 2, and sUritoView turns slot 2 into the add
	 * button.
	 */
	private void delImage(int positon)
	{
		imageStrList.remove(positon);
		store_uri[positon]  = null;
		for(int i = positon; i < image_num - 1; i++)
		{
			store_uri[i] = store_uri[i + 1];
		}
		image_num = image_num - 1;
		sUritoView();
		
	}
	
	/**
	 * Offers camera or gallery; the chosen item index is matched against the request-code
	 * constants to start the right activity.
	 */
	public void showPicturePicker(Context context) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u037c\u01ac\ufffd\ufffd\u0534");
		builder.setNegativeButton("\u0221\ufffd\ufffd", null);
		builder.setItems(new String[] { "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd" }, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which) 
				{
					// 相机拍摄  
					case TAKE_PICTURE:  
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// A timestamped file in external storage is passed as EXTRA_OUTPUT so the
						// camera saves its full picture there.
						imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image" + System.currentTimeMillis() + ".jpg"));
						// 指定存储路径，这样就可以保存原图了  
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
						startActivityForResult(openCameraIntent, TAKE_PICTURE);  
						break;  
					// 相册选择图片  
					case CHOOSE_PICTURE:  
						Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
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
	
	/**
	 * Closes the emoji grid if open, then shows the camera or gallery picker.
	 */
	private class ImageAddListener implements android.view.View.OnClickListener 
	{

		public void onClick(View v) 
		{
			if(emojiGridView.getVisibility() == View.VISIBLE)
			{
				keyboard.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
				
				emojiGridView.setVisibility(View.GONE);
			}
			showPicturePicker(WriteArticalActivity.this);
		}
	}
	
	/**
	 * Reads the slot index from the view's tag and opens DelImageActivity with that slot's URI;
	 * the answer returns through PRE_DELETE.
	 */
	private class ImageDeleteListener implements android.view.View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			int positon = (Integer) v.getTag();
			Uri uri = store_uri[positon];
			Intent delIntent = new Intent();
			delIntent.setClass(WriteArticalActivity.this, DelImageActivity.class);
			delIntent.putExtra("uri", uri);
			delIntent.putExtra("positon", positon);
			startActivityForResult(delIntent, PRE_DELETE);
		}
			
		
	}
	
	/**
	 * A first back press while the emoji grid is open only closes the grid and returns false
	 * without calling the superclass; every other key event goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ 
		boolean ret=false;
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			if(emojiGridView.getVisibility() == View.VISIBLE)
			{
				keyboard.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
				
				emojiGridView.setVisibility(View.GONE);
			}
			else 
			{
				ret=super.onKeyDown(keyCode, event);
			}
		}
		else ret=super.onKeyDown(keyCode, event);
		return ret;
	}
	
}
