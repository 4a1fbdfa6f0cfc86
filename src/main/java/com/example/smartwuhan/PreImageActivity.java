/*
 * Previews a picked image so the user can accept or reject it. The image comes from the Uri in the
 * "uri" extra and is decoded through UploadImageTools within 480 by 800. Confirm returns RESULT_OK
 * with an empty intent, and cancel returns RESULT_CANCELED, so the caller decides by result code
 * and must still hold the Uri it sent.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.UploadImageTools;

public class PreImageActivity extends Activity {

	private ImageView btn_sure, btn_cancel;
	private ImageView ig_pre;
	private Uri originalUri;
	private int SCALE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pre_image);
		btn_sure = (ImageView)findViewById(R.id.btn_sure);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		ig_pre = (ImageView)findViewById(R.id.ig_pre);
		
		// getExtras() must be non-null and hold a Uri under "uri", or the cast or call fails.
		originalUri = (Uri)getIntent().getExtras().get("uri");
		UploadImageTools uploadImageTools=new UploadImageTools();
		Bitmap bitmap=uploadImageTools.getImgFromUri(originalUri, 480, 800, this);
		
		
		// A null bitmap means decoding failed; a message is shown and the buttons still work.
		if(bitmap!=null){
			SCALE=bitmap.getWidth()/GlobalVar.deviceWidth>1? bitmap.getWidth()/GlobalVar.deviceWidth :1;
			SCALE=1;
			if(SCALE!=1){
				// Shrinking divides both sides by SCALE, so 960 by 1600 at SCALE 2 gives 480 by
				// 800; the source bitmap is recycled once the copy exists.
				Bitmap realBitmap=UploadImageTools.zoomBitmap(bitmap, bitmap.getWidth()/SCALE,bitmap.getHeight()/SCALE);
				bitmap.recycle();
				ig_pre.setImageBitmap(realBitmap);
			}
			else{
				ig_pre.setImageBitmap(bitmap);
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				setResult(Activity.RESULT_OK, it);
				finish();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("Uri", "");
				setResult(Activity.RESULT_CANCELED, it);
				finish();
			}
		});
	}
}
