/*
 * Holds process-wide static state that other screens read and write directly: server base URLs,
 * the signed-in user's details, device metrics and shared UI objects. Every URL constant passes
 * through at() once, when the class initializes.
 */
package com.server;

import android.graphics.Typeface;
import android.widget.EditText;

import com.bean.ConferenceDoc;

import java.io.File;
import java.util.ArrayList;

public class GlobalVar {
	/**
	 * Read once at class load, so a later change to the system property does not affect these
	 * URLs.
	 */
	private static final String server = System.getProperty("smartwuhan.server");

	/** Puts the host:port of the setting smartwuhan.server, when set, in place of a fixed 203.0.113.x address. */
	public static String at(String url) {
		// The scheme, the address and any port are replaced, and the path after them is kept. For
		// example, with the property set to host:9000, the NpcImg/ base becomes the same path on
		// host:9000. URLs that do not start with such an address are returned unchanged.
		return server == null ? url : url.replaceFirst("^http://203\\.0\\.113\\.\\d+(:\\d+)?", "http://" + server);
	}

	public static String serviceip = at("http://203.0.113.20:8089/");
	
	public static String serviceip2 = at("http://203.0.113.20:8089/NpcImg/");
	
	public static String meterialip=at("http://203.0.113.30:8096/");
	
	/**
	 * Screens treat a null or empty value as not logged in.
	 */
	public static String userid;
	public static String userImg;
	public static String userphone;
	public static Typeface tf=null;
	public static String companyid;//公司id
	public static File cacheFile;
	public static File downMeterialFile;
	public static int deviceWidth;
	public static int deviceHeight;
	public static String identifiy;
	public static String username;//用户名
	public static boolean isGuest = false;
	public static boolean viewpageflip = false;
	public static EditText editText;//搜索输入文字
	public static int _1dp2px;//1dp转为px的值
	public static boolean HAS_SHOW_FAST_NEWS = false;
	public static String serverClient = at("http://203.0.113.10:8085/newclient/");
	public static String serverConferenceClient = at("http://203.0.113.10:8085/ConferenceClient/");
	public static String serverTiebaClient = at("http://203.0.113.10:8085/TiebaClient/");
	public static String reptileServer = at("http://203.0.113.40/Reptile/");
	/**
	 * One shared mutable list for the whole process; any screen that changes it affects all
	 * readers.
	 */
	public static ArrayList<ConferenceDoc> conferenceAgendaList = new ArrayList<ConferenceDoc>();
	public static String phoneimei;//phone的imei
	
	public static final String LOGIN_FLAG = "login_flag";
	public static final String GET_RAND_CODE_URL = at("http://203.0.113.10:8085/GetRandCode/getRandCode?");
	public static final String CODE_TEST_URL = at("http://203.0.113.10:8085/GetRandCode/testRandCode?");
	public static final String LOGIN_URL = at("http://203.0.113.10:8085/GetRandCode/login?");
}
