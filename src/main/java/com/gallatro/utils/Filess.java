/*
 * A disk cache for downloaded images under Tools.IMAGE_CACHE, with one file per URL named by the
 * hex MD5 of the URL's bytes. compare tests whether the file exists and saveImage writes the
 * bytes. readImage and getBitmap return the raw bytes or a decoded Bitmap, or null when the file
 * is absent.
 */
package com.gallatro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片文件缓存：以URL为键存在 Tools.IMAGE_CACHE 下
 */
public class Filess {

	/** 建立缓存文件夹 */
	public static void mkdir(Context context) {
		// mkdirs creates any missing parent directories; it does not throw if they already exist
		// or cannot be created.
		new File(Tools.IMAGE_CACHE).mkdirs();
	}

	private static File cacheFile(String url) {
		try {
			// getBytes uses the platform default charset. The 16-byte digest becomes a
			// 32-character lowercase hex name, so every URL maps to a fixed-length file name
			// without slashes or query characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			StringBuilder name = new StringBuilder();
			for (byte b : digest)
				name.append(String.format("%02x", b));
			return new File(Tools.IMAGE_CACHE, name.toString());
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/** 是否已缓存 */
	public static boolean compare(String url) {
		return url != null && cacheFile(url).isFile();
	}

	public static void saveImage(String url, byte[] data) {
		if (url == null || data == null)
			return;
		File file = cacheFile(url);
		// The parent is created here as well, so saving works even if mkdir was never called.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Tools.LOG("saveImage " + url + ": " + e);
			// A failed write deletes the partial file, so compare will not report a truncated
			// image as cached.
			file.delete();
		}
	}

	/** 缓存内容，没有时为null */
	public static byte[] readImage(String url) {
		if (!compare(url))
			return null;
		try {
			return FileUtils.readFile(cacheFile(url));
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap getBitmap(String url) {
		// decodeFile returns null when the file's content cannot be decoded, so callers must
		// handle null even when compare is true.
		return compare(url) ? BitmapFactory.decodeFile(cacheFile(url).getPath()) : null;
	}
}
