/*
 * Lists the comments on one news item, given by the "newsid" extra, and lets a logged-in user post
 * a new one. getComments and addComment each run on a worker thread and report back through the
 * handler. A successful post clears the input and calls getComments again, so the list is rebuilt
 * from the server.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bean.Comment;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCommentActivity extends Activity {
	private ListView listView;
	private EditText replyEditText;
	private String newsid;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// Each comment becomes a two-line row: "name  time" in text1 and the content in
				// text2, using the built-in simple_list_item_2 layout.
				ArrayList<Comment> comments = (ArrayList<Comment>) msg.obj;
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < comments.size(); i++) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("user", comments.get(i).getCommentusername() + "  " + comments.get(i).getCommenttime());
					row.put("content", comments.get(i).getCommentcontent());
					rows.add(row);
				}
				listView.setAdapter(new SimpleAdapter(getApplicationContext(), rows, android.R.layout.simple_list_item_2,
						new String[] { "user", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 102) {
				Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				replyEditText.setText("");
				getComments();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_comment);
		SysApplication.getInstance().addActivity(this);
		newsid = getIntent().getStringExtra("newsid");
		listView = (ListView) findViewById(R.id.commentlist);
		replyEditText = (EditText) findViewById(R.id.et_reply);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = replyEditText.getText().toString();
				// The login check comes before the empty-content check, so a guest is sent to
				// LoginActivity even when the text is blank. Nothing is posted in that case.
				if (GlobalVar.userid == null || GlobalVar.userid.equals("")) {
					startActivity(new Intent(MessageCommentActivity.this, LoginActivity.class));
				} else if (content.equals("")) {
					Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					addComment(content);
				}
			}
		});
		getComments();
	}

	private void getComments() {
		new Thread(new Runnable() {
			public void run() {
				HttpServer httpServer = new HttpServer();
				String jsonString = httpServer.getData(GlobalVar.serverClient + "getNewsComments?newsid=" + newsid);
				// A null reply and a null parse result are both reported as 101.
				ArrayList<Comment> comments = jsonString == null ? null : httpServer.getComments(jsonString);
				if (comments != null) {
					handler.sendMessage(handler.obtainMessage(100, comments));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		}).start();
	}

	private void addComment(final String content) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("newsid", newsid));
				params.add(new BasicNameValuePair("userid", GlobalVar.userid));
				params.add(new BasicNameValuePair("commentcontent", content));
				// Any non-empty reply counts as success (102); its content is not parsed.
				String result = new HttpServer().httppost(GlobalVar.serverClient + "addNewsComment", params);
				if (result != null && !result.equals("")) {
					handler.sendMessage(handler.obtainMessage(102));
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}
		}).start();
	}
}
