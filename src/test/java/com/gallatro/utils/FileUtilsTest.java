package com.gallatro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void wrongAnswerConfigKeepsCountAndDay() {
		assertEquals("no record yet: 0 wrong", "0", FileUtils.readSystemConfig().split("\n")[0]);
		FileUtils.writeSystemConfig("3\n140506");
		String[] sc = FileUtils.readSystemConfig().split("\n");
		assertEquals("3", sc[0]);
		assertEquals("140506", sc[1]);
		FileUtils.writeSystemConfig("4\n140506");
		assertEquals("4\n140506", FileUtils.readSystemConfig());
	}
}
