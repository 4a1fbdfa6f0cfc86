/*
 * Shows two pageable topic lists, newest and hot, with a tab pair that swaps which list is visible
 * and a bottom bar leading to other screens. getNewThemeList and getHotThemeList fetch a page on a
 * worker thread and post the parsed list to handler under a message code; handler installs it,
 * extends the list or reports failure on the main thread. flag records the visible tab, so the
 * shared onRefresh and onLoadMore callbacks reach the right loader, while pagenum and pagenum2
 * track each list's next page. A scan from the top-right icon can lead to a confirmed sign-in
 * request whose reply also goes through handler.
 */
package com.example.smartwuhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.PreThemeAdapter;
import com.bean.PreTheme;
import com.myView.MyListView2;
import com.server.GlobalVar;
import com.server.HttpServer;
import com.server.SysApplication;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * 热点议题页
 */
public class HotThemeActivity extends Activity implements MyListView2.IXListViewListener{

	private MyListView2 listv,listv2;  //定义两个列表
	private TextView tv_hot,tv_new,tv_line1,tv_line2;  //定义热点议题跟最新议题两个键    两根线
	private ArrayList<PreTheme> newThemelist;      //保存列表对象
	private ArrayList<PreTheme> hotThemelist;      
	private PreThemeAdapter themeAdapter,themeAdapter2;      //定义适配器
	private Context context;
	private Handler mHandler;
	private ProgressDialog dialog;     //显示状态
	/**
	 * Next page to request for the newest list. It starts at 2 because onCreate loads page 1, is
	 * reset to 2 on every page-1 reply and rises by one per non-empty load-more, e.g. 2 becomes 3
	 * after a reply with 5 items.
	 */
	private int pagenum=2;             
	/**
	 * Same counter for the hot list, driven by codes 103 and 104.
	 */
	private int pagenum2=2;
	/**
	 * 0 means the newest list is visible and 1 the hot list; onRefresh and onLoadMore read it to
	 * choose the loader.
	 */
	private int flag=0;     //状态判断
	/**
	 * Set to 1 only when a hot page-1 reply (code 103) arrives, so a failed first load is tried
	 * again on the next tab click.
	 */
	private int isload2=0;  //isload2是判断是否加载热点议题   默认没有加载热点
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hot_theme);
		SysApplication.getInstance().addActivity(this);
		ImageView signin = (ImageView) findViewById(R.id.more);
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty or null userid counts as logged out. Only a logged-in user reaches the
				// scanner, whose result arrives in onActivityResult with request code 0.
				if(GlobalVar.userid==null||GlobalVar.userid.equals("")){
					Intent intent=new Intent(HotThemeActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent	intent= new Intent(HotThemeActivity.this,CaptureActivity.class);
					startActivityForResult(intent, 0);
				} 
				
			}
		});
		ImageView userImageView=(ImageView)findViewById(R.id.user);
		userImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GlobalVar.userid==null||GlobalVar.userid.equals("")){
					Intent intent=new Intent(HotThemeActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(HotThemeActivity.this,UserCenterActivity.class);
					startActivity(intent);
				} 
			}
		});
		hotThemelist=new ArrayList<PreTheme>();
		context=getApplicationContext();
		initnav();
		initView();     //初始化视图方法
		//初始化界面   得到最新的数据
		dialog=ProgressDialog.show(this, "\u016c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...", "", true,true);
		// The dialog is cancelable, and handler dismisses it again on every message it receives.
		getNewThemeList(1);
	}
	/**
	 * 初始化View方法
	 */
	private void initView(){
		listv2=(MyListView2)findViewById(R.id.lv_hot_theme);   //得到自己写的列表
		listv2.setPullLoadEnable(true);
		// Both list views report pulls to this same activity, so onRefresh and onLoadMore must
		// pick a list through flag rather than by the sender.
		listv2.setXListViewListener(this);
		listv=(MyListView2)findViewById(R.id.lv_new_theme);
		listv.setPullLoadEnable(true);  //状态改为true  
		listv.setXListViewListener(this);
		mHandler =new Handler();
		tv_hot=(TextView)findViewById(R.id.tv_hot);
		tv_new=(TextView)findViewById(R.id.tv_new);
		tv_line1=(TextView)findViewById(R.id.line1);
		tv_line2=(TextView)findViewById(R.id.line2);
		
		tv_hot.setOnClickListener(new View.OnClickListener() {     //当点击热点议题时
			
			@Override
			public void onClick(View v) {
				//用户点击热点议题时  先判断，之前是否加载过此数据，若没有加载过，加载数据
				if(isload2==0){
				getHotThemeList(1);	
				}			
				listv.setVisibility(View.GONE);     //加载数据  让最新议题不显示之前数据，
				listv2.setVisibility(View.VISIBLE);   //显示当前数据
				flag=1;   //点击热点议题时，flag为1
				//改变颜色，，线的背景
				tv_hot.setTextColor(getResources().getColor(R.color.FE4F02));
				tv_new.setTextColor(getResources().getColor(R.color.black));
				tv_line2.setBackgroundColor(getResources().getColor(R.color.FE4F02));
				tv_line1.setBackgroundColor(getResources().getColor(R.color.EEEEEE));
			}
		});
		
		tv_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			listv.setVisibility(View.VISIBLE);
			listv2.setVisibility(View.GONE);
			flag=0;//最新议题。flag为0
			tv_hot.setTextColor(getResources().getColor(R.color.black));
			tv_new.setTextColor(getResources().getColor(R.color.FE4F02));
			tv_line1.setBackgroundColor(getResources().getColor(R.color.FE4F02));
			tv_line2.setBackgroundColor(getResources().getColor(R.color.EEEEEE));
			
			}
		});
	}
	
	
