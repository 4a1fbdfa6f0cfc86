/*
 * Shows one article, found by the id passed in the intent, with its title and content as a list
 * header and its comments underneath. The article detail request fills the list with the comments
 * that come with it. Later comment pages are fetched from page 2 onward and appended. Both
 * requests run on new worker threads and report through the handler by message code. A
 * pull-to-refresh fetches the article again and sets flag so that no second header is added.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ReplayListAdapter;
import com.bean.Artical;
import com.bean.Interactive;
import com.myView.MyListView2;
import com.myView.MyListView2.IXListViewListener;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;
import com.server.TextViewImg;

import java.util.ArrayList;

public class ThemeContentActivity extends Activity implements IXListViewListener{
	private MyListView2 listView2;
	private ArrayList<Interactive> interactives;
	private ReplayListAdapter adapter;
	private String id;
	private ImageView backImageView;
	private TextView sendTextView;
	private Artical artical;
	/**
	 * The pagenum field starts at 2 because page 1 of the comments arrives with the article
	 * detail. The flag field stays 0 until the first refresh, and while it is 0, showMessage adds
	 * the header.
	 */
	private int pagenum = 2,flag = 0;
	private HttpServer httpServer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_theme_content);
		SysApplication.getInstance().addActivity(this);
		interactives = new ArrayList<Interactive>();
		// One HttpServer instance is shared by both request methods and their worker threads.
		httpServer = new HttpServer();
		
		id = getIntent().getStringExtra("id");
		
		listView2 = (MyListView2) findViewById(R.id.xlv_repily);
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);

		sendTextView = (TextView) findViewById(R.id.writeArtical);
		backImageView = (ImageView) findViewById(R.id.back);

		backImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ThemeContentActivity.this.finish();
			}
		});

		sendTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ThemeContentActivity.this,
						ReplayActivity.class);
				// The reply screen is given this article's id under the key it reads.
				intent.putExtra("articalid", id);
				startActivity(intent);
			}
		});
		getMessage();
	}

	private void getMessage() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String urlString = GlobalVar.serviceip
						+ "client/getArticalDetail?id=" + id;
				String json = httpServer.getData(urlString);
				if (json != null) {
					Artical artical = httpServer.getArticalDetail(json);
					if (artical != null) {
						handler.sendMessage(handler.obtainMessage(100, artical));
					} else {
						handler.sendMessage(handler.obtainMessage(101));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}

		};
		new Thread(runnable).start();
	}

	private void getComments() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String urlString = GlobalVar.serviceip
						+ "client/getArticalComment?id=" + id+"&pagenum="+pagenum;
				String json = httpServer.getData(urlString);
				if (json != null) {
					ArrayList<Interactive> interactives = httpServer.getInteractives(json);
					if (interactives != null) {
						handler.sendMessage(handler.obtainMessage(102, interactives));
					} else {
						handler.sendMessage(handler.obtainMessage(101));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			}

		};
		new Thread(runnable).start();
	}
	
	/**
	 * Code 100 is the article detail, 101 is no or an unreadable response, 102 is a page of
	 * comments. An empty page does not advance pagenum.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what == 100) {
				artical = (Artical) msg.obj;
				showMessage();
				// The article reply carries the first comments, so paging restarts at 2 after
				// every article load, including refreshes.
				pagenum = 2;
			} else if (msg.what == 101) {
				Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}else if (msg.what == 102) {
				ArrayList<Interactive> comments = (ArrayList<Interactive>) msg.obj;
				if (comments.size() == 0) {
					Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}else {
					interactives.addAll(comments);
					// Example: with pagenum at 2, a non-empty page 2 is appended and pagenum
					// becomes 3. An empty page keeps it at 2 for the next try.
					pagenum++;
					adapter.notifyDataSetChanged();
				}
			}
			listView2.stopRefresh();
			listView2.stopLoadMore();
		};
	};

	private void showMessage() {
		// The header is added before the adapter is set, and only while flag is still 0, so a
		// refresh does not stack a second header.
		if (flag == 0) {
			addheadView();
		}
		adapter = new ReplayListAdapter(getApplicationContext(), artical.getInteractives(),id);
		// The placeholder list from onCreate is replaced here, so later comment pages are added to
		// the list taken from the article.
		interactives = artical.getInteractives();
		listView2.setAdapter(adapter);
	}

	private void addheadView() {
		View view = this.getLayoutInflater().inflate(
				R.layout.theme_content_header_layout, null);
		TextView title = (TextView) view
				.findViewById(R.id.tv_theme_content_title);
		TextView contentTextView = (TextView)view.findViewById(R.id.tv_theme_content);
		title.setText(artical.getTitle());
		TextViewImg textViewImg = new TextViewImg(getApplicationContext());
		Log.i("GT", artical.getContent());
		Log.i("GT", artical.getImglist());
		// The header text comes from the image list passed through txtToface, while getContent is
		// only logged.
		contentTextView.setText(textViewImg.txtToface(artical.getImglist()));
		listView2.addHeaderView(view);
	}
	@Override
	public void onRefresh() {
		// Marks that a header already exists, so the refreshed article only rebuilds the adapter.
		flag = 1;
		getMessage();
	}
	@Override
	public void onLoadMore() {
		// With no topic shown yet there is no list to add to, so the topic is asked for first.
		if (adapter == null) {
			getMessage();
		} else {
			getComments();
		}
	}

}
