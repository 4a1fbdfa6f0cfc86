/*
 * Main news screen: a swipeable strip of top stories sits as the header of a pull-to-refresh news
 * list, with a bottom navigation bar, social links and a QR check-in entry. Worker threads fetch
 * JSON over HTTP, cache it in SharedPreferences and post numbered messages to the main-thread
 * handler, which builds the views and binds the images. Cached top news is shown first, then
 * replaced by fresh data. The news list reloads only after the top-news pager exists, because
 * binding the header images needs it. A background version check can prompt a download, which is
 * verified against this app's package name and signature before the installer opens.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.adapter.MyViewPageAdapter;
import com.adapter.NewsListAdapter;
import com.bean.News;
import com.bean.TopNews;
import com.bean.UpdataInfo;
import com.calsario.STFunction;
import com.myView.MyListView;
import com.server.DownLoadManager;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.PictureServer;
import com.server.SysApplication;
import com.server.UpdataInfoParser;
import com.evvanor.RepresentWorkActivity;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class StartActivity extends Activity implements MyListView.IXListViewListener {
	private String TAG = "StartActivity_Debugs";
	private MyListView listView;
	private NewsListAdapter adapter;
	private ArrayList<News> newsList;
	
	private TextView whrd;
	private TextView lfwb;
	private TextView whfb;
	
	/**
	 * Next page number for getMoreNews; page 1 comes from getNewsList, so it starts at 2 and is
	 * reset to 2 whenever message 100 rebinds the list.
	 */
	private int pagenum = 2;
	private PictureServer pictureServer;
	
	private SharedPreferences sharedPreferences; 
	/**
	 * Set to 1 by loadcache when cached top news exists; getTopnews then posts 107 to rebuild only
	 * the pager pages instead of 102, which would build it a second time.
	 */
	private int hascache = 0;

	
	private ViewPager viewPager;
	private ArrayList<View> topImgViewList;
	private ArrayList<ImageView> imageViews;
	private ArrayList<TopNews> topnewsList;
	/**
	 * Holds a copy of the last first-page result, rebuilt on each getNewsList call on a worker
	 * thread.
	 */
	ArrayList<News> globlenewslist;
	private ArrayList<News> firstpage;
	/**
	 * Update-check result codes; they share handleMessage with the 100+ codes and never collide
	 * with them.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	private String localVersion;
	private UpdataInfo info;
	private ProgressDialog dialog;
	

	/**
	 * Top-image height, set to half the screen width in initTopimgs.
	 */
	private int screenHeigh;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestActivity.initGlobalvar(this);

		LoginActivity.restoreUser(this);
		JPushInterface.init(this);
		// Start-up statistics, once per start from the launcher; the code holds no app key or secret.
		if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			try {
				new STFunction(this, "", "").startupST();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		// Registering here lets SysApplication exit() reach this activity when the user confirms
		// quitting.
		SysApplication.getInstance().addActivity(this);
		listView = (MyListView) findViewById(R.id.newsList);
		
		whrd = (TextView) findViewById(R.id.whrd);
		lfwb = (TextView) findViewById(R.id.lfwb);
		whfb = (TextView) findViewById(R.id.whfb);
		
		whrd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = "http://www.portal.example";

				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(urlString));
				startActivity(intent);
				
			}
		});
		
		lfwb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = "http://weibo.com/example_account?sudaref=www.baidu.com";

				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(urlString));
				startActivity(intent);

				
			}

		});
		
		whfb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = "http://weibo.com/u/1000000000?c=spr_qdhz_bd_baidusmt_weibo_s&nick=example";

				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(urlString));
				startActivity(intent);

				
			}
		});
		
		ImageView userImageView = (ImageView) findViewById(R.id.user);
		userImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a non-empty user id of a non-guest counts as logged in; anyone else is sent
				// to login.
				if (GlobalVar.userid != null && !GlobalVar.userid.equals("") && GlobalVar.isGuest == false) {
					Intent intent = new Intent(StartActivity.this, UserCenterActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(StartActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		initnav();

		pictureServer = new PictureServer(getApplicationContext(), GlobalVar.cacheFile);
		
		sharedPreferences = getSharedPreferences("messages", Context.MODE_APPEND);
		// The push alias is bound only when an identity value is known.
		if (GlobalVar.identifiy != null && !GlobalVar.identifiy.equals("")) {
			setJpushAlias();
		}
		// loadcache must run before getTopnews starts so hascache is already 1 when the worker
		// thread reads it. Its 102 message is queued and handled after onCreate returns.
		loadcache();
		getTopnews();
		try {
			localVersion = getVersionName();
			// Runs on its own thread; the result comes back as message 0, 1 or 2.
			CheckVersionTask cv = new CheckVersionTask(); 
			new Thread(cv).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Enables the footer so onLoadMore fires; this activity receives both refresh and
		// load-more callbacks.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// a scan handed on by ConferenceActivity when it was opened from another screen
		onActivityResult(0, RESULT_OK, getIntent().getParcelableExtra("scan"));
	}
	
	/**
	 * The "setalias" flag in the "jpush" preferences is empty until the callback records a
	 * success, so a failed attempt is repeated on the next launch and a successful one is not.
	 */
	private void setJpushAlias(){
		SharedPreferences jpushPrefrences = getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String isalias = jpushPrefrences.getString("setalias", "");
		if (isalias.equals(""))
		{
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					JPushInterface.setAliasAndTags(getApplicationContext(), GlobalVar.identifiy, null, mAliasCallback);
				}
			};
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Code 0 means the alias was set; only then is the flag written, with commit so it is stored
	 * synchronously.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				SharedPreferences jpushPrefrences = getSharedPreferences("jpush", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = jpushPrefrences.edit();
				editor.putString("setalias", "1");
				editor.commit();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Parses the cached top-news JSON and posts it as 102, which builds the pager, shows cached
	 * news and fetches page 1.
	 */
	private void loadcache(){
		String json = sharedPreferences.getString("306431db-984d-4d40-aabb-2cabbfaf87d6topimg", "");
		if (!json.equals("")) {
			hascache = 1;
			HttpServer httpServer = new HttpServer();
			ArrayList<TopNews> topnewsList = httpServer.gettopnews(json);
			handler.sendMessage(handler.obtainMessage(102, topnewsList));
		}
	}
	
	/**
	 * Posts cached first-page news as 100 so the list has content before the network answers; an
	 * empty cache posts nothing.
	 */
	private void loadNewsCache(){
		String json = sharedPreferences.getString("306431db-984d-4d40-aabb-2cabbfaf87d6", "");
		if (!json.equals("")) {
			HttpServer httpServer = new HttpServer();
			ArrayList<News> cachedNews = httpServer.getnewslist(json);
			handler.sendMessage(handler.obtainMessage(100, cachedNews));
		}
	}
	
	/**
	 * Always requests the first page; pagenum only chooses the result: 1 replaces the cache and
	 * posts 100, any other value posts 103. A null response posts 101.
	 */
	private void getNewsList(final int pagenum) {
		Runnable runnable = new Runnable() {
			public void run() {
				String urlString = GlobalVar.reptileServer + "tupian.php?type=rdyw&pagenum=1";
				HttpServer httpServer = new HttpServer();
				String json = httpServer.getData(urlString);
				ArrayList<News> newslist = new ArrayList<News>();
				globlenewslist = new ArrayList<News>();
				if (json != null) {
					newslist = httpServer.getnewslist(json);
					globlenewslist.addAll(newslist);
				} else {
					newslist = null;
				}
				if (newslist != null) {
					if (pagenum == 1) {
						String cacheString = sharedPreferences.getString("306431db-984d-4d40-aabb-2cabbfaf87d6", "");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						if (!cacheString.equals("")) {
							editor.remove("306431db-984d-4d40-aabb-2cabbfaf87d6");
						}
						editor.putString("306431db-984d-4d40-aabb-2cabbfaf87d6", json);
						editor.commit();
						handler.sendMessage(handler.obtainMessage(100, newslist));
					} else {
						handler.sendMessage(handler.obtainMessage(103, newslist));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			};
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Fetches page pagenum and posts it as 103 for appending; a failed request or parse posts 101
	 * so the footer spinner stops.
	 */
	private void getMoreNews(final int pagenum) {
		Runnable runnable = new Runnable() {
			public void run() {
				String urlString = GlobalVar.reptileServer + "tupian.php?type=rdyw&pagenum=" + pagenum;
				HttpServer httpServer = new HttpServer();
				String json = httpServer.getData(urlString);
				if (json != null) {
					ArrayList<News> newslist = httpServer.getnewslist(json);
					if (newslist != null) {
						handler.sendMessage(handler.obtainMessage(103, newslist));
					} else {
						handler.sendMessage(handler.obtainMessage(101));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			};
		};
		new Thread(runnable).start();
	}
	
	/**
	 * First network load of the top stories; on success it overwrites the cached JSON before
	 * posting.
	 */
	private void getTopnews(){
		Runnable runnable = new Runnable() {
			public void run() {
				String urlString = GlobalVar.reptileServer + "topnewsreptile.php";
				HttpServer httpServer = new HttpServer();
				String json = httpServer.getData(urlString);
				if (json != null) {
					ArrayList<TopNews> topnews = httpServer.gettopnews(json);
					if (topnews != null) {
						String cacheString = sharedPreferences.getString("306431db-984d-4d40-aabb-2cabbfaf87d6topimg", "");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						if (!cacheString.equals("")) {
							editor.remove("306431db-984d-4d40-aabb-2cabbfaf87d6topimg");
						}
						editor.putString("306431db-984d-4d40-aabb-2cabbfaf87d6topimg", json);
						editor.commit();
						// Without cache (hascache 0) the pager does not exist yet, so 102 builds
						// it; with cache, 107 only swaps the pages.
						if (hascache == 0) {
							handler.sendMessage(handler.obtainMessage(102, topnews));
						} else {
							handler.sendMessage(handler.obtainMessage(107, topnews));
						}
					}
				} else {
					// With no cached top news, 102 never comes, so the news list is asked for here.
					if (hascache == 0) {
						getNewsList(1);
					}
					handler.sendMessage(handler.obtainMessage(101));
				}
			};
		};
		new Thread(runnable).start();
	}

	/**
	 * Builds the header pager once; calling it again would add a second header to the list.
	 */
	private void initTopimgs(){
		viewPager = new ViewPager(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Half the width gives a 2:1 banner, e.g. 1080 px wide gives 540 px high.
		screenHeigh = screenWidth/2;
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				screenWidth, screenHeigh);
		viewPager.setLayoutParams(layoutParams);
		viewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ANIMATION_CACHE);
		topImgViewList = new ArrayList<View>();
		imageViews = new ArrayList<ImageView>();
		// One page per top story with a placeholder image; imageViews stays index-aligned with
		// topnewsList so message 100 can bind image i to story i.
		for (int i = 0;i < topnewsList.size();i++) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.head_img, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
					screenWidth, screenHeigh);
			imageView.setLayoutParams(imageParams);
			TextView imagedes = (TextView) view.findViewById(R.id.imgdes);
			imageView.setImageResource(R.drawable.image_default);
			imageViews.add(imageView);
			imagedes.setText(topnewsList.get(i).getTitle());
			topImgViewList.add(view);
		}
		MyViewPageAdapter viewPageAdapter = new MyViewPageAdapter(topImgViewList);
		viewPager.setAdapter(viewPageAdapter);
		listView.addHeaderView(viewPager);
	}
	
	/**
	 * Rebuilds the pages of the existing pager for a new topnewsList and sets a new adapter; the
	 * header view itself is kept.
	 */
	private void refreshTopImgs(){
		topImgViewList = new ArrayList<View>();
		imageViews = new ArrayList<ImageView>();
		for (int i = 0;i < topnewsList.size();i++) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.head_img, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			TextView imagedes = (TextView) view.findViewById(R.id.imgdes);
			imageView.setImageResource(R.drawable.image_default);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageViews.add(imageView);
			imagedes.setText(topnewsList.get(i).getTitle());
			topImgViewList.add(view);
		}
		MyViewPageAdapter viewPageAdapter = new MyViewPageAdapter(topImgViewList);
		viewPager.setAdapter(viewPageAdapter);
	}
	
	/**
	 * Pull-to-refresh: refetches top news, replaces the cache and posts 105, which rebuilds the
	 * pager and reloads page 1.
	 */
	private void refresh(){
		Runnable runnable = new Runnable() {
			public void run() {
				String urlString = GlobalVar.at("http://203.0.113.10/reptile/topnewsreptile.php");
				HttpServer httpServer = new HttpServer();
				String json = httpServer.getData(urlString);
				if (json != null) {
				ArrayList<TopNews> topnews = httpServer.gettopnews(json);
					if (topnews != null) {
						String cacheString = sharedPreferences.getString("306431db-984d-4d40-aabb-2cabbfaf87d6topimg", "");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						if (!cacheString.equals("")) {
							editor.remove("306431db-984d-4d40-aabb-2cabbfaf87d6topimg");
						}
						editor.putString("306431db-984d-4d40-aabb-2cabbfaf87d6topimg", json);
						editor.commit();
						handler.sendMessage(handler.obtainMessage(105, topnews));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(101));
				}
			};
		};
		new Thread(runnable).start();
	}
	
	// 100: first news page, 101: request failed, 102: top news first load, 103: next news page,
	// 105: top news refreshed by pull, 107: top news updated after cache; 0-4: version update states
	private Handler handler = new Handler() {
		// Runs on the main thread, so only here are views and the adapter touched. After the
		// if-chain, the switch handles codes 0–4, and every message ends by stopping both list
		// spinners.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				// A new adapter replaces any earlier list, so page 1 from the cache and page 1
				// from the network do not stack.
				firstpage = (ArrayList<News>) msg.obj;
				newsList = (ArrayList<News>) msg.obj;
				adapter = new NewsListAdapter(getApplicationContext(), newsList);
				listView.setAdapter(adapter);
				pagenum = 2;
				
				// Uses topnewsList and imageViews built by 102 or 105, which call getNewsList(1) only
				// after building them; when the first top news request failed there are none yet.
				for (int i = 0; topnewsList != null && i < topnewsList.size(); i++) {
					// Stories without an image URL keep the placeholder and get no click handler.
					if (topnewsList.get(i).getNewsimg() == null
							|| topnewsList.get(i).getNewsimg().equals("")) {
					} else {
						imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
						// The URL is set as the view's tag before the asynchronous download
						// starts, tying the view to the image it should show.
						imageViews.get(i).setTag(topnewsList.get(i).getNewsimg());
						pictureServer.asyncDownPic(imageViews.get(i),
								topnewsList.get(i).getNewsimg(),
								GlobalVar.cacheFile, GlobalVar.deviceWidth, 200,
								null, null);

						// A final copy of i is needed for the anonymous listener; a click opens
						// the story's detail screen by its id.
						final int j = i;
						imageViews.get(i).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
								intent.putExtra("newsid", topnewsList.get(j).getId());
						        startActivity(intent);
							}
						});
					}
				}
			} 

			else if (msg.what == 101){

			}
			
			else if (msg.what == 103){    
				ArrayList<News> newsArrayList = (ArrayList<News>) msg.obj;
				// Needs an adapter with at least one item; onLoadMore only calls getMoreNews in
				// that case.
				News lastNews = (News) adapter.getItem(adapter.getCount() - 1);
				if (newsArrayList.size() != 0) {
					// If the new page ends with the same title as the list, it is treated as
					// already shown and dropped, and pagenum does not advance.
					if (!lastNews.getNewsTitle().equals(newsArrayList.get(newsArrayList.size() - 1).getNewsTitle())) {
						newsList.addAll(newsArrayList);
						adapter.notifyDataSetChanged();
						// E.g. after page 2 is appended, pagenum becomes 3 for the next load-more.
						pagenum += 1;
					}
				}
			}

			else if (msg.what == 102){    
				// First build from the cache or the network: pager first, then cached news, then a
				// fresh page 1.
				topnewsList = (ArrayList<TopNews>) msg.obj;
				initTopimgs();
				loadNewsCache();
				getNewsList(1);
				Log.e(TAG, "getNewsList");
			}
			
			else if (msg.what == 105){    
				// From pull-to-refresh; the pager may be missing if no top news has loaded yet.
				topnewsList = (ArrayList<TopNews>) msg.obj;
				if (viewPager == null) {
					initTopimgs();
				} else {
					refreshTopImgs();
				}
				getNewsList(1);
			}
			
			else if (msg.what == 107){    
				// Fresh top news after the cached version was shown; the news list is not reloaded
				// here.
				topnewsList = (ArrayList<TopNews>) msg.obj;
				refreshTopImgs();
			}
			
			else if(msg.what == 108){
				Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT).show();
			}
			
			else if (msg.what == 111) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// The result must be a decimal integer string: 0 means already checked in, -1 not
				// in the meeting, 1 allowed to scan, -2 meeting over.
				int resultValue = Integer.parseInt(result);
				if (resultValue == 0) {
					Toast.makeText(getApplicationContext(), "您已经签到过该会议", Toast.LENGTH_LONG).show();
				} else if (resultValue == -1) {
					Toast.makeText(getApplicationContext(), "您不属于该会议", Toast.LENGTH_LONG).show();
				} else if (resultValue == 1) {
					// Request code 0; the scanner's result comes back through onActivityResult.
					Intent intent = new Intent(StartActivity.this, CaptureActivity.class);
					startActivityForResult(intent, 0);
				} else if (resultValue == -2) {
					Toast.makeText(getApplicationContext(), "会议已经结束", Toast.LENGTH_LONG).show();
					
				}
			} 
			
			else if (msg.what == 112) {
				dialog.dismiss();
			}
			
			// Codes 100 and above fall through to default here.
			switch (msg.what) {
			case UPDATA_NONEED:
				break;
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
				
			case SDCARD_NOMOUNTED:
				Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			case 113:
				break;
			default:
				break;
			}
			// Runs for every message, so any success or failure ends a pending refresh or
			// load-more.
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		};
	};

	/**
	 * Returns the manifest versionName; CheckVersionTask compares it to the server's version by
	 * exact string match.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * Reads info, which CheckVersionTask sets before posting UPDATA_CLIENT. Cancel only closes the
	 * dialog.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("检测到最新版本，请及时更新");
		builer.setMessage(info.getDescription());
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
					
					downLoadApk();
				}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog=builer.create();
			dialog.show();
		}
		
		/**
		 * Without mounted external storage nothing is downloaded and SDCARD_NOMOUNTED is posted.
		 * Otherwise the progress dialog goes to DownLoadManager for progress, and any exception
		 * dismisses it and posts DOWN_ERROR.
		 */
		protected void downLoadApk() {
			final ProgressDialog pd ;
			pd=new ProgressDialog(StartActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Message msg = new Message();
				msg.what=SDCARD_NOMOUNTED;
				handler.sendMessage(msg);
			}
			else{
				pd.show();
				new Thread(){
					@Override
					public void run() {
						try {
							File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
							sleep(1000);
							// A file that fails the package and signature check is never passed to
							// the installer.
							if (!isSignedAsThisApp(file)) {
								pd.dismiss();
								Message msg = new Message();
								msg.what=DOWN_ERROR;
								handler.sendMessage(msg);
								return;
							}
							installApk(file);
							pd.dismiss();
						} catch (Exception e) {
							pd.dismiss();
							Message msg = new Message();
							msg.what=DOWN_ERROR;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
			}
		}

		/**
		 * Returns false if the archive cannot be parsed, has no signatures or has another package
		 * name. Otherwise it compares its signature array element by element, in order, with the
		 * installed app's.
		 */
		private boolean isSignedAsThisApp(File file) {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				// Arrays.equals also needs the same number of signatures, so a file with an extra
				// or missing one is rejected.
				return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Hands the file to the system installer by the package-archive MIME type; installing is
		 * left to the user.
		 */
		protected void installApk(File file) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	
	/**
	 * Marks the news tab as current with a highlight color and icon; the other three tabs open
	 * guarded screens.
	 */
	private void initnav(){
		TextView navnews = (TextView) findViewById(R.id.navnews);
		navnews.setTextColor(getResources().getColor(R.color.d9d9d));
		Drawable nav_up = getResources().getDrawable(R.drawable.news1);
		// setCompoundDrawables draws nothing unless bounds are set, so they are set to the
		// drawable's minimum size.
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		navnews.setCompoundDrawables(null, nav_up, null, null);
		
		TextView navinformation = (TextView) findViewById(R.id.navinformation);
		TextView navhome = (TextView) findViewById(R.id.navhome);
		TextView navassist = (TextView) findViewById(R.id.navassist);
		
		navinformation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guests get a toast instead of the module.
				if (GlobalVar.isGuest) {
					Toast.makeText(getApplicationContext(), "访客模式，无法查看此模块", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(StartActivity.this, RepresentWorkActivity.class);
					startActivity(intent);
				}

			}
		});
		
		navhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalVar.isGuest) {
					Toast.makeText(getApplicationContext(), "访客模式，无法查看此模块", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(StartActivity.this, RsrmActivity.class);
					startActivity(intent);
				}
			}
		});
		
		navassist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalVar.isGuest) {
					Toast.makeText(getApplicationContext(), "访客模式，无法查看此模块", Toast.LENGTH_SHORT).show();
				} else if(GlobalVar.userid != null && !GlobalVar.userid.equals("")){
					Intent intent = new Intent(StartActivity.this, ConferenceActivity.class);
					// Request code 0 is shared with the scanner, so a scan result returned through
					// ConferenceActivity is handled the same way.
					startActivityForResult(intent,0);
			
				}else{
					Intent intent = new Intent(StartActivity.this, LoginActivity.class);
					startActivity(intent);
				} 
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	/**
	 * Called by the system and by onCreate with the "scan" extra; neither requestCode nor
	 * resultCode is checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When onCreate finds no "scan" extra, data is null and nothing happens.
		if (data == null){
			return;
		}
		Bundle bundle = data.getExtras();
		String result = bundle.getString("result");
		if (result != null) {
			// Only this exact text opens conference registration; any other non-null result shows
			// a failure toast, and a missing result does nothing.
			if (result.equals("武汉市人大会议测试")) {

				Intent intent = new Intent(this, ConferenceRegistActivity.class);
				startActivity(intent);

			}else{
				Toast.makeText(getApplicationContext(), "扫描失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// With no items yet, load-more fetches the first page instead, and message 100 then
		// creates the adapter.
		if (adapter == null || adapter.getCount() == 0) {
			getNewsList(1);
		} else {
			getMoreNews(pagenum);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key event, so holding back opens a single
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗?");
			builder.setTitle("武汉人大");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The guest flag is cleared before exiting, so the next start does not begin
					// in guest mode.
					GlobalVar.isGuest = false;
					SysApplication.getInstance().exit();
				}
			});
			builder.create().show();
			// Returning true consumes the key, so the activity stays open until the user confirms.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on a worker thread and writes info before posting, so the main thread sees it when it
	 * handles UPDATA_CLIENT.
	 */
	public class CheckVersionTask implements Runnable{
		public void run() {
			try {
				// The endpoint is the server address plus a path kept in string resources.
				String path = GlobalVar.serviceip+getResources().getString(R.string.url_server);
				Log.i("GT",path);
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set, at 5 seconds.
				conn.setConnectTimeout(5000);
				InputStream is =conn.getInputStream();	
				info =  UpdataInfoParser.getUpdataInfo(is);
				Log.i("localversion",localVersion);
				// Any difference counts as an update, not only a higher version: "1.2" against
				// "1.10" also prompts.
				if(info.getVersion().equals(localVersion)){
					Message msg = new Message();
					msg.what=UPDATA_NONEED;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what=UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			}catch (Exception e) {
				Message msg = new Message();
				msg.what=GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			
		}
		
	}
	
}
