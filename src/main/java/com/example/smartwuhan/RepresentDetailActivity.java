/*
 * Shows the details of one record whose id arrives in the launching intent's "id" extra. onCreate
 * binds the views and wires the back and dial clicks, then getInfo fetches and parses the record
 * on a worker thread. The result is posted to the handler as message 100 so the views are filled
 * on the main thread. The represent field is set only by that handler and is read later by the
 * telephone click listener, so dialing depends on a successful load.
 */
package com.example.smartwuhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.Represent;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.PictureServer;
import com.server.SysApplication;

public class RepresentDetailActivity extends Activity{

	/**
	 * Raw value of the "id" extra; getInfo appends it to the query string as is, without URL
	 * encoding.
	 */
	private String id;
	
	private ImageView  img;
	private TextView telephone;
	private TextView brief;
	private TextView representname;
	/**
	 * Null until the handler receives message 100.
	 */
	private Represent represent;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Only code 100 is handled here; any other code, such as 101 from getInfo when the
			// request returns null, leaves the screen unchanged.
			if(msg.what==100){
				represent=(Represent)msg.obj;
				
				// The phone line is hidden when the value is null, empty or the literal text
				// "null"; the image check below uses the same three tests.
				if(represent.getTelephone()!=null&&!represent.getTelephone().equals("")&&!represent.getTelephone().equals("null")){
					telephone.setText("\ufffd\u7ef0\ufffd\ufffd\ufffd\ub8fa"+represent.getTelephone());
				}else{
					telephone.setVisibility(View.GONE);
				}
				
				representname.setText(represent.getRepresentName());
				
				if(represent.getRepresntDetail()!=null){
					brief.setText("\ufffd\ufffd\ufffd:"+represent.getRepresntDetail());
				}
				// The image view stays GONE, as set in onCreate, unless a usable image URL came
				// back.
				if(represent.getRepresntImg()!=null&&!represent.getRepresntImg().equals("")&&!represent.getRepresntImg().equals("null")){
					PictureServer ps=new PictureServer(getApplicationContext(), GlobalVar.cacheFile);
					// The view is tagged with its URL before the asynchronous download starts.
					img.setTag(represent.getRepresntImg());
					img.setVisibility(View.VISIBLE);
					ps.asyncDownPic(img, represent.getRepresntImg(), GlobalVar.cacheFile,300,300, null, null);
				}
			}
		}
		
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_represent_detail);
		
		SysApplication.getInstance().addActivity(this);
		SysApplication.getInstance().addActivity(this);
		img=(ImageView) findViewById(R.id.img);
		// Kept hidden until the handler confirms there is an image to show.
		img.setVisibility(View.GONE);
		telephone=(TextView) findViewById(R.id.telephone);
		brief=(TextView) findViewById(R.id.brief);
		representname=(TextView) findViewById(R.id.representname);
		ImageView backImageView=(ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		telephone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {  
		            // ACTION_DIAL opens the dialer with the number filled in and does not place
		            // the call; any exception here shows a toast instead.
		            Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+represent.getTelephone()));  
		            startActivity(intent);  
		        } catch (Exception e) {
		            Toast.makeText(getApplicationContext(),"\ufffd\ufffd\ufffd\ufffd\u7ef0\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();  
		        }  
			}
		});
		
		// Must be read before getInfo, because the worker thread builds its URL from this field.
		this.id=this.getIntent().getStringExtra("id");
		getInfo();
	}
	
	
	/**
	 * The request runs on a new thread, and views are touched only in the handler. When the parsed
	 * result is null, no message is sent at all.
	 */
	private void getInfo(){
		Runnable runnable=new Runnable() {
			
			@Override
			public void run() {
				Represent rep=new Represent();
				String requestString=GlobalVar.serverClient+"getRepresentDetail?id="+id;
				
				
				HttpServer httpServer=new HttpServer();
				
				String json=httpServer.getData(requestString);
				if(json!=null){
					rep=httpServer.getRepresentDetail(json);
					if(rep!=null){
						handler.sendMessage(handler.obtainMessage(100, rep));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		
		new Thread(runnable).start();
	}
}
