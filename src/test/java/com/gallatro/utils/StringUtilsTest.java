package com.gallatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void emailNeedsNameAtDomainDotSuffix() {
		assertTrue(StringUtils.isEmail("zhang.san@example.com.cn"));
		assertFalse(StringUtils.isEmail("zhangsan@example"));
		assertFalse(StringUtils.isEmail("zhangsan.example.com"));
		assertFalse(StringUtils.isEmail(""));
		assertFalse(StringUtils.isEmail(null));
	}

	@Test
	public void todayIsTheDateFormaterDayOfNow() {
		assertTrue(StringUtils.isToday(StringUtils.dateFormater.format(new Date())));
		assertFalse(StringUtils.isToday(StringUtils.dateFormater.format(new Date(System.currentTimeMillis() - 86400000L))));
		assertFalse(StringUtils.isToday("not a date"));
	}

	@Test
	public void filterTurnsFullWidthPunctuationHalfWidthOnly() {
		assertEquals("很抱歉,您今天答题错误已达5次!(明天):再来.", StringUtils.StringFilter("很抱歉，您今天答题错误已达5次！（明天）：再来。"));
		assertEquals("ＡＢ１２ abc", StringUtils.StringFilter("ＡＢ１２ abc"));
	}
}
