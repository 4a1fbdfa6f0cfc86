package com.evvanor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.example.smartwuhan.R;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ConferenceFeedbackActivity extends Activity {

	public ImageView back;
	public RadioGroup radioGroup;
	public RadioButton button1;
	public RadioButton button2;
	public EditText reason;
	public Button submit;
	public int isattend;
	public String str2="";
	public String conferenceid;
	public int str1; // 记录出席状态
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_LONG)
						.show();
				finish();
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络不给力",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conference_feedback);
		SysApplication.getInstance().addActivity(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();

	}

	// 初始化视图
	public void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		button1 = (RadioButton) findViewById(R.id.yes);
		button2 = (RadioButton) findViewById(R.id.no);
		reason = (EditText) findViewById(R.id.reason);
		submit = (Button) findViewById(R.id.submit);
		// 添加选中监听器
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// 设置出席状态，是否输入未出席原因
				if (checkedId == button1.getId()) {
					str1 = 1;
					reason.setEnabled(false);
				}
				if (checkedId == button2.getId()) {
					str1 = 2;
					reason.setEnabled(true);
				}
			}
		});
		// 提交数据
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				str2 = reason.getText().toString();
				if (str1 == 1 || (str1 ==2 && str2 != null
						&& !str2.equals(""))) {
					getdata();
				} else {
					Toast.makeText(getApplicationContext(), "回复内容不能为空！",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	public void getdata() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				conferenceid = getIntent().getStringExtra("conferenceid");
				HttpServer hs = new HttpServer();
				// 出席时不提交原因
				if(str1 == 1){
					str2=null;
				}
				else{
					try {
						str2=URLEncoder.encode(str2, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/insertFeedBack.php?userid=")
						+ GlobalVar.userid
						+ "&conferenceid=" + conferenceid + "&isattend=" + str1+"&reason="+str2;
				String jsonString= hs.getData(url);
				if(jsonString != null){
					handler.sendMessage(handler.obtainMessage(100));
				}
				else{
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		};
		new Thread(runnable).start();
	}
}
