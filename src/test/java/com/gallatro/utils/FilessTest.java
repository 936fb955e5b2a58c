package com.gallatro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilessTest {

	@Test
	public void imageIsCachedByUrl() {
		Filess.mkdir(RuntimeEnvironment.getApplication());
		String url = "http://127.0.0.1/zhuan/img/a.png?id=" + System.nanoTime();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] data = png.toByteArray();

		assertFalse(Filess.compare(url));
		assertNull(Filess.readImage(url));
		assertNull(Filess.getBitmap(url));

		Filess.saveImage(url, data);
		assertTrue(Filess.compare(url));
		assertFalse("another url is another entry", Filess.compare(url + "&b"));
		assertArrayEquals(data, Filess.readImage(url));
		assertNotNull(Filess.getBitmap(url));
	}
}
