/*
 * Static string helpers: blank checks, email matching, a same-day test for yyMMdd dates, and
 * conversion of full-width punctuation to ASCII.
 */
package com.gallatro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
	/** 日期格式，与服务器日期 Tools.sysTime 相同 */
	public static SimpleDateFormat dateFormater = new SimpleDateFormat("yyMMdd");
	private static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	/** null、空串或只有空白 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		return !isEmpty(email) && EMAIL.matcher(email.trim()).matches();
	}

	/** 用dateFormater解析的日期是否今天 */
	public static boolean isToday(String sdate) {
		if (isEmpty(sdate))
			return false;
		try {
			Date date = dateFormater.parse(sdate);
			// Formatting both dates with yyMMdd compares only the day. Default SimpleDateFormat
			// parsing is lenient, so out-of-range fields roll over instead of causing a
			// ParseException.
			return dateFormater.format(date).equals(dateFormater.format(new Date()));
		} catch (ParseException e) {
			return false;
		}
	}

	/** 全角标点转半角（便于换行），其他字符原样保留 */
	public static String StringFilter(String str) {
		if (str == null)
			return "";
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			// The FF01–FF5E block mirrors ASCII 21–7E at offset FEE0. Full-width letters and
			// digits are excluded, so '，' (FF0C) becomes ',' (2C) while 'Ａ' stays unchanged.
			if (c >= '\uFF01' && c <= '\uFF5E' && !Character.isLetterOrDigit(c))
				c = (char) (c - 0xFEE0);
			else if (c == '。')
				c = '.';
			else if (c == '、')
				c = ',';
			else if (c == '【' || c == '「')
				c = '[';
			else if (c == '】' || c == '」')
				c = ']';
			sb.append(c);
		}
		return sb.toString();
	}
}
