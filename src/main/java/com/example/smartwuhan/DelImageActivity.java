/*
 * Previews the image given by the "uri" extra and asks whether to delete it. Confirming returns
 * RESULT_OK with that uri as the result data, plus the "positon" index when one was passed.
 * Cancelling just finishes, so the caller gets no result data.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.UploadImageTools;

public class DelImageActivity extends Activity {
	private ImageView btn_del;
	private ImageView btn_cancel;
	private ImageView ig_pre;
	private int position = -1;
	private int SCALE;
	private Uri originalUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_del_image);
		btn_del=(ImageView)findViewById(R.id.btn_del_sure);
		btn_cancel=(ImageView)findViewById(R.id.btn_del_cancel);
		ig_pre=(ImageView)findViewById(R.id.ig_predel);
		Bundle bundle=getIntent().getExtras();
		// The key is spelled "positon" here and in the result, so callers must use the same
		// spelling.
		if (bundle.get("positon") != null) {
			position = (Integer) bundle.get("positon");
		}
    	originalUri = (Uri) bundle.get("uri");
    	
    	UploadImageTools uploadImageTools = new UploadImageTools();
		Bitmap photo = uploadImageTools.getImgFromUri(originalUri, GlobalVar.deviceWidth, GlobalVar.deviceHeight, this);
		 // Integer downscale factor from photo width over screen width. A 2160-pixel photo on a
		 // 1080-pixel screen gives 2 and is shown halved in both dimensions, while 1600 over 1080
		 // gives 1 and the photo is shown as is.
		 SCALE=photo != null && photo.getWidth()/GlobalVar.deviceWidth > 1 ?photo.getWidth()/GlobalVar.deviceWidth : 1;
		if (photo != null) {
			// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
			if (SCALE != 1) {
				Bitmap smallBitmap = uploadImageTools.zoomBitmap(photo, photo.getWidth()/SCALE,photo.getHeight()/SCALE);
				photo.recycle();
				ig_pre.setImageBitmap(smallBitmap);
			} else {
			
				ig_pre.setImageBitmap(photo);
			}
					
		}else{
			Toast.makeText(getApplicationContext(), "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}
		btn_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setData(originalUri);
	       		if (position != -1) {
	       			it.putExtra("positon", position);
	       		}
	       		setResult(RESULT_OK, it);
	       		finish();
				
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			//取消删除按钮
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
