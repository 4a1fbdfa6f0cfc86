/*
 * Changes a user's password. The confirm button calls changepassword, which rejects empty fields.
 * It then shows a progress dialog and posts username, oldpassword and password to the
 * "changepassword" endpoint on a worker thread. The reply reaches the main-thread handler as
 * message 100 with the body, or 101 when the body is null or empty.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordActivity extends Activity {
	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText newpasswordEditText;
	private String username;
	private String password;
	private String newpassword;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		SysApplication.getInstance().addActivity(this);
		usernameEditText = (EditText)findViewById(R.id.phoneNum);
		passwordEditText = (EditText)findViewById(R.id.password);
		newpasswordEditText = (EditText)findViewById(R.id.newpassword);
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button confirmButton = (Button)findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changepassword();
			}
		});
		
	}
	/**
	 * For message 100, the body is parsed as an integer: -1 shows a wrong-credentials toast, 1
	 * shows success and closes the screen, and any other number does nothing. A non-numeric body
	 * throws NumberFormatException on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==100){
				String result = (String) msg.obj;
				int changepasswordresult = Integer.parseInt(result);
				if(changepasswordresult==-1){
					Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show(); 
				}else if(changepasswordresult==1){
					Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show(); 
					finish();
				}
			}else if(msg.what==101){
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show(); 
			}
		};
	};
	private void changepassword(){
		// Inputs are copied into fields before the thread starts, so the worker reads these values
		// rather than the views.
		username = usernameEditText.getText().toString();
		password = passwordEditText.getText().toString();
		newpassword = newpasswordEditText.getText().toString();
		// Only exactly empty strings are rejected; input made only of spaces passes through to the
		// server.
		if(username.equals("")||password.equals("")||newpassword.equals("")){
			Toast.makeText(getApplicationContext(), "用户名和密码不能为空", Toast.LENGTH_SHORT).show(); 
		}else{
			// The last two arguments make the dialog indeterminate and cancelable, so the user can
			// dismiss it while the request is still running.
			final ProgressDialog dialog = ProgressDialog.show(this, "正在修改", "",
	                true, true);
			Runnable runnable = new Runnable() {
				
				public void run() {
					HttpServer httpServer = new HttpServer();
					// The server receives the old password as "oldpassword" and the new one as
					// "password".
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username", username));
					params.add(new BasicNameValuePair("oldpassword", password));
					params.add(new BasicNameValuePair("password", newpassword));
					// Only the username is logged; both passwords are left out of the log line.
					Log.i("changepasswordurl", GlobalVar.serverClient + "changepassword?username="+username);
					String result = httpServer.httppost(GlobalVar.serverClient + "changepassword", params);
					// Null and empty bodies both count as a network failure and go to message 101.
					if(result!=null&&!result.equals("")){
						Message msg = handler.obtainMessage(100, result);
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage(101);
						handler.sendMessage(msg);
					}
					// The dialog is dismissed after a message is posted, in both the success and
					// the failure case.
					dialog.dismiss();
				}
			};
			new Thread(runnable).start();
		}
	}

}
