/*
 * Reads device identifiers through TelephonyManager, plus the device model and this app's version
 * name. A missing value, a null manager or a denied permission all become an empty string instead
 * of null or an exception.
 */
package com.gallatro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机信息：IMEI、本机号码、型号、版本号
 */
public class PhoneInfoTools {
	private TelephonyManager telephonyManager;

	public PhoneInfoTools(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 设备号，取不到时为"" */
	public String getPhoneIMEI() {
		try {
			// A null manager is handled the same way as a missing device ID.
			String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 本机号码，取不到时为"" */
	public String getNativePhoneNumber() {
		try {
			String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * Looks up this app's own package by its own name, so NameNotFoundException is not expected in
	 * practice.
	 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
