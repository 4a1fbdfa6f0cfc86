/*
 * Lets the user say whether they will attend a conference and, if not, why, and then sends that
 * answer to the server. The radio group listener sets attendance and turns the reason box on only
 * for absence. The submit button checks that a reason is present before it calls getdata, which
 * builds and sends the request on a worker thread. The worker posts code 100 or 101 to the
 * handler, which shows a toast on the main thread and closes the screen on success.
 */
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
	public RadioButton yesButton;
	public RadioButton noButton;
	public EditText reason;
	public Button submit;
	public int isattend;
	public String reasonText="";
	public String conferenceid;
	/**
	 * 0 until an option is chosen, 1 for attending, 2 for not attending; sent as the isattend
	 * value in the request.
	 */
	public int attendance; // 记录出席状态
	/**
	 * Runs on the main thread, so the worker thread reports here instead of touching views. 100
	 * means the server returned a body and 101 means it returned null.
	 */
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
		yesButton = (RadioButton) findViewById(R.id.yes);
		noButton = (RadioButton) findViewById(R.id.no);
		reason = (EditText) findViewById(R.id.reason);
		submit = (Button) findViewById(R.id.submit);
		// 添加选中监听器
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// 设置出席状态，是否输入未出席原因
				if (checkedId == yesButton.getId()) {
					attendance = 1;
					// A reason is only asked for on absence, so the box is locked while attending
					// is chosen.
					reason.setEnabled(false);
				}
				if (checkedId == noButton.getId()) {
					attendance = 2;
					reason.setEnabled(true);
				}
			}
		});
		// 提交数据
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reasonText = reason.getText().toString();
				// Example: attendance 2 with empty text shows the toast, attendance 1 passes
				// whatever the text, and attendance 0 (nothing chosen) always fails.
				if (attendance == 1 || (attendance ==2 && reasonText != null
						&& !reasonText.equals(""))) {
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
				// The conference id is read from the launching intent each time a submission runs.
				conferenceid = getIntent().getStringExtra("conferenceid");
				HttpServer hs = new HttpServer();
				// 出席时不提交原因
				if(attendance == 1){
					reasonText=null;
				}
				else{
					try {
						// Percent-encodes the reason so that spaces, ampersands and non-ASCII text
						// stay one query value; if encoding throws, the raw text is kept.
						reasonText=URLEncoder.encode(reasonText, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String url = GlobalVar.at("http://203.0.113.10/whrd_client/forum4/insertFeedBack.php?userid=")
						+ GlobalVar.userid
						+ "&conferenceid=" + conferenceid + "&isattend=" + attendance+"&reason="+reasonText;
				String jsonString= hs.getData(url);
				// Any non-null body counts as success; its content is not inspected.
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
