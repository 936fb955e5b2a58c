/*
 * Performs a blocking HTTP GET and returns the whole response body as a byte array, or null on any
 * failure. Because it blocks, callers such as BitmapManager and SyncImageLoader run it on
 * background threads.
 */
package com.gallatro.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络资源下载
 */
public class Nets {

	/** HTTP GET，返回内容；失败时为null */
	public byte[] downloadResource(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeouts are 10 s to connect and 15 s between reads. A timeout surfaces as an
			// IOException and ends in the null return below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			Tools.LOG("downloadResource " + url + ": " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early null return for a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
