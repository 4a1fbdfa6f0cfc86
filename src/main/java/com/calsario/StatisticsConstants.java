/*
 * Holds the preference names and upload URL used by STFunction; APP_VERSION, DEVICE_ID and
 * IS_FIRST are mutable statics that the STFunction constructor fills.
 */
package com.calsario;

import com.server.GlobalVar;

public class StatisticsConstants {
	public static String SP_NAME = "statistics";// SharedPreference节点名称
	public static String STARTUP_STATISTICS_URL = GlobalVar.at("http://203.0.113.10/statistics/index.php?m=home&c=Insert&a=insert"); // 启动软件统计数据发送的url
	public static String STARTUP_FAIL = "startup_fail";// 存放启动后没有发送出去的失败的数据
	public static String APP_VERSION;// 软件版本信息
	public static String DEVICE_ID;// 设备标识符
	public static String IS_FIRST = "0";// 版本是否是第一次启动，0表示不是，1表示是。
	public static String IS_FIRST_SP = "is_first_startup";// 存放版本第一次启动标示
}
