/*
 * Sends a startup statistics record to a server each time startupST runs, and keeps records that
 * failed to send in SharedPreferences so they can be resent later. The constructor gathers the
 * shared values: credentials, the creation time, the subscriber ID, the app version, the
 * first-launch flag and the user id. startupST appends a new record to any stored backlog and then
 * runs StartupSTTask. That task's status decides whether the backlog is cleared or replaced.
 */
package com.calsario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STFunction {

	/**
	 * These are static, so each new STFunction overwrites them for all instances, and key copies
	 * their values at construction.
	 */
	private static String APP_KEY = "";
	private static String APP_SECRET = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * The date is taken once, so the record carries the construction time, not the time startupST
	 * runs.
	 */
	private Date date = new Date();
	private JSONObject key = new JSONObject();
	private JSONObject startupPostData = new JSONObject();
	private JSONObject startupPostDataTemp = new JSONObject();
	/**
	 * This holds the backlog plus the new record; getPreferJsonArray may replace it with the
	 * stored array.
	 */
	private JSONArray startupArrayPostData = new JSONArray();
	/**
	 * This wraps the same array as startupPostDataTemp but never gets the key, so it is the copy
	 * that is logged and saved on failure.
	 */
	private JSONObject failedSaveData = new JSONObject();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Context ct;
	private String nowTime;
	private String userid;
	private HttpTools httpTools = new HttpTools();

	public STFunction(Context ct, String app_key, String app_secret)
			throws PackageManager.NameNotFoundException {
		this.ct = ct; // 上下文对象
		// SharedPreference 初始化
		sp = ct.getSharedPreferences(StatisticsConstants.SP_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
		// APPKEY 初始化
		setAPP_SECRET(app_secret); // 初始化APP_secret
		setAPP_KEY(app_key); // 初始化APP_key
		// The credentials must be set before this point, because key stores their current values.
		try {
			key.put("appkey", APP_KEY);
			key.put("appsecret", APP_SECRET);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 获取当前时间
		nowTime = timeFormat.format(date);
		// 初始化设备ID
		TelephonyManager tm = (TelephonyManager) ct
				.getSystemService(Context.TELEPHONY_SERVICE); // 用户唯一标识码
		// The subscriber ID is what gets sent under "phoneIMEI".
		StatisticsConstants.DEVICE_ID = tm.getSubscriberId();
		// 获取程序版本号
		PackageManager packageManager = ct.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(ct
				.getPackageName(), 0);
		StatisticsConstants.APP_VERSION = packInfo.versionName;
		// 是否第一次启动(第一次启动时将IS_FIRST_SP设置为not_first)
		String tmp = sp.getString(StatisticsConstants.IS_FIRST_SP, "fail");
		// "fail" marks a missing entry; on a fresh install IS_FIRST becomes "1" and "not_first" is
		// stored, so later constructions give "0".
		if (tmp == null || tmp.equals("fail")) {
			StatisticsConstants.IS_FIRST = "1";
			editor.putString(StatisticsConstants.IS_FIRST_SP, "not_first");
			editor.commit();
		} else {
			StatisticsConstants.IS_FIRST = "0";
		}
		// 用户id唯一标识码
		userid = ct.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid",
				null);
	}

	// 初始化APP_KEY的方法。
	protected void setAPP_KEY(String appKey) {
		APP_KEY = appKey;
	}

	// 初始化APP_secret的方法。
	protected void setAPP_SECRET(String appSecret) {
		APP_SECRET = appSecret;
	}

	// 启动统计数据
	public void startupST() {
		try {
			// This must run before the put calls, or replacing the array would drop the new
			// record.
			getPreferJsonArray();// 每次发统计数据前先判断一下之前发送失败的数据有没有被存起来
			startupPostData.put("time", nowTime);
			startupPostData.put("appkey", APP_KEY);
			startupPostData.put("clientType", "1");
			startupPostData.put("uid", userid);
			startupPostData.put("phoneIMEI", StatisticsConstants.DEVICE_ID);
			startupPostData.put("appVer", StatisticsConstants.APP_VERSION);
			startupPostData.put("isFirst", StatisticsConstants.IS_FIRST);
			startupPostData.put("phoneType", Build.MODEL);
			// For example, with two failed records stored, the array now holds three, and all are
			// sent together.
			startupArrayPostData.put(startupPostData);
			startupPostDataTemp.put("data", startupArrayPostData);
			failedSaveData.put("data", startupArrayPostData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new StartupSTTask().execute();
	}

	// 从SharedPreferences中读取之前发送失败被保存的数据
	protected void getPreferJsonArray() {
		// onPostExecute writes "fail" after a successful send, so it also means there is no
		// backlog.
		String temp = sp.getString(StatisticsConstants.STARTUP_FAIL, "fail");
		if (temp != null && !temp.equals("fail")) {
			try {
				startupArrayPostData = (new JSONObject(temp))
						.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 软件启动统计
	 */
	protected class StartupSTTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg) {
			List<BasicNameValuePair> insertData = new ArrayList<BasicNameValuePair>();
			try {
				// Only the sent copy carries the credentials.
				startupPostDataTemp.put("key", key); // 最终要发送的数据
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = startupPostDataTemp.toString();
			insertData.add(new BasicNameValuePair("record", result));
			// The flag is returned as text, and only "200" counts as success in onPostExecute.
			int flag = HttpTools.doPost(
					StatisticsConstants.STARTUP_STATISTICS_URL, insertData);

			// 日志中不输出appkey和appsecret
			Log.i("startdata", failedSaveData.toString());
			Log.i("startflag", String.valueOf(flag));
			return String.valueOf(flag);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 对发送结果进行处理
			if (result.equals("200")) {
				editor.putString(StatisticsConstants.STARTUP_FAIL, "fail");
				editor.commit();
			} else {
				editor.putString(StatisticsConstants.STARTUP_FAIL,
						failedSaveData.toString());
				editor.commit();
			}
		}

	}
}
