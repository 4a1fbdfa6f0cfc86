/*
 * Recovers a password from a phone number or username typed by the user. Confirm rejects empty
 * input with a message; otherwise it shows a cancelable progress dialog and sends the text, with
 * GlobalVar.companyid, on a worker thread. The handler shows the server's reply in a dialog on
 * success (message 100) or a failure message (101).
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

public class RegetPasswordActivity extends Activity {
	private EditText usernamEditText;
	private String username;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reget_password);
		SysApplication.getInstance().addActivity(this);
		ImageView backImageView=(ImageView)this.findViewById(R.id.back);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		usernamEditText=(EditText)this.findViewById(R.id.phoneNum);
		confirm=(Button)this.findViewById(R.id.confirm);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  // This local shadows the field username, which is never set; the request uses
				  // the text read here.
				  final   String  username  = usernamEditText.getText().toString();
				  if(username!=null &&!username.equals("")){
					final ProgressDialog dialog=ProgressDialog.show(RegetPasswordActivity.this," \ufffd\ufffd\ufffd\ufffd\ufffd\u0221\ufffd\ufffd", "",true,true);
						Runnable runnable=new Runnable() {
							@Override
							public void run() {
								// The input is joined into the query string without encoding.
								String urlString=GlobalVar.serverClient+"getpassword?username="+username+"&companyId="+GlobalVar.companyid;
								HttpServer httpServer=new HttpServer();
								String jsonstr=httpServer.getData(urlString);
								if(jsonstr!=null){
									handler.sendMessage(handler.obtainMessage(100,jsonstr));
								}
								else{
									handler.sendMessage(handler.obtainMessage(101));
								}
								// The progress dialog is dismissed after the result message is
								// queued, whether the request worked or not.
								dialog.dismiss();
							}
						};
						new Thread(runnable).start();
				  }
				  else{
					  Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				  }
			}
		});
	}
	private Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==100){
				// The whole response text is treated as the password and shown as the single,
				// preselected choice.
				final   String   password =(String)msg.obj;
				new AlertDialog.Builder(RegetPasswordActivity.this)
			     .setTitle("\ufffd\ufffd\ufffd\ufffd")
			     .setSingleChoiceItems(new String[]{password}, 0,
			       new DialogInterface.OnClickListener(){   
			        // Tapping the shown entry closes the dialog, the same as the negative button.
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			   }})
			    .setNegativeButton("\u0237\ufffd\ufffd",null)
			    .show();
			}
			else if(msg.what==101){
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}
			
		};
	};
}
