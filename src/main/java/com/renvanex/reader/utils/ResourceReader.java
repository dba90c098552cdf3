/*
 * Static read helpers for app settings, device and package details, manifest meta-data and asset
 * text. The preference readers without a Context all open the private "DAGUAN_SP" file through
 * ReaderApplication.mApp, which is the file ResourceWrite writes by default. The overloads taking
 * a Context and a file name read any named file. Most device readers query a system service on
 * each call, and several log their result through ELog. readOperators builds on readIMSI, readIMEI
 * hands off to readDeviceId, and readScreenInfo copies the metrics that getDisplay fills in.
 */
package com.renvanex.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renvanex.reader.ReaderApplication;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public abstract class ResourceReader {

	/**
	 * Default for the readString overloads when a key is missing, so they return an empty string
	 * rather than null.
	 */
	private final static String EMPTY = "";

	/**
	 * 读取SharedPreferences中的数据
	 *
	 * @param context
	 * @param fileName
	 *            保存资源数据的文件名称
	 * @param key
	 *            数据的key
	 * @return 返回数据，没有则返回null
	 */
	public static Object readsp(Context context, String fileName, String key) {
		// A missing file yields an empty preferences object, so an
		// unknown key returns null.
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// The value keeps the type it was stored with, such as Integer, Long or String, so callers
		// must cast it themselves.
		return sp.getAll().get(key);
	}

	/**
	 * 从默认的sharePreference中读取String类型。
	 *
	 * @param key
	 *            String类型的key
	 * @return 返回读取的数据
	 */
	public static String readString(String key) {
		// Needs ReaderApplication.mApp to be set; this is the same "DAGUAN_SP" file that
		// ResourceWrite.write2sp(key, value) fills.
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		return sp.getString(key, EMPTY);
	}

	/**
	 * 从默认的sharePreference中读取int类型
	 *
	 * @param key
	 *            int类型数据的key
	 * @param defValue
	 *            如果对应的key值没有被查询到，则使用默认的值
	 * @return 返回读取的数据，如果没找到数据则返回默认的defValue值
	 *
	 */
	public static int readInt(String key, int defValue) {
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key holds another type: after
		// write2sp("k", 5L) this call fails instead of returning defValue.
		return sp.getInt(key, defValue);
	}

	/**
	 * 从默认的sharePreference中读取long类型
	 *
	 * @param key
	 *            long类型数据的key
	 * @param defValue
	 *            如果对应的key值没有被查询到，则使用默认的值
	 * @return 返回读取的数据，如果没找到数据则返回默认的defValue值
	 *
	 */
	public static long readLong(String key, long defValue) {
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}

	/**
	 * 读取SharedPreferences中的String 类型数据
	 *
	 * @param context
	 * @param fileName
	 *            保存资源数据的文件名称
	 * @param key
	 *            数据的key
	 * @return
	 */
	public static String readString(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, EMPTY);
	}

	/**
	 * 从默认的sharePreference中读取boolean 类型数据
	 *
	 * @param key
	 * @return
	 */
	public static Boolean readBoolean(String key) {
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		// A missing key yields false, so this boxed result is never null.
		return sp.getBoolean(key, false);
	}

	/**
	 * 从默认的DAGUAN_SP读取boolean数据
	 *
	 * @param key
	 *            查询的key
	 * @param defaultValue
	 *            默认的范围值，如果没查到数据则返回该值
	 * @return 返回查询到的value
	 */
	public static Boolean readBoolean(String key, boolean defaultValue) {
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * 读取SharedPreferences中的boolean 类型数据
	 *
	 * @param context
	 * @param filName
	 * @return
	 */
	public static Boolean readBoolean(Context context, String filName,
			String key) {
		SharedPreferences sp = context.getSharedPreferences(filName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	/**
	 * 获取网络连接类型
	 *
	 * @return
	 */
	public static String readNetworkType(Context context) {
		// The checks run in this order and the first match wins; if none matches, this default
		// string is returned.
		String netType = "UNKONWN";
		if (NetUtils.isWifi(context)) {
			netType = "WIFI";
		} else if (NetUtils.is3G(context)) {
			netType = "3G";
		} else if (NetUtils.is2G(context)) {
			netType = "2G";
		}
		ELog.d("网络类型:" + netType);
		return netType;
	}

	/**
	 * 运营商
	 *
	 * 中国移动：46000或46002 中国联通：46001 中国电信：46003
	 *
	 * @param context
	 * @return
	 */
	public static String readOperators(Context context) {
		String ProvidersName = null;
		String IMSI = readIMSI(context);
		if (StringUtils.isEmpty(IMSI)) {
			ProvidersName = "没有手机卡";
		} else {
			// Matches on the IMSI prefix: "460011234567890" starts with "46001" and takes the
			// second branch; a prefix matching none of the four leaves null, which is logged and
			// returned.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
			ELog.d("运营商:" + ProvidersName);
		}
		return ProvidersName;
	}

	/**
	 * 手机型号
	 *
	 * @return
	 */
	public static String readDeviceModel(Context context) {
		String phoneModel = Build.MODEL;
		ELog.d("手机型号:" + phoneModel);
		return phoneModel;
	}

	/**
	 * 系统版本号
	 *
	 * @return
	 */
	public static String readOSVersion() {
		String os = Build.VERSION.RELEASE;
		ELog.d("系统版本:" + os);
		return os;
	}

	/**
	 * 手机屏幕分辨率
	 *
	 * @param context
	 * @return
	 */
	public static ScreenInfo readScreenInfo(Context context) {
		DisplayMetrics display = getDisplay(context);
		ScreenInfo screenInfo = new ScreenInfo();
		// Sizes are in pixels for the default display as currently rotated, so width and height
		// swap when the device turns.
		screenInfo.width = display.widthPixels;
		screenInfo.height = display.heightPixels;
		screenInfo.density = display.density;
		screenInfo.densityDpi = display.densityDpi;
		return screenInfo;
	}

	/**
	 * 返回DisplayMetrics 对象
	 *
	 * @param context
	 * @return
	 */
	public static DisplayMetrics getDisplay(Context context) {
		DisplayMetrics display = new DisplayMetrics();
		WindowManager WM = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// getMetrics fills the passed object in place.
		WM.getDefaultDisplay().getMetrics(display);
		return display;
	}

	/**
	 * 获取当前软件版本号
	 *
	 * @param context
	 *            上下文件
	 * @return 返回版本号
	 */
	public static String readAppVersion(Context context) {
		// Stays null if the package lookup throws; the error is only logged.
		String version = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ELog.e("ResourceReader：readVersion:" + e.getMessage());
		}
		return version;
	}
	
	/**
	 * 获取当前软件版本号versionCode
	 *
	 * @param context
	 *            上下文件
	 * @return 返回版本号
	 */
	public static int readAppVersionCode(Context context) {
		// 0 is returned if the lookup throws.
		int version = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			ELog.e("ResourceReader：readVersion:" + e.getMessage());
		}
		return version;
	}

	/**
	 * 获取MAC 地址
	 *
	 * @param context
	 *            上下文件
	 * @return 返回mac地址
	 */
	public static String readMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns whatever WifiInfo reports; the Wi-Fi service is queried on each call.
		String mac = info.getMacAddress();
		ELog.d(mac);
		return mac;
	}

	/**
	 * 手机IMSI号码，用于唯一标示用户
	 *
	 * @return
	 */
	public static String readIMSI(Context context) {
		TelephonyManager expenseTM = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission; getSubscriberId gives null when the value is
		// unavailable, which readOperators treats as no card.
		String imsiString = expenseTM.getSubscriberId();// 获得IMSI
		ELog.d("IMSI:" + imsiString);
		return imsiString;
	}

	/**
	 * 获取IMEI
	 *
	 * @return
	 */
	public static String readIMEI(Context context) {
		// Returns whatever getDeviceId reports; no check is made that it is an IMEI.
		return readDeviceId(context);
	}

	/**
	 * 获取DeviceId
	 *
	 * @return
	 */
	public static String readDeviceId(Context context) {
		TelephonyManager expenseTM = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return expenseTM.getDeviceId();
	}

	/**
	 * 获取Application 中的meta-data
	 *
	 * @param context
	 * @return
	 */
	public static Object readMeta(Context context, String key) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			ELog.e("ResourceReader：readMeta:" + e.getMessage());
		}
		// Bundle.get returns the value in the type manifest parsing gave it: android:value="123"
		// comes back as an Integer, not a String.
		return appInfo.metaData.get(key);
	}

	/**
	 * 获取asset 目录下的 内容信息
	 *
	 * @param context
	 *            上下文
	 * @param fileName
	 *            相对于 asset的文件路径
	 * @return
	 */
	public static String readAssets(Context context, String fileName) {
		// Stays "" when the asset can't be opened or read; the IOException is only logged.
		String content = "";
		InputStream stream = null;
		try {
			stream = context.getAssets().open(fileName);
			content = IOUtils.toString(stream,
					"UTF-8");
		} catch (IOException e) {
			ELog.e(e.getMessage());
		} finally {
			// closeQuietly accepts a null stream, which is the case when open failed.
			IOUtils.closeQuietly(stream);
		}
		return content;
	}

	/**
	 * Holds the metrics copied by readScreenInfo; density is the scale factor, dpi divided by 160,
	 * so densityDpi 320 gives 2.0.
	 */
	public static class ScreenInfo {
		public int width;
		public int height;
		public float density;
		public int densityDpi;

		@Override
		public String toString() {
			return "ScreenInfo [width=" + width + ", height=" + height
					+ ", density=" + density + ", densityDpi=" + densityDpi
					+ "]";
		}
	}
}
