/*
 * Reads and writes a small UTF-8 text file in the application's private files directory.
 * writeSystemConfig replaces the whole content, and readSystemConfig returns all of it or a
 * fallback. readFile is package-visible and also serves Filess for reading cached images.
 */
package com.gallatro.utils;

import com.gallatro.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 系统配置文件：保存"今天答错次数\n日期(yyMMdd)"
 */
public class FileUtils {
	private static final String CONFIG_NAME = "sysconfig.txt";

	private static File configFile() {
		return new File(MyApplication.getInstance().getFilesDir(), CONFIG_NAME);
	}

	public static void writeSystemConfig(String content) {
		try {
			FileOutputStream out = new FileOutputStream(configFile());
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write failures are logged and swallowed; the caller gets no signal.
			Tools.LOG("writeSystemConfig: " + e);
		}
	}

	/** 文件不存在时为"0\n0"（没有答错记录） */
	public static String readSystemConfig() {
		try {
			return new String(readFile(configFile()), "UTF-8");
		} catch (IOException e) {
			// Any read failure, not only a missing file, yields the fallback.
			return "0\n0";
		}
	}

	/** 读出整个文件 */
	static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file length at open time. The loop stops at end of
			// stream, so a file that shrank meanwhile is trimmed by copyOf, and bytes past the
			// original length are never read.
			byte[] data = new byte[(int) file.length()];
			int n = 0, r;
			while (n < data.length && (r = in.read(data, n, data.length - n)) > 0)
				n += r;
			return n == data.length ? data : Arrays.copyOf(data, n);
		} finally {
			in.close();
		}
	}
}
