/*
 * Holds app-wide static state (screen size, feature flags, a date string, the image cache path and
 * received push messages) alongside helpers. The helpers cover logging, connectivity, last known
 * location, toasts, a call confirmation and an exit confirmation. The instance methods are reached
 * through a lazily created instance, while the static fields are plain shared variables with no
 * synchronization.
 */
package com.gallatro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gallatro.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用工具：网络、定位、提示、拨号、退出，以及全局状态
 */
public class Tools {
	private static final String TAG = "zhuanzhuan";
	private static Tools instance;

	public static int screenWidth, screenHeight;
	public static boolean isGalleryAutoRun = true; // 首页图片是否自动轮播
	public static boolean IS_AUTOPUSH = true; // 是否接收推送
	public static boolean isHideLogin = false; // 是否已隐形登录
	public static boolean isCanCommitQuestion = false; // 所在城市是否可以答题
	public static boolean isShowPushMessage = false; // 是否有未读推送消息
	/**
	 * Starts as the device date in yyMMdd, the same pattern as StringUtils.dateFormater, until
	 * something assigns a server value.
	 */
	public static String sysTime = new SimpleDateFormat("yyMMdd").format(new Date()); // 服务器日期
	/**
	 * A directory on external storage with a trailing slash; Filess creates the cache files inside
	 * it.
	 */
	public static String IMAGE_CACHE = Environment.getExternalStorageDirectory() + "/zhuanzhuan_imgcache/";
	public static List<String> pushMessageList = new ArrayList<String>(); // 收到的推送消息

	public static Tools getInstance() {
		// The instance is created on first use. The class has no instance fields, so any instance
		// behaves the same.
		if (instance == null)
			instance = new Tools();
		return instance;
	}

	public static void LOG(String msg) {
		// String.valueOf turns a null message into the text "null" instead of passing null to Log.
		Log.i(TAG, String.valueOf(msg));
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service and no active network both count as offline.
		return info != null && info.isConnected();
	}

	/** 最近一次定位（先GPS后网络），没有时为null */
	public Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		try {
			// The GPS fix is preferred, and the network fix is used only when GPS has none,
			// whichever of the two is newer.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location;
		} catch (RuntimeException e) { // 无权限或无此provider
			return null;
		}
	}

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 显示ms毫秒后收起 */
	public static void ToastMessage(Context context, String msg, int ms) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		// LENGTH_LONG sets the upper bound and the delayed cancel only shortens it, so an ms
		// longer than the long duration has no visible effect.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, ms);
	}

	/** 确认后拨打电话 */
	public static void showCallPhone(final Context context, final String phone) {
		new AlertDialog.Builder(context).setTitle("拨打电话").setMessage("确定拨打 " + phone + " 吗？")
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + phone);
						try {
							// ACTION_CALL places the call directly and needs the call permission.
							// On a SecurityException, ACTION_DIAL only opens the dialer with the
							// number filled in.
							context.startActivity(new Intent(Intent.ACTION_CALL, uri));
						} catch (SecurityException e) { // 未授予拨号权限时打开拨号盘
							context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 确认后退出程序 */
	public static void exit(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出赚赚吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This method only asks for confirmation; the actual exit is left to
						// MyApplication.
						MyApplication.getInstance().exit();
					}
				}).setNegativeButton("取消", null).show();
	}
}
