/*
 * Screen for writing a reply that holds text plus at most three pictures, taken with the camera or
 * picked from the gallery, and posts them. Tapping an image slot opens showPicturePicker;
 * onActivityResult then sends the picture to PreImageActivity, and on return (PRE_VIEW) stores a
 * thumbnail in the slot, a Base64 string in imageStrList and the URI in store_uri before advancing
 * image_num. Send posts the text on a worker thread, and handler, on the main thread, treats a
 * long enough reply as the new post id and hands it to sendImg, which uploads each picture on its
 * own thread and finishes once every upload reports success. Deleting goes through
 * DelImageActivity, whose returned position drives delImage and a redraw in sUritoView.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;
import com.server.UploadImageTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplayActivity extends ActivityGroup {
	
	private ImageView sendImageView;
	private ImageView face;
	private ImageView keyboard;
	private EditText editText;
	private GridView gridView;
	private PopupWindow pop;
	private ProgressDialog dialog;
	private String base64Str;
	/**
	 * Gets one entry, the editor's cursor offset followed by "_", each time a picture is accepted
	 * in PRE_VIEW, and loses the entry at the same position in PRE_DELETE, so its order follows
	 * imageStrList.
	 */
	private ArrayList<String> cursoList = new ArrayList<String>();// 存放图片在编辑框光标

	private static final int CHOOSE_PICTURE = 1;//选择相册
	private static final int TAKE_PICTURE = 0;//相机拍照
	private static final int PRE_VIEW = 2;//预览图片
	private static final int PRE_DELETE = 3;//删除图片
	private static final int MAX_IMAGENUM = 3;//最多图片个数
	private final static int SCALE = 5;//照片缩小比例
	
	/**
	 * Slot views, their picture URIs and image_num work together: slots 0 to image_num-1 hold
	 * pictures, slot image_num is the add button while image_num is below MAX_IMAGENUM, and flag
	 * (1 camera, 2 gallery) tells PRE_VIEW which URI to read.
	 */
	private ImageView ig_add[] = new ImageView[MAX_IMAGENUM];
	private Uri store_uri[] = new Uri[MAX_IMAGENUM];
	private Drawable dr;
	private int image_num = 0;
	private int image_px;
	private int flag=-1;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replay);
		SysApplication.getInstance().addActivity(this);
		
		editText=(EditText)findViewById(R.id.articalcontent);
		GlobalVar.editText=editText;
		face=(ImageView) findViewById(R.id.face);
		keyboard=(ImageView) findViewById(R.id.keyboard);
		sendImageView=(ImageView) findViewById(R.id.send);
		createPop();
		ImageView back=(ImageView) findViewById(R.id.back);
		
		//getIntent()返回这个activity是被哪个发的信息
		String sender = getIntent().getStringExtra("sender");
		// Only when replying to a person is the hint set to include that sender's name.
		if(sender!=null){
			editText.setHint("\ufffd\u0638\ufffd  " + sender);
		}
		
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		face.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.showAsDropDown(v);
			}
		});
		
		sendImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Nothing is sent when the text is empty and no picture is attached.
				if(content.equals("") && imageStrList.size()==0){
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
				}
				else {
					String sContent = content;
					// One "[image]" marker is appended per attached picture, e.g. "hi" with two
					// pictures becomes "hi[image][image]".
					for(int i=0;i< imageStrList.size();i++){
						sContent += "[image]";
					}
					final String sc = sContent;
					dialog = ProgressDialog.show(ReplayActivity.this, " \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", true, true);
					// The post runs off the UI thread; its outcome reaches handler as code 100
					// with the reply text, or 101 when httppost returned null.
					Runnable runnable = new Runnable() {					
						@Override
						public void run() {
							HttpServer httpServer = new HttpServer();
							String urlString = GlobalVar.serviceip+"client/sendInteractive";
							List<NameValuePair> paraList = new ArrayList<NameValuePair>();
							
							NameValuePair articalidParam = new BasicNameValuePair("articalid", getIntent().getStringExtra("articalid"));
							
							String commentid = getIntent().getStringExtra("commentid");
							NameValuePair parentidParam;
							// Without a commentid extra a fixed parentid constant is sent, and
							// without a sender extra the receiver becomes "articals".
							if(commentid==null){
								parentidParam = new BasicNameValuePair("parentid", "00000000-0000-0000-0000-000000000000");
							}else{
								parentidParam = new BasicNameValuePair("parentid", commentid);
							}
							NameValuePair senderParam = new BasicNameValuePair("sender", GlobalVar.username);
							String receiver = getIntent().getStringExtra("sender");
							NameValuePair receiverParam;
							if(receiver==null){
								receiverParam = new BasicNameValuePair("receiver", "articals");
							}else{
								receiverParam = new BasicNameValuePair("receiver", receiver);
							}
							NameValuePair contentParam = new BasicNameValuePair("content", sc);
							paraList.add(articalidParam);
							paraList.add(parentidParam);
							paraList.add(senderParam);
							paraList.add(receiverParam);
							paraList.add(contentParam);
							
							String resultString = httpServer.httppost(urlString, paraList);
							if(resultString!=null){
								handler.sendMessage(handler.obtainMessage(100,resultString));
							}else {
								handler.sendMessage(handler.obtainMessage(101));
							}					
						}
					};
					new Thread(runnable).start();
				}
				
			}
		});
		
		initview();
	}
	
	/**
	 * Counts upload replies equal to 1 for the current send; handler compares it with
	 * imageStrList.size() to know when all are done.
	 */
	private int successCount = 0;
	private void sendImg(final String id){
		// Reset per send so counts from an earlier attempt do not count toward this one.
		successCount = 0;
		int i=0;
		while (i < imageStrList.size()) {
			// Copied into a final local so each thread uploads its own list entry; every upload
			// carries the post id returned by the text post.
			final int index = i;
			Runnable runnable = new Runnable() {					
				@Override
				public void run() {
					HttpServer httpServer = new HttpServer();
					String urlString = GlobalVar.serviceip+"client/sendInteractiveImgs";
					List<NameValuePair> paraList = new ArrayList<NameValuePair>();
					
					NameValuePair imgstringParam = new BasicNameValuePair("imgstring", imageStrList.get(index));
					NameValuePair idParam = new BasicNameValuePair("id", id);
					NameValuePair typeParam = new BasicNameValuePair("type", "png");
					
					paraList.add(imgstringParam);
					paraList.add(idParam);
					paraList.add(typeParam);
					
					String resultString = httpServer.httppost(urlString, paraList);
					// A non-empty reply is parsed as an integer and delivered as code 102; an
					// empty or null reply is reported as a general failure with 101.
					if(resultString!=null && !resultString.equals("")){
						
						int result = Integer.parseInt(resultString);
						handler.sendMessage(handler.obtainMessage(102,result));
					}else {
						handler.sendMessage(handler.obtainMessage(101));
					}					
				}
			};
			new Thread(runnable).start();
			
			i++;
		}
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch the dialog
	 * and views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==100){
				
				
				String id = (String)msg.obj;
				// A reply longer than 10 characters is taken as the new post's id; without
				// pictures the screen closes at once, otherwise the picture uploads start.
				if(id.length()>10){
					if(imageStrList.size()==0){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0373\u0279\ufffd", Toast.LENGTH_SHORT).show();
						finish();
					}else {
						sendImg(id);
					}	
				}else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}				
			}else if(msg.what==101){
				
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}else if(msg.what==102){
				int result = (Integer)msg.obj;
				// Upload results of 1 accumulate until they equal the picture count; a 0 stops
				// with an error message and other values are ignored.
				if(result == 1){
					successCount++;
					if(successCount==imageStrList.size()){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0373\u0279\ufffd", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else if(result == 0){
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	
	/**
	 * Runs EmojiGalleryActivity inside this ActivityGroup through its LocalActivityManager and
	 * puts that activity's window view into a popup shown under the face button.
	 */
	private void createPop(){
		Intent intent=new Intent(ReplayActivity.this, EmojiGalleryActivity.class);
		//将另一个activity直接显示到popupwindow
		View v=getLocalActivityManager().startActivity("page", intent).getDecorView();
		// 创建一个PopuWidow对象
		pop = new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);
		// PopupWindow only dismisses on outside touches when it has a background, hence the empty
		// BitmapDrawable.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置允许在外点击消失
		pop.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		pop.setFocusable(true);
	}
	
	/**
	 * Makes slot 0 the add button, gives each slot its index as tag for ImageDeleteListener, and
	 * sizes thumbnails at 65 dp.
	 */
	private void initview() {

		// 设置默认第一个图片加好按钮
		dr = getResources().getDrawable(R.drawable.pic_add_btn_selected);
		ig_add[0] = (ImageView) findViewById(R.id.ig_add0);
		ig_add[0].setTag(0);

		ig_add[1] = (ImageView) findViewById(R.id.ig_add1);
		ig_add[1].setTag(1);

		ig_add[2] = (ImageView) findViewById(R.id.ig_add2);
		ig_add[2].setTag(2);
		
		ig_add[image_num].setImageDrawable(dr);
		image_px = Dp2Px(this, 65);
		ig_add[image_num].setOnClickListener(new ImageAddListener());

		// 初始化Uri
		for (int i = 0; i < MAX_IMAGENUM; i++) {
			store_uri[i] = null;
		}
	}

	
	/**
	 * dp值转为px值
	 * */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 65 dp gives
		// 97.5 + 0.5 = 98 px.
		return (int) (dp * scale + 0.5f);
	}
	
	private Uri imageUri;	//照相Uri
	private Uri originalUri;//相册选取URI
	private ArrayList<String> imageStrList = new ArrayList<String>();
	private class ImageAddListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showPicturePicker(ReplayActivity.this);// 调用选取图片函数	
		}
	}

	/**
	 * 重新排放图片view
	 * */
	private void sUritoView() {
		// 依次显示剩余添加图片
		ContentResolver resolver = getContentResolver();
		// Reloads every kept picture from its URI, hides the slot after the add slot, and turns
		// slot image_num into the add button again.
		Bitmap original = null;
		int i = 0;
		try {
			for (i = 0; i < image_num; i++) {
				original = MediaStore.Images.Media.getBitmap(resolver,
						store_uri[i]);
				if (original != null) {
					Bitmap thumbnail = UploadImageTools.zoomBitmap(original, image_px,
							image_px);
                    original.recycle();
					// 图像显示到自定义控件（压缩过的）
					ig_add[i].setImageBitmap(thumbnail);
				}
			}
			if (image_num + 1 < MAX_IMAGENUM)
				// 当前图片不是最后一张，侯选后图片不应该可见
				ig_add[image_num + 1].setVisibility(View.INVISIBLE);
			ig_add[image_num].setOnClickListener(new ImageAddListener());
			ig_add[image_num].setImageDrawable(dr);
		} catch (FileNotFoundException e) {
			// A URI that no longer opens is removed through delImage, which calls this method
			// again to redraw the shorter set.
			if (i >= 0 && i < image_num)
				delImage(i);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除图片
	 * */
	private void delImage(int position) {
		// Later URIs move down one place, e.g. removing position 0 of three moves slots 1 and 2
		// into 0 and 1 and leaves image_num at 2, before the redraw.
		imageStrList.remove(position);//移除base64后的字符串数据
		store_uri[position] = null;
		for (int i = position; i < image_num - 1; i++) {
			store_uri[i] = store_uri[i + 1];
		}
		image_num--;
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
						// Item 0 starts the camera writing into a fresh external-storage file;
						// item 1 asks for any image through ACTION_GET_CONTENT.
						switch (which) {
						case 0:
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Each capture gets a file of its own, so every slot keeps its photo.
							imageUri = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "image" + System.currentTimeMillis() + ".jpg"));// 指定存放拍摄照片的位置
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent, TAKE_PICTURE);
							break;
							
						case 1:
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
							startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
							break;
						}
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving slots and lists unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				flag=1;
				//resultBitmap是缩小的图片
				Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());		
				Bitmap resultBitmap = UploadImageTools.zoomBitmap(bitmap, image_px, image_px);
				bitmap.recycle();
				UploadImageTools.savePhotoToSDCard(resultBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis())+"");
				
				// 预览图片
				Intent intent2 = new Intent();
				intent2.setClass(ReplayActivity.this, PreImageActivity.class);
				intent2.putExtra("uri", imageUri);
				startActivityForResult(intent2, PRE_VIEW);	
				break;

			case CHOOSE_PICTURE:
			    flag=2;
				originalUri = data.getData();        //获得图片的uri 	
				Intent intent = new Intent();
				intent.setClass(ReplayActivity.this, PreImageActivity.class);
				intent.putExtra("uri", originalUri);
				startActivityForResult(intent, PRE_VIEW);
				break;

			case PRE_VIEW:
				ContentResolver resolver2 = getContentResolver();
				Uri uri = null;
				//选取保存的Uri
				if(flag==2){
					uri=originalUri;
				}else if(flag==1){
					uri=imageUri;
				}
				
				Bitmap original = null;
				try {
					original = MediaStore.Images.Media.getBitmap(resolver2,
							uri);			
                    if(original!=null){
    					Bitmap thumbnail = UploadImageTools.zoomBitmap(original, image_px,image_px);	
    				    // Thumbnail and Base64 string are both made before recycle; dimensions are
    				    // divided by SCALE, e.g. 2000x1500 is passed as 400 and 300.
    				    base64Str=UploadImageTools.BitmapToBase64Str(original, 
    				    		original.getWidth()/SCALE, 
    				    		original.getHeight()/SCALE);
    				    original.recycle();
    				    imageStrList.add(base64Str);
    					ig_add[image_num].setImageBitmap(thumbnail);
    					store_uri[image_num] = uri;
                    }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// When loading failed nothing is stored and no slot advances.
				if (original == null) break;
				if (image_num < MAX_IMAGENUM) {
					// The filled slot now opens deletion; unless it was the last, the next slot is
					// shown as the add button.
					ig_add[image_num].setOnClickListener(new ImageDeleteListener());
					if (image_num != MAX_IMAGENUM - 1) {
						ig_add[image_num + 1].setVisibility(View.VISIBLE);
						ig_add[image_num + 1].setOnClickListener(new ImageAddListener());
						ig_add[image_num + 1].setImageDrawable(dr);
					}
					image_num++;
				}
				int cursor=editText.getSelectionStart();
				cursoList.add(String.valueOf(cursor)+"_");
				break;
			case PRE_DELETE:
				if (data != null) {
					// The key "positon" matches the extra ImageDeleteListener puts, and the
					// position returned by DelImageActivity selects both list entries to drop.
					int position = data.getIntExtra("positon", -1);
					data.getData();
					cursoList.remove(position);
					delImage(position);
				}
				break;
			}
		}
	}
	private class ImageDeleteListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag set in initview is the slot index, which is also the index in store_uri and
			// imageStrList.
			int position = (Integer) v.getTag();
			Uri deleteUri = store_uri[position];
			Log.i("uri", String.valueOf(position));
			Intent intent = new Intent();
			intent.setClass(ReplayActivity.this, DelImageActivity.class);
			intent.putExtra("uri", deleteUri);
			intent.putExtra("positon", position);
			startActivityForResult(intent, PRE_DELETE);

		}
	}
}