/**
 * Message codes: 100 and 102 are newest page 1 and a later newest page, 101 is newest failure
 * (also sent when sign-in fails), 103 and 104 are the same pair for hot, 105 is hot failure, and
 * 108 is sign-in success. Every message first dismisses the loading dialog.
 */
private Handler handler=new Handler(){            //对于各种消息的分析判断
		
		public void handleMessage(Message message) {
			dialog.dismiss();
			if(message.what==100){	
			newThemelist=(ArrayList<PreTheme>)message.obj;//100   //说明数据请求成功
			//将新闻对象集合传递给适配器，完成适配
			themeAdapter=new PreThemeAdapter(context, newThemelist);
			listv.setAdapter(themeAdapter);	//注入数据
			pagenum=2;     //加载完后需要更新当前的页码+1
			listv.stopRefresh();   //服务返回数据了  需要调用该函数
			listv.stopLoadMore();
		   }else if(message.what==101){    //101  说明请求失败
			 Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			 listv.stopRefresh();   //服务返回数据了
			 listv.stopLoadMore();
		   }else if(message.what==102){    //102   加载更多成功
			 ArrayList<PreTheme> list=(ArrayList<PreTheme>) message.obj;
			 
			 // An empty page leaves pagenum unchanged, so the next pull asks for the same page
			 // again.
			 if(list.size()==0){     //数据没有了
				 Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			 }else{
				 newThemelist.addAll(list);
				 themeAdapter.notifyDataSetChanged();  //通知适配器，数据有更新
				 pagenum=pagenum+1; //加载完后需要更新当前的页码+1
			 }
			 listv.stopRefresh();   //服务返回数据了
			 listv.stopLoadMore();
		   }
			else if(message.what==103){	
				hotThemelist=(ArrayList<PreTheme>)message.obj;//103   //说明数据请求成功
			//将新闻对象集合传递给适配器，完成适配
				themeAdapter2=new PreThemeAdapter(context, hotThemelist);
				listv2.setAdapter(themeAdapter2);	//注入数据
				pagenum2=2;     //加载完后需要更新当前的页码+1
				listv2.stopRefresh();   //服务返回数据了  需要调用该函数
				listv2.stopLoadMore();
				isload2=1;    //说明已经加载过数据
			}else if(message.what==104){    //104   加载更多成功
			 ArrayList<PreTheme> list=(ArrayList<PreTheme>) message.obj;
			 
			 if(list.size()==0){     //数据没有了
				 Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04bb\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			 }else{
				 hotThemelist.addAll(list);
				 themeAdapter2.notifyDataSetChanged();  //通知适配器，数据有更新
				 pagenum2=pagenum2+1; //加载完后需要更新当前的页码+1
			 }
			 listv2.stopRefresh();   //服务返回数据了
			 listv2.stopLoadMore();
		   }else if(message.what==108){
			   // The sign-in reply stops neither list's refresh indicator, since it did not come
			   // from a pull.
			   Toast.makeText(getApplicationContext(), "\u01e9\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();
		   }else if(message.what==105){
			   Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\u0672\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				 listv2.stopRefresh();   //服务返回数据了
				 listv2.stopLoadMore();
		   }
			
		};
	};
	
	
	
	/**
	 * 获取最新议题列表
	 */
	private void getNewThemeList(final int pagenum){
		// The pagenum parameter shadows the field: callers pass 1 for a reload or the field's
		// current value for the next page, and that value alone decides between codes 100 and 102.
		// A null response and an unparseable body both map to 101.
		Runnable runnable = new Runnable(){  
	    @Override  
	    public void run() {  
	    		HttpServer httpServer=new HttpServer();
	    		String urlString=GlobalVar.serviceip+"client/getNewArtical"+"?pagenum="+pagenum;
				String jsonString=httpServer.getData(urlString);
				if(jsonString!=null){
				   ArrayList<PreTheme> themes=httpServer.getPreThemeList(jsonString);
				   if(themes!=null){
							if(pagenum==1){
								handler.sendMessage(handler.obtainMessage(100, themes));
							}else{
								handler.sendMessage(handler.obtainMessage(102, themes));
							}
				      }else{
						handler.sendMessage(handler.obtainMessage(101));
				      }
			}   else{
				handler.sendMessage(handler.obtainMessage(101));
			}
	        }	  
		};
		new Thread(runnable).start();
		}
	
	/**
	 * 获取热点议题列表
	 */
	private void getHotThemeList(final int pagenum){
		Runnable runnable = new Runnable(){  
	    @Override  
	    public void run() {  
	    		HttpServer httpServer=new HttpServer();
	    		// Mirrors getNewThemeList against the hot endpoint, with codes 103, 104 and 105.
	    		String urlString=GlobalVar.serviceip+"client/getHotArtical"+"?pagenum="+pagenum;
				String jsonString=httpServer.getData(urlString);
				if(jsonString!=null){
				   ArrayList<PreTheme> themes=httpServer.getPreThemeList(jsonString);
				   if(themes!=null){
					   if(pagenum==1){
							handler.sendMessage(handler.obtainMessage(103, themes));
						}else{
							handler.sendMessage(handler.obtainMessage(104, themes));
						}
				      }else{
						handler.sendMessage(handler.obtainMessage(105));
				      }
			}   else{
				 handler.sendMessage(handler.obtainMessage(105));
			}
	        }	  
		};
		new Thread(runnable).start();
		}
	
	

	@Override
	//顶部下滑
	public void onRefresh() {
		if(flag==1){    //如果当前用户点的是热点议题，则从这里加载  反之 下面加载
	    getHotThemeList(1);
		}else{
		getNewThemeList(1);
		}
	}

	@Override
	//底部上滑
	public void onLoadMore() {
		if(flag==1){
		// Passes the current next-page counter unchanged; handler raises it only after a non-empty
		// reply, so a failed or empty load is repeated on the next pull.
		getHotThemeList(pagenum2);
		}else{
		getNewThemeList(pagenum);
		}
	}

	
	/**
	 * 初始化导航栏点击方法
	 */
	private void initnav(){
		// The home item is highlighted while this screen is shown. Each leaving click resets it
		// and finishes this activity, except the conference item for a logged-out user, which
		// opens login and keeps this screen.
		final TextView navnews=(TextView)findViewById(R.id.navnews);
		final TextView navinformation=(TextView)findViewById(R.id.navinformation);
		final TextView navhome=(TextView)findViewById(R.id.navhome);
		navhome.setBackgroundResource(R.color.maroon);
		final TextView navassist=(TextView)findViewById(R.id.navassist);
		
		navinformation.setOnClickListener(new View.OnClickListener() {//跳转消息页
			@Override
			public void onClick(View v) {
				navhome.setBackgroundResource(R.drawable.icon_bg);
				Intent intent =new Intent(HotThemeActivity.this,lifaActivity.class);
				startActivity(intent);
				finish();
			}
		});	
		
		navnews.setOnClickListener(new View.OnClickListener() {//跳转StartActivity
			@Override
			public void onClick(View v) {
				navhome.setBackgroundResource(R.drawable.icon_bg);
				Intent intent =new Intent(HotThemeActivity.this,StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		navassist.setOnClickListener(new View.OnClickListener() {//已登录跳转会议页，否则去登录
			@Override
			public void onClick(View v) {
				if(GlobalVar.userid==null||GlobalVar.userid.equals("")){
					Intent intent=new Intent(HotThemeActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent =new Intent(HotThemeActivity.this,ConferenceActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		
	}
	@Override
	protected void onResume() {
		// Reapplies the home highlight whenever the screen returns to the foreground; the null
		// check covers a layout without navhome.
		TextView navhome=(TextView)findViewById(R.id.navhome);
		if(navhome!=null){
		navhome.setBackgroundResource(R.color.maroon);}
		super.onResume();
	}
	
	// 扫描结果处理
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Any returned intent is handled; requestCode and resultCode are not checked. The
			// result extra is compared with one fixed string: a match opens a confirm dialog, and
			// anything else shows a toast.
			if (data != null) {
				String scanResult = data.getExtras().getString("result");//结果
				if (scanResult != null) {
					if (scanResult.equals("\ufffd\u01b8\ufffd\ufffd\ufffd\ufffd\u02f4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("\u0237\ufffd\ufffd\u01e9\ufffd\ufffd\ufffd\ufffd?");
						builder.setTitle("\ufffd\ufffd\ufffd\ufffd\u01e9\ufffd\ufffd\u0237\ufffd\ufffd");

						builder.setNegativeButton("\u0221\ufffd\ufffd",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {  
										dialog.dismiss();
									}
								});

						builder.setPositiveButton("\u0237\ufffd\ufffd",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The sign-in request runs on a worker thread with the
										// current userid. Any non-null response counts as success
										// (108), and a null one posts 101, sharing the newest-list
										// failure toast.
										final ProgressDialog signinDialog=ProgressDialog.show(HotThemeActivity.this, " \u01e9\ufffd\ufffd\ufffd\ufffd", "", true,true);
										Runnable runnable = new Runnable(){  
									    @Override  
									    public void run() {  
									    		HttpServer httpServer=new HttpServer();
									    		String urlString=GlobalVar.serviceip+"client/signin"+"?id="+GlobalVar.userid;
												String jsonString=httpServer.getData(urlString);											
												if(jsonString!=null){
													    handler.sendMessage(handler.obtainMessage(108));	
												}else{
													handler.sendMessage(handler.obtainMessage(101));
												}
										       // Closed once the request returns, whichever code
										       // was sent.
										       signinDialog.dismiss();
									        }	  
										};
									    new Thread(runnable).start();		
									}
								});
						builder.create().show();
					} else {
                      Toast.makeText(getApplicationContext(), "\u0268\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				}
			}
			
		}

	class ThemeItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}	
	}
}
