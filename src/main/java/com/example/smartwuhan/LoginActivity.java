/*
 * Signs a user in by phone number, password and an SMS code, or lets them continue as a guest. The
 * two network calls run on worker threads, and each ends by posting a result code to the shared
 * handler, which acts on the main thread. A successful login is written to the "userinfo"
 * preferences, copied into GlobalVar by restoreUser, and then registered as a JPush alias before
 * the screen closes.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginActivity extends Activity {
	private EditText userNameEditText;
	private EditText passwordEditText;
	private EditText codeEditText;

	/**
	 * Result codes posted by the worker threads: 100 code sent, 101 network failure, 102 wrong
	 * code, 103 wrong credentials, and 104 success with the user JSON in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 102) {
				Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 103) {
				Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 104) {
				saveUser((JSONObject) msg.obj);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		userNameEditText = (EditText) findViewById(R.id.userName);
		passwordEditText = (EditText) findViewById(R.id.password);
		codeEditText = (EditText) findViewById(R.id.rand_code);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.codeTest).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getRandCode(userNameEditText.getText().toString());
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login(userNameEditText.getText().toString(), passwordEditText.getText().toString(),
						codeEditText.getText().toString());
			}
		});
		findViewById(R.id.guestLogin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalVar.isGuest = true;
				finish();
			}
		});
		findViewById(R.id.register).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegetPasswordActivity.class));
			}
		});
	}

	/**
	 * Any non-null reply counts as sent (100); the body is not inspected. A null reply gives 101.
	 */
	private void getRandCode(final String phone) {
		new Thread(new Runnable() {
			public void run() {
				String result = new HttpServer().getData(GlobalVar.GET_RAND_CODE_URL + "phone=" + phone);
				handler.sendMessage(handler.obtainMessage(result != null ? 100 : 101));
			}
		}).start();
	}

	/**
	 * The code is checked first, and the password is posted only if the check returns result 1.
	 * For example, a check reply of {"result":0} gives 102, and a login reply of {"result":1,...}
	 * gives 104 with that object.
	 */
	private void login(final String phone, final String password, final String code) {
		new Thread(new Runnable() {
			public void run() {
				HttpServer httpServer = new HttpServer();
				// This stays 101 whenever a step throws, for example when a reply cannot be parsed
				// as JSON, so any failure reaches the user as the network message.
				int what = 101;
				JSONObject user = null;
				try {
					String codeCheck = httpServer.getData(GlobalVar.CODE_TEST_URL + "phone=" + phone + "&code=" + code);
					if (new JSONObject(codeCheck).optInt("result") != 1) {
						what = 102;
					} else {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("phone", phone));
						params.add(new BasicNameValuePair("password", password));
						user = new JSONObject(httpServer.httppost(GlobalVar.LOGIN_URL, params));
						what = user.optInt("result") == 1 ? 104 : 103;
					}
				} catch (Exception e) {
				}
				// user is still null when the code check fails; only the 104 branch reads msg.obj.
				handler.sendMessage(handler.obtainMessage(what, user));
			}
		}).start();
	}

	/**
	 * Runs on the main thread from the 104 message. The keys written here are the ones restoreUser
	 * reads back and the ones the logout in UserCenterActivity clears.
	 */
	private void saveUser(JSONObject user) {
		String img = user.optString("userImg");
		SharedPreferences.Editor editor = getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
		editor.putString("userid", user.optString("userid"));
		editor.putString("username", user.optString("username"));
		// The server sends a relative path, which is prefixed with serviceip. An empty path stays
		// empty, so screens can test for "" to skip loading a picture.
		editor.putString("userImg", img.equals("") ? "" : GlobalVar.serviceip + img);
		editor.putString("identifiy", user.optString("identifiy"));
		editor.putString("companyid", user.optString("companyid"));
		editor.putBoolean(GlobalVar.LOGIN_FLAG, true);
		// commit writes synchronously, so restoreUser below sees LOGIN_FLAG true and the new
		// values.
		editor.commit();
		restoreUser(this);
		GlobalVar.isGuest = false;
		new Thread(new Runnable() {
			public void run() {
				// GlobalVar.identifiy was just filled by restoreUser and is used as the push
				// alias. Passing null for tags means the call sets only the alias.
				JPushInterface.setAliasAndTags(getApplicationContext(), GlobalVar.identifiy, null, new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						if (code == 0) {
							// The "setalias" flag is stored only when JPush reports code 0.
							getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("setalias", "1").commit();
						}
					}
				});
			}
		}).start();
	}

	/** Puts the user saved by the last login back into GlobalVar. */
	static void restoreUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		if (sp.getBoolean(GlobalVar.LOGIN_FLAG, false)) {
			GlobalVar.userid = sp.getString("userid", null);
			GlobalVar.username = sp.getString("username", null);
			GlobalVar.userImg = sp.getString("userImg", null);
			GlobalVar.identifiy = sp.getString("identifiy", null);
			GlobalVar.companyid = sp.getString("companyid", null);
		}
	}
}
